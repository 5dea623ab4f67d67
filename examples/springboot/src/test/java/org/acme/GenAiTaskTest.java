/*
 * Posts genai_task starts over HTTP to the application on a random port. A static stub server is
 * started for the class, and its URL is registered as GENAI_URL before the context starts. For
 * openai, ollama and watsonx the answer must echo the model, the prompt and the customer variable
 * as JSON. An unknown provider must end in a server error.
 */
package org.acme;

import java.io.IOException;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import com.sun.net.httpserver.HttpServer;

import stubs.servers.StubServers;

import static org.assertj.core.api.Assertions.assertThat;

/** The genai_task process through the Gen AI Task add-on, against the provider stand-ins. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class GenAiTaskTest {

    /**
     * Static because the static property source and AfterAll methods share it.
     */
    static HttpServer stubs;

    @Autowired
    TestRestTemplate rest;

    @DynamicPropertySource
    static void stubServers(DynamicPropertyRegistry registry) throws IOException {
        stubs = StubServers.start(0);
        // The port is read lazily, when the property is first resolved.
        registry.add("GENAI_URL", () -> "http://localhost:" + stubs.getAddress().getPort());
    }

    @AfterAll
    static void stop() {
        stubs.stop(0);
    }

    @ParameterizedTest
    @ValueSource(strings = { "openai", "ollama", "watsonx" })
    void completesWithTheProvidersAnswer(String provider) {
        ResponseEntity<Map> response = start(provider);

        // 201 means the instance was created.
        assertThat(response.getStatusCode().value()).isEqualTo(201);
        // Only customer appears among the variables, not the provider settings posted with it.
        assertThat(response.getBody().get("answer"))
                .isEqualTo("[m-" + provider + "] Summarize\nVariables: \n```json\n{\"customer\":\"Bob\"}\n```");
    }

    @Test
    void unknownProviderFails() {
        // Only the 5xx class is checked here, not the exact code.
        assertThat(start("nope").getStatusCode().is5xxServerError()).isTrue();
    }

    private ResponseEntity<Map> start(String provider) {
        // The relative path resolves against the random port. The map is sent as JSON and the
        // reply is parsed into a raw Map.
        return rest.postForEntity("/genai_task", Map.of("provider", provider, "model", "m-" + provider,
                "temperature", 0.3, "maxTokens", 50, "prompt", "Summarize", "customer", "Bob"), Map.class);
    }
}
