/*
 * Implements ChatService on the watsonx.ai Java client, scoped to one project and model. It
 * authenticates with an IAM authenticator built from the API key, and the options' timeout is
 * applied to both the authenticator and the chat client. Each send passes the token limit and
 * temperature as ChatParameters. It then returns the response converted to text.
 */
package com.ibm.bamoe.genaitask.common.services;

import com.ibm.watsonx.ai.chat.model.ChatParameters;
import com.ibm.watsonx.ai.chat.model.SystemMessage;
import com.ibm.watsonx.ai.chat.model.UserMessage;
import com.ibm.watsonx.ai.core.auth.AuthenticationProvider;
import com.ibm.watsonx.ai.core.auth.iam.IAMAuthenticator;

import java.util.List;

public class WatsonxChatService implements ChatService {

    com.ibm.watsonx.ai.chat.ChatService chatService;
    ChatServiceOptions options;

    public WatsonxChatService(String baseUrl, String apiKey, String projectId, String modelName, ChatServiceOptions options) {

        this.options = options;

        // The authenticator gets the same timeout as chat calls, so a slow token fetch is bounded
        // too.
        AuthenticationProvider authProvider = IAMAuthenticator.builder()
                .apiKey(apiKey)
                .timeout(this.options.getTimeout())
                .build();

        this.chatService = com.ibm.watsonx.ai.chat.ChatService.builder()
                .authenticationProvider(authProvider)
                .projectId(projectId)
                .modelId(modelName)
                .logRequests(this.options.shouldLogRequests())
                .logResponses(this.options.shouldLogResponses())
                .url(baseUrl)
                .timeout(this.options.getTimeout())
                .build();
    }


    @Override
    public String sendMessage(String systemMessage, String userMessage) throws ChatException {

        ChatParameters parameters = ChatParameters.builder()
                .maxCompletionTokens(this.options.getMaxTokens())
                 .temperature(this.options.getTemperature())
                .build();

        // Sends the system message before the user message and converts the response with toText.
        return this.chatService.chat(List.of(SystemMessage.of(systemMessage), UserMessage.text(userMessage)), parameters)
                .toText();
    }
}
