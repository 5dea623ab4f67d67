package com.ibm.bamoe.aiagenttask.quarkus.runtime.config;

import io.smallrye.config.ConfigMapping;
import io.smallrye.config.WithDefault;

import java.util.Optional;

/**
 * Mapping of all AI Agent Task configuration
 */
@ConfigMapping(prefix = "bamoe.workflow.ai-agent-task")
public interface AIAgentTaskRuntimeConfig {

    /**
     * Provider-specific configurations
     */
    Optional<Provider> provider();

    /**
     * Provider groups are optional, so an application with no AI agent tasks still starts without
     * these properties.
     */
    interface Provider {

        /**
         * Configuration common to all providers
         */
        interface CommonOptions {
            /**
             * Flag to indicate if detailed request logging should be performed
             */
            @WithDefault("false")
            boolean logRequests();

            /**
             * Flag to indicate if detailed response logging should be performed
             */
            @WithDefault("false")
            boolean logResponses();
        }

        /**
         * Langflow provider configuration
         */
        Optional<Langflow> langflow();

        /**
         * Base URL and API key are optional here and enforced only when a langflow task executes.
         */
        interface Langflow extends CommonOptions {
            /**
             * Langflow API base endpoint URL
             */
            Optional<String> baseUrl();

            /**
             * API key for Langflow authentication
             */
            Optional<String> apiKey();
        }
    }
}
