/*
 * Tokens are random UUIDs kept in one in-memory set for the life of the process, and chat checks
 * only that set, so unlike IBM Cloud IAM no API key is verified and a token never expires despite
 * expires_in.
 */
package stubs.servers;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * STAND-IN: IBM Cloud IAM token endpoint ({@code POST /identity/token}, API key grant) and
 * watsonx.ai chat ({@code POST /ml/v1/text/chat}). The chat needs a bearer token issued by the
 * token endpoint and a project id, and answers with one choice computed from the model and the
 * user message.
 */
final class WatsonxChatStub {

    private static final Set<String> TOKENS = ConcurrentHashMap.newKeySet();

    private WatsonxChatStub() {
    }

    static void register(HttpServer server) {
        server.createContext("/identity/token", WatsonxChatStub::token);
        server.createContext("/ml/v1/text/chat", WatsonxChatStub::chat);
    }

    private static void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        if (!"urn:ibm:params:oauth:grant-type:apikey".equals(form.get("grant_type"))
                || form.getOrDefault("apikey", "").isBlank()) {
            ChatStubs.send(exchange, 400, Map.of("errorCode", "BXNIM0415E", "errorMessage", "Provided API key could not be found"));
            return;
        }
        String token = UUID.randomUUID().toString();
        TOKENS.add(token);
        long now = System.currentTimeMillis() / 1000;
        ChatStubs.send(exchange, 200, Map.of(
                "access_token", token,
                "refresh_token", "not_supported",
                "token_type", "Bearer",
                "expires_in", 3600,
                "expiration", now + 3600));
    }

    private static void chat(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !TOKENS.contains(auth.replaceFirst("^Bearer ", ""))) {
            ChatStubs.error(exchange, 401, "invalid or missing bearer token");
            return;
        }
        JsonNode request = ChatStubs.readJson(exchange);
        // The version query parameter that watsonx.ai requires is not checked here, and an empty
        // model_id is accepted.
        String model = request.path("model_id").asText();
        if (request.path("project_id").asText().isEmpty()) {
            ChatStubs.error(exchange, 400, "project_id is required");
            return;
        }
        String content = ChatStubs.reply(model, request.path("messages"));
        int prompt = ChatStubs.tokens(request.path("messages").toString());
        int completion = ChatStubs.tokens(content);
        ChatStubs.send(exchange, 200, Map.of(
                "id", "chat-" + UUID.randomUUID(),
                "model_id", model,
                "created", System.currentTimeMillis() / 1000,
                "choices", List.of(Map.of(
                        "index", 0,
                        "message", Map.of("role", "assistant", "content", content),
                        "finish_reason", "stop")),
                "usage", Map.of("prompt_tokens", prompt, "completion_tokens", completion,
                        "total_tokens", prompt + completion)));
    }
}
