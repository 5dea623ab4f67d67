/*
 * Keeps an index of the forms found in one folder and reads and writes each form's two files.
 * refresh() scans the folder, builds a new name-sorted map and swaps it in; the constructor runs
 * it once. Reads and writes look the name up in that map first, so only forms indexed at the last
 * refresh can be opened or changed. Files added since then stay invisible until the next
 * refresh(), and the paths are rebuilt from the folder plus the indexed name and type.
 */
package com.ibm.watsonx.ai.core.auth.iam;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.watsonx.ai.core.auth.AuthenticationProvider;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * STAND-IN: IAM authentication with an API key. Exchanges the key for an access token with a form
 * POST (grant_type urn:ibm:params:oauth:grant-type:apikey) to /identity/token on the host of the
 * service being called, and returns the "access_token" of the answer.
 */
public final class IAMAuthenticator implements AuthenticationProvider {

    static final String GRANT_TYPE = "urn:ibm:params:oauth:grant-type:apikey";

    private final String apiKey;
    private final Duration timeout;

    private IAMAuthenticator(Builder builder) {
        this.apiKey = builder.apiKey;
        this.timeout = builder.timeout;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String token(URI serviceUrl) {
        String form = "grant_type=" + URLEncoder.encode(GRANT_TYPE, StandardCharsets.UTF_8)
                + "&apikey=" + URLEncoder.encode(apiKey, StandardCharsets.UTF_8);
        HttpRequest request = HttpRequest.newBuilder(serviceUrl.resolve("/identity/token"))
                .timeout(timeout)
                .header("Content-Type", "application/x-www-form-urlencoded")
                .header("Accept", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(form))
                .build();
        try {
            HttpResponse<String> response = HttpClient.newBuilder().connectTimeout(timeout).build()
                    .send(request, HttpResponse.BodyHandlers.ofString());
            if (response.statusCode() != 200) {
                throw new IllegalStateException("IAM token request failed: " + response.statusCode() + " " + response.body());
            }
            JsonNode body = new ObjectMapper().readTree(response.body());
            return body.required("access_token").asText();
        } catch (IOException e) {
            throw new IllegalStateException("IAM token request failed", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("IAM token request interrupted", e);
        }
    }

    public static final class Builder {

        private String apiKey;
        private Duration timeout = Duration.ofSeconds(60);

        private Builder() {
        }

        public Builder apiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public Builder timeout(Duration timeout) {
            this.timeout = timeout;
            return this;
        }

        public IAMAuthenticator build() {
            if (apiKey == null || apiKey.isBlank()) {
                throw new IllegalArgumentException("apiKey must be set");
            }
            return new IAMAuthenticator(this);
        }
    }
}
