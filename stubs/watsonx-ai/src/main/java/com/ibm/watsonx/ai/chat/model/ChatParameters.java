/*
 * Only these two sampling fields exist here; ChatService merges the map from toJson into the top
 * level of the request body.
 */
package com.ibm.watsonx.ai.chat.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * STAND-IN: sampling parameters of a watsonx.ai chat request (max_completion_tokens, temperature).
 */
public final class ChatParameters {

    private final Integer maxCompletionTokens;
    private final Double temperature;

    private ChatParameters(Builder builder) {
        this.maxCompletionTokens = builder.maxCompletionTokens;
        this.temperature = builder.temperature;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** The request fields these parameters add; unset ones are left out. */
    public Map<String, Object> toJson() {
        Map<String, Object> json = new LinkedHashMap<>();
        if (maxCompletionTokens != null) {
            json.put("max_completion_tokens", maxCompletionTokens);
        }
        if (temperature != null) {
            json.put("temperature", temperature);
        }
        return json;
    }

    public static final class Builder {

        private Integer maxCompletionTokens;
        private Double temperature;

        private Builder() {
        }

        public Builder maxCompletionTokens(Integer maxCompletionTokens) {
            this.maxCompletionTokens = maxCompletionTokens;
            return this;
        }

        public Builder temperature(Double temperature) {
            this.temperature = temperature;
            return this;
        }

        public ChatParameters build() {
            return new ChatParameters(this);
        }
    }
}
