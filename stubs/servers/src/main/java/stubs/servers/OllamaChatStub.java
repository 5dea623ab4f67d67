package stubs.servers;

import java.io.IOException;
import java.time.Instant;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * STAND-IN: Ollama chat API ({@code POST /api/chat}, not streamed; configure the client with base
 * URL {@code http://localhost:PORT}). Answers with one assistant message computed from the model
 * and the user message.
 */
final class OllamaChatStub {

    private OllamaChatStub() {
    }

    static void register(HttpServer server) {
        server.createContext("/api/chat", OllamaChatStub::handle);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            ChatStubs.error(exchange, 405, "method not allowed");
            return;
        }
        JsonNode request = ChatStubs.readJson(exchange);
        String model = request.path("model").asText();
        if (model.isEmpty()) {
            ChatStubs.error(exchange, 400, "model is required");
            return;
        }
        String content = ChatStubs.reply(model, request.path("messages"));
        ChatStubs.send(exchange, 200, Map.of(
                "model", model,
                "created_at", Instant.now().toString(),
                "message", Map.of("role", "assistant", "content", content),
                "done", true,
                "done_reason", "stop",
                "prompt_eval_count", ChatStubs.tokens(request.path("messages").toString()),
                "eval_count", ChatStubs.tokens(content)));
    }
}
