/*
 * Unlike OpenAI, any non-empty bearer key is accepted, an empty or missing model is not rejected,
 * and a stream flag is ignored, so the answer always comes back as one JSON object.
 */
package stubs.servers;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * STAND-IN: OpenAI chat completions API ({@code POST /v1/chat/completions}; configure the client
 * with base URL {@code http://localhost:PORT/v1}). Needs a bearer API key and answers with one
 * choice whose content is computed from the model and the user message.
 */
final class OpenAiChatStub {

    private OpenAiChatStub() {
    }

    static void register(HttpServer server) {
        server.createContext("/v1/chat/completions", OpenAiChatStub::handle);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            ChatStubs.error(exchange, 405, "method not allowed");
            return;
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ") || auth.length() == "Bearer ".length()) {
            ChatStubs.error(exchange, 401, "missing API key");
            return;
        }
        JsonNode request = ChatStubs.readJson(exchange);
        String model = request.path("model").asText();
        String content = ChatStubs.reply(model, request.path("messages"));
        int prompt = ChatStubs.tokens(request.path("messages").toString());
        int completion = ChatStubs.tokens(content);
        ChatStubs.send(exchange, 200, Map.of(
                "id", "chatcmpl-" + UUID.randomUUID(),
                "object", "chat.completion",
                "created", System.currentTimeMillis() / 1000,
                "model", model,
                "choices", List.of(Map.of(
                        "index", 0,
                        "message", Map.of("role", "assistant", "content", content),
                        "finish_reason", "stop")),
                "usage", Map.of("prompt_tokens", prompt, "completion_tokens", completion,
                        "total_tokens", prompt + completion)));
    }
}
