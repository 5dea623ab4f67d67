package org.acme;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import com.sun.net.httpserver.HttpServer;

import io.quarkus.test.common.QuarkusTestResource;
import io.quarkus.test.common.QuarkusTestResourceLifecycleManager;
import io.quarkus.test.junit.QuarkusTest;
import io.restassured.http.ContentType;
import io.restassured.response.ValidatableResponse;
import stubs.servers.StubServers;

import static io.restassured.RestAssured.given;
import static org.hamcrest.Matchers.equalTo;

/** The genai_task process through the Gen AI Task add-on, against the provider stand-ins. */
@QuarkusTest
@QuarkusTestResource(GenAiTaskTest.Stubs.class)
class GenAiTaskTest {

    @ParameterizedTest
    @ValueSource(strings = { "openai", "ollama", "watsonx" })
    void completesWithTheProvidersAnswer(String provider) {
        start(provider).statusCode(201)
                .body("answer", equalTo("[m-" + provider + "] Summarize\nVariables: \n```json\n{\"customer\":\"Bob\"}\n```"));
    }

    @Test
    void unknownProviderFails() {
        start("nope").statusCode(500);
    }

    private ValidatableResponse start(String provider) {
        return given().contentType(ContentType.JSON)
                .body(Map.of("provider", provider, "model", "m-" + provider, "temperature", 0.3, "maxTokens", 50,
                        "prompt", "Summarize", "customer", "Bob"))
                .post("/genai_task").then();
    }

    /** Starts the stand-in servers and points the provider base URLs at them. */
    public static class Stubs implements QuarkusTestResourceLifecycleManager {

        private HttpServer server;

        @Override
        public Map<String, String> start() {
            try {
                server = StubServers.start(0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return Map.of("GENAI_URL", "http://localhost:" + server.getAddress().getPort());
        }

        @Override
        public void stop() {
            server.stop(0);
        }
    }
}
