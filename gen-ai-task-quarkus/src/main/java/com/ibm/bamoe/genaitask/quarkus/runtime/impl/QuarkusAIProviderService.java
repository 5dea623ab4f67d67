/*
 * Turns a provider name and a model into a chat service built from Quarkus configuration, then
 * sends one user message with the configured system message. sendMessage calls getChatService,
 * which reads the mapping through getConfig and picks the watsonx, openai or ollama section. It
 * then merges that section's options with the per-call temperature and token limit in
 * buildOptions. Nothing is kept between calls: the configuration is looked up and a new chat
 * service is created for every message.
 */
package com.ibm.bamoe.genaitask.quarkus.runtime.impl;

import com.ibm.bamoe.genaitask.common.handler.AIProviderService;
import com.ibm.bamoe.genaitask.common.services.ChatException;
import com.ibm.bamoe.genaitask.common.services.ChatService;
import com.ibm.bamoe.genaitask.common.services.ChatServiceOptions;
import com.ibm.bamoe.genaitask.common.services.OllamaChatService;
import com.ibm.bamoe.genaitask.common.services.OpenAiChatService;
import com.ibm.bamoe.genaitask.common.services.WatsonxChatService;
import com.ibm.bamoe.genaitask.quarkus.runtime.config.GenAITaskConfig;

import io.smallrye.config.SmallRyeConfig;

import org.eclipse.microprofile.config.ConfigProvider;

public class QuarkusAIProviderService implements AIProviderService {

    /**
     * Unwraps the global MicroProfile config to SmallRye to reach getConfigMapping, so this works
     * from code that CDI did not create.
     */
    static GenAITaskConfig getConfig() {
        SmallRyeConfig config = ConfigProvider.getConfig().unwrap(SmallRyeConfig.class);
        return config.getConfigMapping(GenAITaskConfig.class);
    }

    static ChatService getChatService(String aiProvider, String modelName, Double temperature, Integer maxTokens) {
        final var genAiTaskConfig = getConfig();

        // Without a provider block every call fails here, before the provider name is checked.
        if (genAiTaskConfig.provider().isEmpty()) {
            throw new RuntimeException("Missing AI Provider configs!");
        }

        final var providerConfig = genAiTaskConfig.provider().get();

        // Names match exactly and are case-sensitive, and a null aiProvider makes the string
        // switch throw NullPointerException.
        return switch (aiProvider) {
            case "watsonx" -> {
                var watsonxConfig = providerConfig.watsonx();
                if (watsonxConfig.isEmpty()) {
                    throw new RuntimeException("Missing watsonx configs!");
                }
                yield new WatsonxChatService(
                        watsonxConfig.get().baseUrl(),
                        watsonxConfig.get().apiKey(),
                        watsonxConfig.get().projectId(),
                        modelName,
                        buildOptions(watsonxConfig.get(), temperature, maxTokens));
            }
            case "openai" -> {
                var openaiConfig = providerConfig.openai();
                if (openaiConfig.isEmpty()) {
                    throw new RuntimeException("Missing OpenAI configs!");
                }

                // An absent organization id is passed on as null.
                yield new OpenAiChatService(
                        openaiConfig.get().baseUrl(),
                        openaiConfig.get().apiKey(),
                        openaiConfig.get().organizationId().orElse(null),
                        modelName,
                        buildOptions(openaiConfig.get(), temperature, maxTokens));
            }
            case "ollama" -> {
                var ollamaConfig = providerConfig.ollama();
                if (ollamaConfig.isEmpty()) {
                    throw new RuntimeException("Missing Ollama configs!");
                }

                yield new OllamaChatService(
                        ollamaConfig.get().baseUrl(),
                        modelName,
                        buildOptions(ollamaConfig.get(), temperature, maxTokens));
            }
            // An unknown provider name returns null, and sendMessage turns that into an exception.
            default -> null;
        };
    }

    static ChatServiceOptions buildOptions(GenAITaskConfig.Provider.CommonOptions configOptions,
            Double temperature, Integer maxTokens) {
        // We always attempt to use the config's "outputMaxTokens", and if a "maxTokens" is
        // specified, we only use it when it's smaller than a positive "outputMaxTokens" value.
        int finalMaxTokens = configOptions.outputMaxTokens().orElse(ChatServiceOptions.DEFAULT_MAX_TOKENS);
        // Worked example: with outputMaxTokens 500, a maxTokens of 2000 gives 500 and a maxTokens
        // of 100 gives 100. With outputMaxTokens 0, a maxTokens of 2000 gives 2000. With no
        // maxTokens, the config value or the default is used as it is.
        if (maxTokens != null) {
            if (finalMaxTokens > 0) {
                finalMaxTokens = Math.min(maxTokens, finalMaxTokens);
            } else {
                finalMaxTokens = maxTokens;
            }
        }

        // A per-call temperature wins, then the configured one, then the library default.
        double finalTemperature = temperature != null ? temperature
                : configOptions.temperature().orElse(ChatServiceOptions.DEFAULT_TEMPERATURE);

        return ChatServiceOptions.builder()
                .timeout(configOptions.timeout().orElse(ChatServiceOptions.DEFAULT_TIMEOUT_IN_SECONDS))
                .temperature(finalTemperature)
                .maxTokens(finalMaxTokens)
                .logRequests(configOptions.logRequests().orElse(ChatServiceOptions.DEFAULT_LOG_REQUESTS))
                .logResponses(configOptions.logResponses().orElse(ChatServiceOptions.DEFAULT_LOG_RESPONSES))
                .build();
    }

    @Override
    public String sendMessage(String aiProvider, String modelName, String userMessage, Double temperature,
            Integer maxTokens)
            throws ChatException {
        // Configuration problems come out of this call as RuntimeException, not ChatException.
        var chatService = getChatService(aiProvider, modelName, temperature, maxTokens);
        // This is read only after the chat service is built, so a missing provider is reported
        // before anything else.
        var systemMessage = getConfig().systemMessage();

        // A null service here means the provider name matched no known provider.
        if (chatService == null) {
            throw new RuntimeException("Couldn't create ChatService instace for AI Provider: " + aiProvider
                    + " and model: " + modelName + "!");
        }

        return chatService.sendMessage(systemMessage, userMessage);
    }

}
