/*
 * Runs an AI agent request by choosing a provider from the request's provider name and checking
 * the bound configuration before calling that provider. Only "langflow" is supported. Its section,
 * base URL and API key must all be present and non-empty, or an AIAgentException names the
 * property to set. Each call builds a new LangflowAgentService from the current configuration
 * values and returns its response unchanged.
 */
package com.ibm.bamoe.aiagenttask.springboot.impl;

import com.ibm.bamoe.aiagenttask.common.exception.AIAgentException;
import com.ibm.bamoe.aiagenttask.common.model.AgentExecutionRequest;
import com.ibm.bamoe.aiagenttask.common.model.AgentExecutionResponse;
import com.ibm.bamoe.aiagenttask.common.service.AIAgentService;
import com.ibm.bamoe.aiagenttask.common.service.LangflowAgentService;
import com.ibm.bamoe.aiagenttask.springboot.config.AIAgentTaskConfig;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.stereotype.Service;

/**
 * Spring Boot implementation of AIAgentService that delegates to the common LangflowAgentService.
 * This class reads the Langflow configuration from Spring Boot properties and uses the common
 * Langflow service for the actual API execution.
 */
@Service
@EnableConfigurationProperties(AIAgentTaskConfig.class)
public class SpringBootAIAgentService implements AIAgentService {

    @Autowired
    private AIAgentTaskConfig config;

    @Override
    public AgentExecutionResponse executeAgent(AgentExecutionRequest request) {
        String provider = request.getProvider();

        // This check runs before the switch, so when the whole provider section is absent even an
        // unsupported provider name reports missing configuration.
        if (config.getProvider() == null) {
            throw new AIAgentException("AI Agent provider configuration is missing. "
                    + "Configure at least one provider under 'bamoe.workflow.ai-agent-task.provider' "
                    + "in application.properties");
        }

        AIAgentTaskConfig.Provider providerConfig = config.getProvider();

        // A request without a provider switches on "null" and gets the unsupported-provider error.
        switch (String.valueOf(provider)) {
            // String switches are case-sensitive, so a provider of "Langflow" falls through to the
            // unsupported-provider error.
            case "langflow":
                Optional<AIAgentTaskConfig.Provider.Langflow> langflowOpt = Optional
                        .ofNullable(providerConfig.getLangflow());
                if (langflowOpt.isEmpty()) {
                    throw new AIAgentException("Langflow provider configuration is missing. "
                            + "Set 'bamoe.workflow.ai-agent-task.provider.langflow.*' properties in application.properties");
                }
                AIAgentTaskConfig.Provider.Langflow langflowConfig = langflowOpt.get();
                String baseUrl = langflowConfig.getBaseUrl();
                // An empty value counts as unset: a line "base-url=" in the properties binds ""
                // and fails here, just as a missing line does.
                if (baseUrl == null || baseUrl.isEmpty()) {
                    throw new AIAgentException("Langflow base URL is not configured. "
                            + "Set 'bamoe.workflow.ai-agent-task.provider.langflow.base-url' "
                            + "in application.properties");
                }
                String apiKey = langflowConfig.getApiKey();
                if (apiKey == null || apiKey.isEmpty()) {
                    throw new AIAgentException("Langflow API key is not configured. "
                            + "Set 'bamoe.workflow.ai-agent-task.provider.langflow.api-key' "
                            + "in application.properties");
                }

                // Use the common LangflowAgentService for the actual API execution
                LangflowAgentService langflowService = new LangflowAgentService(
                        baseUrl, apiKey,
                        langflowConfig.getLogRequests() != null && langflowConfig.getLogRequests(),
                        langflowConfig.getLogResponses() != null && langflowConfig.getLogResponses());
                // A null logging flag counts as false, so logging stays off unless set to true.
                // Exceptions from the Langflow call are not caught here and reach the caller.
                return langflowService.executeAgent(request);

            default:
                throw new AIAgentException("Unsupported AI Agent provider: " + provider
                        + ". Supported providers: langflow");
        }
    }
}
