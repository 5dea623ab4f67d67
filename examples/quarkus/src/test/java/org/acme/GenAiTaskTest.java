/*
 * Posts a genai_task start to the running application with a provider, model "m-<provider>",
 * temperature, token limit, prompt and a customer field. The StandIns resource of
 * AiAgentTaskProcessTest points GENAI_URL at the local stub server, whose answer echoes the model,
 * prompt and variables.
 */
package org.acme;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import io.quarkus.test.common.WithTestResource;
import io.quarkus.test.junit.QuarkusTest;
import io.restassured.http.ContentType;
import io.restassured.response.ValidatableResponse;

import static io.restassured.RestAssured.given;
import static org.hamcrest.Matchers.equalTo;

/** The genai_task process through the Gen AI Task add-on, against the provider stand-ins. */
@QuarkusTest
@WithTestResource(value = AiAgentTaskProcessTest.StandIns.class, restrictToAnnotatedClass = false)
class GenAiTaskTest {

    @ParameterizedTest
    @ValueSource(strings = { "openai", "ollama", "watsonx" })
    void completesWithTheProvidersAnswer(String provider) {
        // 201 means the instance was created. The expected variables block holds only customer,
        // not the provider settings posted with it.
        start(provider).statusCode(201)
                .body("answer", equalTo("[m-" + provider + "] Summarize\nVariables: \n```json\n{\"customer\":\"Bob\"}\n```"));
    }

    @Test
    void unknownProviderFails() {
        // A provider outside the three supported ones must make the start fail with exactly 500.
        start("nope").statusCode(500);
    }

    private ValidatableResponse start(String provider) {
        return given().contentType(ContentType.JSON)
                .body(Map.of("provider", provider, "model", "m-" + provider, "temperature", 0.3, "maxTokens", 50,
                        "prompt", "Summarize", "customer", "Bob"))
                .post("/genai_task").then();
    }
}
