/*
 * Turns a GenAI task request into a chat call. sendMessage picks a backend by name, builds a
 * ChatService from the bound GenAITaskConfig, and sends the configured system message with the
 * user's text. getChatService resolves the backend and its connection settings. buildOptions
 * merges the per-call temperature and token limit with the provider's configured values and the
 * ChatServiceOptions defaults. A new ChatService is built on every call, and nothing is cached
 * between requests.
 */
package com.ibm.bamoe.genaitask.springboot.runtime.impl;

import com.ibm.bamoe.genaitask.common.handler.AIProviderService;
import com.ibm.bamoe.genaitask.common.services.ChatException;
import com.ibm.bamoe.genaitask.common.services.ChatService;
import com.ibm.bamoe.genaitask.common.services.ChatServiceOptions;
import com.ibm.bamoe.genaitask.common.services.OllamaChatService;
import com.ibm.bamoe.genaitask.common.services.OpenAiChatService;
import com.ibm.bamoe.genaitask.common.services.WatsonxChatService;
import com.ibm.bamoe.genaitask.springboot.runtime.config.GenAITaskConfig;
import com.ibm.bamoe.genaitask.springboot.runtime.config.GenAITaskConfig.Provider;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@EnableConfigurationProperties(GenAITaskConfig.class)
public class SpringBootAIProviderService implements AIProviderService {

    private final GenAITaskConfig genAiTaskConfig;

    @Autowired
    public SpringBootAIProviderService(GenAITaskConfig genAiTaskConfig) {
        this.genAiTaskConfig = genAiTaskConfig;
    }

    // Returns null for an unknown provider name
    ChatService getChatService(String aiProvider, String modelName, Double temperature, Integer maxTokens) {
        // Checked before the switch, so a missing provider block fails even for an unknown
        // provider name instead of returning null.
        if (genAiTaskConfig.getProvider() == null) {
            throw new RuntimeException("Missing AI Provider configs!");
        }

        Provider providerConfig = genAiTaskConfig.getProvider();
        // Names match case-sensitively, so "OpenAI" falls through to the default branch; a null
        // aiProvider makes the string switch throw NullPointerException.
        return switch (aiProvider) {
            case "watsonx" -> {
                // Each branch throws when its own section is absent, so a backend can only be
                // selected once it is configured.
                Optional<Provider.Watsonx> watsonxProviderConfig = Optional.ofNullable(providerConfig.getWatsonx());
                if (watsonxProviderConfig.isEmpty()) {
                    throw new RuntimeException("Missing Watsonx configs!");
                }
                Provider.Watsonx watsonxConfig = watsonxProviderConfig.get();
                yield new WatsonxChatService(
                        watsonxConfig.getBaseUrl(),
                        watsonxConfig.getApiKey(),
                        watsonxConfig.getProjectId(),
                        modelName,
                        buildOptions(watsonxConfig, temperature, maxTokens)
                );
            }
            case "openai" -> {
                Optional<Provider.OpenAI> openaiProviderConfig = Optional.ofNullable(providerConfig.getOpenai());
                if (openaiProviderConfig.isEmpty()) {
                    throw new RuntimeException("Missing OpenAI configs!");
                }
                Provider.OpenAI openaiConfig = openaiProviderConfig.get();
                yield new OpenAiChatService(
                        openaiConfig.getBaseUrl(),
                        openaiConfig.getApiKey(),
                        openaiConfig.getOrganizationId(),
                        modelName,
                        buildOptions(openaiConfig, temperature, maxTokens)
                );
            }
            case "ollama" -> {
                Optional<Provider.Ollama> ollamaProviderConfig = Optional.ofNullable(providerConfig.getOllama());
                if (ollamaProviderConfig.isEmpty()) {
                    throw new RuntimeException("Missing Ollama configs!");
                }
                Provider.Ollama ollamaConfig = ollamaProviderConfig.get();
                yield new OllamaChatService(
                        ollamaConfig.getBaseUrl(),
                        modelName,
                        buildOptions(ollamaConfig, temperature, maxTokens)
                );
            }
            // An unknown name yields null, and sendMessage turns that null into an exception.
            default -> null;
        };
    }

    ChatServiceOptions buildOptions(Provider.CommonOptions configOptions, Double temperature, Integer maxTokens) {
        // A per-call limit can only lower the configured or default cap: with config 1000, a
        // request for 4000 gives 1000 and a request for 200 gives 200.
        int finalMaxTokens =
                configOptions.getOutputMaxTokens() != null ? configOptions.getOutputMaxTokens() : ChatServiceOptions.DEFAULT_MAX_TOKENS;
        if (maxTokens != null) {
            finalMaxTokens = Math.min(maxTokens, finalMaxTokens);
        }

        // Precedence here is the reverse of the token rule: a per-call value wins outright, so
        // config 0.2 with a request of 0.9 gives 0.9. Otherwise the configured value applies, and
        // the default is used only when both are null.
        double finalTemperature =
                temperature != null ? temperature
                        : configOptions.getTemperature() != null ? configOptions.getTemperature() : ChatServiceOptions.DEFAULT_TEMPERATURE;

        // Timeout and the two logging flags come only from config, with ChatServiceOptions
        // defaults when unset; callers cannot override them per request.
        return ChatServiceOptions.builder()
                .timeout(configOptions.getTimeout() != null ? configOptions.getTimeout() : ChatServiceOptions.DEFAULT_TIMEOUT_IN_SECONDS)
                .temperature(finalTemperature)
                .maxTokens(finalMaxTokens)
                .logRequests(configOptions.getLogRequests() != null ?
                        configOptions.getLogRequests() : ChatServiceOptions.DEFAULT_LOG_REQUESTS)
                .logResponses(configOptions.getLogResponses() != null ?
                        configOptions.getLogResponses() : ChatServiceOptions.DEFAULT_LOG_RESPONSES)
                .build();
    }

    @Override
    public String sendMessage(String aiProvider, String modelName, String userMessage, Double temperature, Integer maxTokens) throws ChatException {
        // Building the service first means that config errors, such as a missing provider section,
        // surface before the unknown-provider check below.
        ChatService chatService = getChatService(aiProvider, modelName, temperature, maxTokens);
        // May be null when no system message is configured, and is passed on unchanged.
        String systemMessage = genAiTaskConfig.getSystemMessage();
        if (chatService == null) {
            throw new RuntimeException("Couldn't create ChatService instace for AI Provider: "+ aiProvider + " and model: " + modelName + "!");
        }
        return chatService.sendMessage(systemMessage, userMessage);
    }
}
