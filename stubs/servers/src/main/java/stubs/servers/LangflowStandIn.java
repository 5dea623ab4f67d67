// STAND-IN: Langflow's run endpoint, POST /api/v1/run/{flowId}?stream=false, as LangflowAgentService
// (ai-agent-task-common) calls it. It runs no flow: the reply names the flow and carries the request's input.
package stubs.servers;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

final class LangflowStandIn {

    private static final String PATH = "/api/v1/run/";
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private LangflowStandIn() {
    }

    static void register(HttpServer server) {
        server.createContext(PATH, LangflowStandIn::run);
    }

    private static void run(HttpExchange exchange) throws IOException {
        // Unlike Langflow, the key is read only from the x-api-key header, not the query string,
        // and any non-blank value passes; the stream query parameter is ignored.
        String flowId = exchange.getRequestURI().getPath().substring(PATH.length());
        String apiKey = exchange.getRequestHeaders().getFirst("x-api-key");
        if (!"POST".equals(exchange.getRequestMethod()) || flowId.isEmpty() || flowId.contains("/")) {
            reply(exchange, 404, Map.of("detail", "Not Found"));
        } else if (apiKey == null || apiKey.isBlank()) {
            reply(exchange, 403, Map.of("detail", "An API key must be passed as query or header"));
        } else {
            JsonNode body;
            try {
                body = MAPPER.readTree(exchange.getRequestBody());
            } catch (IOException e) {
                body = null;
            }
            if (body == null || !body.path("input_value").isTextual()) {
                reply(exchange, 422, Map.of("detail", "input_value (text) is required"));
                return;
            }
            String input = body.get("input_value").asText();
            String text = "Flow " + flowId + " received " + input.split("\\s+").length + " words: " + input;
            Map<String, Object> message = Map.of("message", text, "sender", "Machine", "type", "text");
            reply(exchange, 200, Map.of(
                    "session_id", UUID.randomUUID().toString(),
                    "outputs", List.of(Map.of(
                            "inputs", Map.of("input_value", input),
                            "outputs", List.of(Map.of("messages", List.of(message)))))));
        }
    }

    private static void reply(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = MAPPER.writeValueAsString(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
