/*
 * Each chat call builds a new HttpClient, fixes the API version in CHAT_PATH, strips trailing
 * slashes from the configured url, and turns a non-200 status, an I/O failure or an interruption
 * into IllegalStateException, restoring the interrupt flag first.
 */
package com.ibm.watsonx.ai.chat;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.watsonx.ai.chat.model.ChatMessage;
import com.ibm.watsonx.ai.chat.model.ChatParameters;
import com.ibm.watsonx.ai.core.auth.AuthenticationProvider;

import java.io.IOException;
import java.lang.System.Logger.Level;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN: watsonx.ai chat client for one project and model. Each chat call gets a bearer token
 * from the authentication provider, then POSTs model_id, project_id, the messages and the
 * parameters to {url}/ml/v1/text/chat and returns the answer.
 */
public final class ChatService {

    static final String CHAT_PATH = "/ml/v1/text/chat?version=2025-04-23";

    private static final System.Logger LOG = System.getLogger(ChatService.class.getName());
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final Builder config;

    private ChatService(Builder builder) {
        this.config = builder;
    }

    public static Builder builder() {
        return new Builder();
    }

    public ChatResponse chat(List<? extends ChatMessage> messages, ChatParameters parameters) {
        URI chatUrl = URI.create(config.url.replaceAll("/+$", "") + CHAT_PATH);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("model_id", config.modelId);
        body.put("project_id", config.projectId);
        body.put("messages", messages.stream().map(ChatMessage::toJson).toList());
        body.putAll(parameters.toJson());
        try {
            String json = MAPPER.writeValueAsString(body);
            if (config.logRequests) {
                LOG.log(Level.INFO, "watsonx.ai request to {0}: {1}", chatUrl, json);
            }
            HttpRequest request = HttpRequest.newBuilder(chatUrl)
                    .timeout(config.timeout)
                    .header("Authorization", "Bearer " + config.authenticationProvider.token(chatUrl))
                    .header("Content-Type", "application/json")
                    .header("Accept", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(json))
                    .build();
            HttpResponse<String> response = HttpClient.newBuilder().connectTimeout(config.timeout).build()
                    .send(request, HttpResponse.BodyHandlers.ofString());
            if (config.logResponses) {
                LOG.log(Level.INFO, "watsonx.ai response {0}: {1}", response.statusCode(), response.body());
            }
            if (response.statusCode() != 200) {
                throw new IllegalStateException("watsonx.ai chat request failed: " + response.statusCode() + " " + response.body());
            }
            return new ChatResponse(MAPPER.readTree(response.body()));
        } catch (IOException e) {
            throw new IllegalStateException("watsonx.ai chat request failed", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("watsonx.ai chat request interrupted", e);
        }
    }

    public static final class Builder {

        private AuthenticationProvider authenticationProvider;
        private String projectId;
        private String modelId;
        private boolean logRequests;
        private boolean logResponses;
        private String url;
        private Duration timeout = Duration.ofSeconds(60);

        private Builder() {
        }

        public Builder authenticationProvider(AuthenticationProvider authenticationProvider) {
            this.authenticationProvider = authenticationProvider;
            return this;
        }

        public Builder projectId(String projectId) {
            this.projectId = projectId;
            return this;
        }

        public Builder modelId(String modelId) {
            this.modelId = modelId;
            return this;
        }

        public Builder logRequests(boolean logRequests) {
            this.logRequests = logRequests;
            return this;
        }

        public Builder logResponses(boolean logResponses) {
            this.logResponses = logResponses;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder timeout(Duration timeout) {
            this.timeout = timeout;
            return this;
        }

        public ChatService build() {
            if (authenticationProvider == null || url == null || projectId == null || modelId == null) {
                throw new IllegalArgumentException("authenticationProvider, url, projectId and modelId must be set");
            }
            return new ChatService(this);
        }
    }
}
