package com.ibm.bamoe.genaitask.common.handler;

import com.ibm.bamoe.genaitask.common.services.ChatException;

/**
 * Contract between the work item handler and whatever routes a call to a concrete chat backend;
 * the provider string comes straight from the process parameter.
 */
public interface AIProviderService {

    /**
     * Sends a message to the AI model and retrieves the response.
     *
     * @param provider The AI provider to use.
     * @param model The model name.
     * @param userPrompt The user message.
     * @param temperature The sampling temperature.
     * @param maxTokens The maximum number of tokens.
     * @return The response from the AI model.
     * @throws ChatException If an error occurs during the message sending process.
     */
    String sendMessage(String provider, String model, String userPrompt, Double temperature, Integer maxTokens) throws ChatException;

}
