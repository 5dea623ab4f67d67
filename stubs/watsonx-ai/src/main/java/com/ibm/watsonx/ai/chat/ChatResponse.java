package com.ibm.watsonx.ai.chat;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * STAND-IN: answer of a watsonx.ai chat request; {@link #toText()} is the content of the first
 * choice's message.
 */
public final class ChatResponse {

    private final JsonNode body;

    ChatResponse(JsonNode body) {
        this.body = body;
    }

    public String toText() {
        return body.path("choices").path(0).path("message").path("content").asText(null);
    }
}
