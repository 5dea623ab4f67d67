/*
 * Picks the provider named in each request, builds a client for it from the configuration mapping,
 * and hands the request to that client. Each call looks up the mapping again and checks, in order,
 * the provider section, the section for the named provider, and its base URL and API key, throwing
 * AIAgentException at the first one that is missing. No state is kept between calls, and a new
 * LangflowAgentService is built for every request.
 */
package com.ibm.bamoe.aiagenttask.quarkus.runtime.impl;

import com.ibm.bamoe.aiagenttask.common.exception.AIAgentException;
import com.ibm.bamoe.aiagenttask.common.model.AgentExecutionRequest;
import com.ibm.bamoe.aiagenttask.common.model.AgentExecutionResponse;
import com.ibm.bamoe.aiagenttask.common.service.AIAgentService;
import com.ibm.bamoe.aiagenttask.common.service.LangflowAgentService;
import com.ibm.bamoe.aiagenttask.quarkus.runtime.config.AIAgentTaskRuntimeConfig;

import io.smallrye.config.SmallRyeConfig;

import java.util.Optional;

import org.eclipse.microprofile.config.ConfigProvider;

/**
 * Quarkus-specific AI Agent service.
 * Implements the common AIAgentService with Quarkus configuration handling.
 */
public class QuarkusAIAgentService implements AIAgentService {

    /**
     * Gets the AI Agent configuration mapping from Quarkus.
     *
     * @return Configuration object with parsed values
     */
    private static AIAgentTaskRuntimeConfig getConfig() {
        // Unwrapping to SmallRyeConfig is needed because getConfigMapping is a SmallRye method,
        // not part of plain MicroProfile Config.
        SmallRyeConfig config = ConfigProvider.getConfig().unwrap(SmallRyeConfig.class);
        return config.getConfigMapping(AIAgentTaskRuntimeConfig.class);
    }

    @Override
    public AgentExecutionResponse executeAgent(AgentExecutionRequest request) {
        String provider = request.getProvider();

        // Get provider configuration
        AIAgentTaskRuntimeConfig config = getConfig();
        // This check runs before the provider name is matched, so a request for an unsupported
        // name still gets this error when no provider section exists at all.
        if (config.provider().isEmpty()) {
            throw new AIAgentException("AI Agent provider configuration is missing. Configure at least one provider under 'bamoe.workflow.ai-agent-task.provider' in application.properties");
        }

        AIAgentTaskRuntimeConfig.Provider providerConfig = config.provider().get();

        // A null provider switches on "null" and gets the unsupported-provider error; matching is
        // exact and case-sensitive, so "Langflow" falls to the default branch.
        switch (String.valueOf(provider)) {
            case "langflow" -> {
                Optional<AIAgentTaskRuntimeConfig.Provider.Langflow> langflowOpt = providerConfig.langflow();
                if (langflowOpt.isEmpty()) {
                    throw new AIAgentException("Langflow provider configuration is missing. Set 'bamoe.workflow.ai-agent-task.provider.langflow.*' properties in application.properties");
                }
                AIAgentTaskRuntimeConfig.Provider.Langflow langflowConfig = langflowOpt.get();
                // The base URL is checked before the API key, so when both are missing only the
                // base URL error is reported.
                String baseUrl = langflowConfig.baseUrl().orElseThrow(() -> new AIAgentException("Langflow base URL is required. Set 'bamoe.workflow.ai-agent-task.provider.langflow.base-url' in application.properties"));
                String apiKey = langflowConfig.apiKey().orElseThrow(() -> new AIAgentException("Langflow API key is required. Set 'bamoe.workflow.ai-agent-task.provider.langflow.api-key' in application.properties"));
                // Both logging flags come from CommonOptions and are false unless set.
                LangflowAgentService langflowService = new LangflowAgentService(baseUrl, apiKey, langflowConfig.logRequests(), langflowConfig.logResponses());
                return langflowService.executeAgent(request);
            }
            // The raw provider value is echoed, so a null provider appears here as "null".
            default -> throw new AIAgentException("Unsupported AI Agent provider: " + provider + ". Supported providers: langflow");
        }
    }
}
