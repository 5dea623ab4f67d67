package stubs.servers;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;

/**
 * STAND-IN: shared part of the chat model stand-ins (OpenAI, Ollama, watsonx): reads a JSON request,
 * computes the reply from the model name and the last user message, and writes JSON answers.
 */
final class ChatStubs {

    static final ObjectMapper MAPPER = new ObjectMapper();

    private ChatStubs() {
    }

    static JsonNode readJson(HttpExchange exchange) throws IOException {
        return MAPPER.readTree(exchange.getRequestBody());
    }

    /** The reply of every stand-in model: the model name and the user message it was sent. */
    static String reply(String model, JsonNode messages) {
        String user = "";
        for (JsonNode message : messages) {
            if ("user".equals(message.path("role").asText())) {
                JsonNode content = message.path("content");
                // plain string content, or a list of parts of which the text ones count
                user = content.isArray() ? textParts(content) : content.asText();
            }
        }
        return "[" + model + "] " + user;
    }

    private static String textParts(JsonNode parts) {
        StringBuilder text = new StringBuilder();
        parts.forEach(part -> text.append(part.path("text").asText()));
        return text.toString();
    }

    /** Rough token count (words) for the usage fields. */
    static int tokens(String text) {
        return text.isBlank() ? 0 : text.trim().split("\\s+").length;
    }

    static void send(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = MAPPER.writeValueAsString(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static void error(HttpExchange exchange, int status, String message) throws IOException {
        send(exchange, status, Map.of("error", Map.of("message", message)));
    }
}
