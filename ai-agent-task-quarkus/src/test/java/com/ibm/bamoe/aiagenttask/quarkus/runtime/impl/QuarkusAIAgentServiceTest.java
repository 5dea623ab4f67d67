/*
 * Tests that QuarkusAIAgentService checks the provider configuration when it executes. Each case
 * builds a SmallRye config with the AIAgentTaskRuntimeConfig mapping and a single property, and
 * registers it for the current class loader for the duration of the call. Each case then expects
 * an AIAgentException: for a missing base URL, for a missing API key, or for a provider name
 * written with different case.
 */
package com.ibm.bamoe.aiagenttask.quarkus.runtime.impl;

import com.ibm.bamoe.aiagenttask.common.exception.AIAgentException;
import com.ibm.bamoe.aiagenttask.common.model.AgentExecutionRequest;
import com.ibm.bamoe.aiagenttask.quarkus.runtime.config.AIAgentTaskRuntimeConfig;

import io.smallrye.config.PropertiesConfigSource;
import io.smallrye.config.SmallRyeConfig;
import io.smallrye.config.SmallRyeConfigBuilder;

import java.util.Map;

import org.eclipse.microprofile.config.spi.ConfigProviderResolver;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import static org.assertj.core.api.Assertions.assertThatThrownBy;

class QuarkusAIAgentServiceTest {

    /**
     * The prefix of the langflow provider properties; the cases append base-url to it.
     */
    private static final String LANGFLOW = "bamoe.workflow.ai-agent-task.provider.langflow.";

    /** The logging defaults make the provider and langflow groups present even with nothing set. */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
            "langflow | quarkus.http.port                  | 8080     | Langflow base URL is required.",
            "langflow | " + LANGFLOW + "base-url | http://h | Langflow API key is required.",
            "Langflow | " + LANGFLOW + "base-url | http://h | Unsupported AI Agent provider: Langflow. Supported providers: langflow" })
    void rejectsAMissingOrUnsupportedProviderConfiguration(String provider, String key, String value, String message) {
        // Cases: an unrelated property alone leaves the base URL unset; a base URL without a key
        // fails on the key; "Langflow" is rejected, so the provider name must match exactly.
        SmallRyeConfig config = new SmallRyeConfigBuilder()
                .withMapping(AIAgentTaskRuntimeConfig.class)
                .withSources(new PropertiesConfigSource(Map.of(key, value), "test", 100))
                .build();
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        // Registered for the context class loader, so ConfigProvider lookups on that loader during
        // the call return this config.
        ConfigProviderResolver.instance().registerConfig(config, classLoader);
        try {
            assertThatThrownBy(() -> new QuarkusAIAgentService().executeAgent(
                    AgentExecutionRequest.builder().provider(provider).agentId("flow-1").userPrompt("Hi").build()))
                    .isInstanceOf(AIAgentException.class)
                    .hasMessageStartingWith(message);
        } finally {
            // Released in finally, so that even after a failed assertion later tests on this class
            // loader do not see this config.
            ConfigProviderResolver.instance().releaseConfig(config);
        }
    }
}
