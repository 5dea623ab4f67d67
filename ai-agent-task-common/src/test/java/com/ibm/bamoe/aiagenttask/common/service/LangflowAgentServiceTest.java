/*
 * Tests LangflowAgentService against a local HTTP server that answers with a status and body set
 * per test, and records the request path, the x-api-key header and the body. It covers where the
 * output text and session id are read from in a Langflow answer, and which answers end in an
 * AIAgentException.
 */
package com.ibm.bamoe.aiagenttask.common.service;

import com.ibm.bamoe.aiagenttask.common.exception.AIAgentException;
import com.ibm.bamoe.aiagenttask.common.model.AgentExecutionRequest;
import com.ibm.bamoe.aiagenttask.common.model.AgentExecutionResponse;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

class LangflowAgentServiceTest {

    private HttpServer server;
    private int status;
    private String body;
    /**
     * The request path with query, the API key header and the body, joined by spaces and written
     * by the server thread.
     */
    private String seen;

    /** Answers every call with the status and body a test sets, and records what it was sent. */
    @BeforeEach
    void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seen = exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("x-api-key") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // run sets the status and body before the request is sent, so the server answers with
            // the current case's values.
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // Sends the exact byte length, so the client reads a fixed-length body.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    @AfterEach
    void stopServer() {
        server.stop(0);
    }

    private AgentExecutionResponse run(int status, String body) {
        this.status = status;
        this.body = body;
        // A new service for each call, pointed at this server's base URL and using the API key
        // key-1.
        LangflowAgentService service = new LangflowAgentService("http://127.0.0.1:" + server.getAddress().getPort(), "key-1", false, false);
        return service.executeAgent(AgentExecutionRequest.builder().provider("langflow").agentId("flow-1").userPrompt("Hi").build());
    }

    /**
     * Single quotes become double quotes before use. A message inside outputs wins over results,
     * and session_id is read when present. An empty messages list falls back to results as a
     * string, a results object gives its text, and an empty results string gives empty text rather
     * than an error.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', nullValues = "null", value = {
            "{'session_id':'s1','outputs':[{'outputs':[{'messages':[{'message':'from messages'}]}]}],'results':'no'} | s1   | from messages",
            "{'outputs':[{'outputs':[{'messages':[]}]}],'results':'plain results'}                              | null | plain results",
            "{'results':{'text':'results text'}}                                                              | null | results text",
            "{'results':''}                                                                                   | null | ''" })
    void readsTheOutputText(String answer, String sessionId, String text) {
        AgentExecutionResponse response = run(200, answer.replace('\'', '"'));

        assertThat(response.getSessionId()).isEqualTo(sessionId);
        assertThat(response.getOutputText()).isEqualTo(text);
        // The flow id goes into the path /api/v1/run/{id} with stream=false, the key into
        // x-api-key, and the prompt into input_value.
        assertThat(seen).startsWith("/api/v1/run/flow-1?stream=false key-1 {").contains("\"input_value\":\"Hi\"");
    }

    /**
     * A 201 is rejected like a 500, with the status and body in the message. A body that is not
     * JSON fails parsing, and results without a usable text fail extraction.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
            "500 | down                  | Langflow API returned status 500: down",
            "201 | {'results':'created'} | Langflow API returned status 201: {\"results\":\"created\"}",
            "200 | not json              | Failed to parse Langflow response: ",
            "200 | {'results':{'x':1}}   | Could not extract output text from Langflow response" })
    void failsOnAnswersItCannotUse(int status, String answer, String message) {
        // The check uses the message prefix because the parse failure message continues after it.
        assertThatThrownBy(() -> run(status, answer.replace('\'', '"')))
                .isInstanceOf(AIAgentException.class)
                .hasMessageStartingWith(message);
    }
}
