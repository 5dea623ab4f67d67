/*
 * Implements ChatService on the LangChain4j OpenAI chat model. The constructor fixes the URL, API
 * key, model name, logging and timeout. It also fixes the token limit, as maxCompletionTokens, on
 * the model itself. Each send sets only the temperature per request, puts the system message
 * before the user message, and returns the reply text.
 */
package com.ibm.bamoe.genaitask.common.services;

import dev.langchain4j.data.message.SystemMessage;
import dev.langchain4j.data.message.UserMessage;
import dev.langchain4j.model.chat.request.ChatRequest;
import dev.langchain4j.model.openai.OpenAiChatModel;
import dev.langchain4j.model.openai.OpenAiChatRequestParameters;

public class OpenAiChatService implements ChatService {

    OpenAiChatModel chatService;
    ChatServiceOptions options;

    public OpenAiChatService(String baseUrl, String apiKey, String organizationId, String modelName, ChatServiceOptions options) {

        this.options = options;
        OpenAiChatModel.OpenAiChatModelBuilder builder = OpenAiChatModel
                .builder()
                .defaultRequestParameters(OpenAiChatRequestParameters.builder()
                        .modelName(modelName)
                        .build())
                .baseUrl(baseUrl)
                .apiKey(apiKey)
                .logRequests(this.options.shouldLogRequests())
                .maxCompletionTokens(this.options.getMaxTokens())
                .logResponses(this.options.shouldLogResponses())
                .timeout(this.options.getTimeout());

        // The organization id is applied only when one is given; with null the builder keeps its
        // own default.
        if (organizationId != null) {
            builder.organizationId(organizationId);
        }

        this.chatService = builder.build();
    }


    @Override
    public String sendMessage(String systemMessage, String userMessage) throws ChatException {

        // This request sets no token limit, since the limit comes from the model built in the
        // constructor.
        ChatRequest chatRequest = ChatRequest.builder()
                .temperature(this.options.getTemperature())
                .messages(
                        SystemMessage.systemMessage(systemMessage),
                        UserMessage.userMessage(userMessage))
                .build();

        return this.chatService.chat(chatRequest).aiMessage().text();
    }
}
