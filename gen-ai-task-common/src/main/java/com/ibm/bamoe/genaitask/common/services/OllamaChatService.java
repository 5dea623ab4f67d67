/*
 * Implements ChatService on the LangChain4j Ollama chat model. The constructor fixes the server
 * URL, model name, request and response logging, and timeout once. Each send builds a request with
 * the options' temperature and token limit. The request holds the system message followed by the
 * user message, and the method returns the reply text.
 */
package com.ibm.bamoe.genaitask.common.services;

import dev.langchain4j.data.message.SystemMessage;
import dev.langchain4j.data.message.UserMessage;
import dev.langchain4j.model.chat.request.ChatRequest;
import dev.langchain4j.model.ollama.OllamaChatModel;
import dev.langchain4j.model.ollama.OllamaChatRequestParameters;

public class OllamaChatService implements ChatService {

    OllamaChatModel chatService;
    ChatServiceOptions options;

    public OllamaChatService(String baseUrl, String modelName, ChatServiceOptions options) {

        this.options = options;
        this.chatService = OllamaChatModel
                .builder()
                .defaultRequestParameters(OllamaChatRequestParameters.builder()
                        .modelName(modelName)
                        .build())
                .baseUrl(baseUrl)
                .logRequests(this.options.shouldLogRequests())
                .logResponses(this.options.shouldLogResponses())
                .timeout(this.options.getTimeout())
                .build();
    }


    @Override
    public String sendMessage(String systemMessage, String userMessage) throws ChatException {

        // Temperature and the output token limit are sent with each request rather than set on the
        // model, so both come from the same options used at construction.
        ChatRequest chatRequest = ChatRequest.builder()
                .temperature(this.options.getTemperature())
                .maxOutputTokens(this.options.getMaxTokens())
                .messages(
                        SystemMessage.systemMessage(systemMessage),
                        UserMessage.userMessage(userMessage))
                .build();

        // Blocks until the model replies and returns only the text of the AI message.
        return this.chatService.chat(chatRequest).aiMessage().text();
    }
}
