package com.ibm.bamoe.genaitask.common.services;

/**
 * Backend-neutral chat call taking a system message and a user message.
 */
public interface ChatService {

    /**
     * Sends a message to the AI model and retrieves the response.
     *
     * @param systemMessage The system message. Can be empty.
     * @param userMessage The user message.
     * @return The response from the AI model.
     * @throws ChatException If an error occurs during the message sending process.
     */
    String sendMessage(String systemMessage, String userMessage) throws ChatException;

}
