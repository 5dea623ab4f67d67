/*
 * Null content is sent as an empty string, not null.
 */
package com.ibm.watsonx.ai.chat.model;

import java.util.Map;

/**
 * STAND-IN: system message of a watsonx.ai chat request ({"role":"system","content":text}).
 */
public final class SystemMessage implements ChatMessage {

    private final String content;

    private SystemMessage(String content) {
        this.content = content;
    }

    public static SystemMessage of(String content) {
        return new SystemMessage(content);
    }

    @Override
    public Map<String, Object> toJson() {
        return Map.of("role", "system", "content", content == null ? "" : content);
    }
}
