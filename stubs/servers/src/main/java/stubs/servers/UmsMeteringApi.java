/*
 * STAND-IN: the usage metering API that the UMS add-on (addons-ums-core, UMSHttpExporter) posts its
 * payloads to in containerized deployments. Only what the exporter calls: POST of a JSON payload
 * with an auth header, and the HEAD connectivity check. GET on the same path lists what arrived.
 */
package stubs.servers;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Accepts payloads at {@value #PATH} when the request carries the expected token as
 * {@code Authorization: Bearer <token>}, {@code Authorization: Basic <token>} or
 * {@code X-API-Key: <token>}; the token is the system property {@code stubs.ums.token}
 * (default {@value #DEFAULT_TOKEN}).
 */
final class UmsMeteringApi {

    static final String PATH = "/api/v1/event";
    static final String DEFAULT_TOKEN = "ums-token";

    private final ObjectMapper mapper = new ObjectMapper();
    private final List<JsonNode> received = new ArrayList<>();
    private final String token = System.getProperty("stubs.ums.token", DEFAULT_TOKEN);

    static void register(HttpServer server) {
        UmsMeteringApi api = new UmsMeteringApi();
        server.createContext(PATH, api::handle);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            switch (exchange.getRequestMethod()) {
                case "HEAD" -> exchange.sendResponseHeaders(200, -1);
                case "GET" -> {
                    byte[] body;
                    synchronized (received) {
                        body = mapper.writeValueAsBytes(received);
                    }
                    send(exchange, 200, body);
                }
                case "POST" -> {
                    if (!authorized(exchange)) {
                        send(exchange, 401, "{\"error\":\"unauthorized\"}".getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                    JsonNode payload;
                    try {
                        payload = mapper.readTree(exchange.getRequestBody());
                    } catch (IOException e) {
                        send(exchange, 400, "{\"error\":\"invalid JSON\"}".getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                    int count;
                    synchronized (received) {
                        received.add(payload);
                        count = received.size();
                    }
                    send(exchange, 201, ("{\"received\":" + count + "}").getBytes(StandardCharsets.UTF_8));
                }
                default -> exchange.sendResponseHeaders(405, -1);
            }
        }
    }

    private boolean authorized(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String apiKey = exchange.getRequestHeaders().getFirst("X-API-Key");
        return token.equals(apiKey)
                || ("Bearer " + token).equals(authorization)
                || ("Basic " + token).equals(authorization);
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }
}
