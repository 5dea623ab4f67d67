package com.ibm.watsonx.ai.chat.model;

import java.util.List;
import java.util.Map;

/**
 * STAND-IN: user message of a watsonx.ai chat request, with one text part
 * ({"role":"user","content":[{"type":"text","text":text}]}).
 */
public final class UserMessage implements ChatMessage {

    private final String text;

    private UserMessage(String text) {
        this.text = text;
    }

    public static UserMessage text(String text) {
        return new UserMessage(text);
    }

    @Override
    public Map<String, Object> toJson() {
        return Map.of("role", "user", "content", List.of(Map.of("type", "text", "text", text)));
    }
}
