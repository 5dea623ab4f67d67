package com.ibm.watsonx.ai.chat.model;

import java.util.Map;

/**
 * STAND-IN: common type of the chat messages WatsonxChatService sends; each one turns itself into
 * the JSON object of the chat request's "messages" array.
 */
public interface ChatMessage {

    Map<String, Object> toJson();
}
