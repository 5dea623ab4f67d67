/*
 * Binds the properties under the bamoe.workflow.gen-ai-task prefix to a typed interface tree
 * through SmallRye Config mapping. The system message is required. The provider block and each of
 * its openai, watsonx and ollama sections are optional. Every section inherits the tuning options
 * of CommonOptions.
 */
package com.ibm.bamoe.genaitask.quarkus.runtime.config;

import io.quarkus.arc.Unremovable;
import io.smallrye.config.ConfigMapping;

import java.time.Duration;
import java.util.Optional;

/**
 * QuarkusAIProviderService looks this mapping up programmatically instead of injecting it.
 */
@Unremovable
@ConfigMapping(prefix = "bamoe.workflow.gen-ai-task")
public interface GenAITaskConfig {

    Optional<Provider> provider();

    String systemMessage();

    /**
     * Configurations for each AI Provider.
     */
    interface Provider {

        interface CommonOptions {

            Optional<Boolean> logRequests();

            Optional<Boolean> logResponses();

            Optional<Duration> timeout();

            Optional<Double> temperature();

            /**
             * A value of zero or less lets a per-call token limit pass through unchanged.
             */
            Optional<Integer> outputMaxTokens();
        }

        Optional<OpenAI> openai();

        interface OpenAI extends CommonOptions {

            String baseUrl();

            String apiKey();

            Optional<String> organizationId();
        }

        Optional<Watsonx> watsonx();

        interface Watsonx extends CommonOptions {

            String baseUrl();

            String apiKey();

            String projectId();
        }

        Optional<Ollama> ollama();

        interface Ollama extends CommonOptions {

            String baseUrl();
        }
    }
}
