/*
 * Checks that SpringBootAIAgentService rejects an agent request when the provider configuration is
 * absent or incomplete, or when the request names a provider it does not accept. Each CSV row
 * builds a fresh ApplicationContextRunner with the service and AIAgentWorkItemHandlerConfig and
 * one property. It then calls executeAgent with agent id "flow-1" and prompt "Hi" and expects an
 * AIAgentException whose message starts with the row's text.
 */
package com.ibm.bamoe.aiagenttask.springboot.impl;

import com.ibm.bamoe.aiagenttask.common.exception.AIAgentException;
import com.ibm.bamoe.aiagenttask.common.model.AgentExecutionRequest;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

import static org.assertj.core.api.Assertions.assertThatThrownBy;

class SpringBootAIAgentServiceTest {

    private static final String LANGFLOW = "bamoe.workflow.ai-agent-task.provider.langflow.";

    /**
     * CsvSource trims unquoted values, so the padded "base-url=" row sets an empty base URL. The
     * last row expects "Langflow" to be refused even though a base URL is set.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
            "langflow | bamoe.workflow.ai-agent-task.provider.openai.api-key=k | AI Agent provider configuration is missing.",
            "langflow | " + LANGFLOW + "base-url=           | Langflow base URL is not configured.",
            "langflow | " + LANGFLOW + "base-url=http://h   | Langflow API key is not configured.",
            "Langflow | " + LANGFLOW + "base-url=http://h   | Unsupported AI Agent provider: Langflow. Supported providers: langflow" })
    void rejectsAMissingOrUnsupportedProviderConfiguration(String provider, String property, String message) {
        // Matching only the message start lets the service append details after it.
        new ApplicationContextRunner()
                .withConfiguration(AutoConfigurations.of(SpringBootAIAgentService.class, AIAgentWorkItemHandlerConfig.class))
                .withPropertyValues(property)
                .run(context -> assertThatThrownBy(() -> context.getBean(SpringBootAIAgentService.class).executeAgent(
                        AgentExecutionRequest.builder().provider(provider).agentId("flow-1").userPrompt("Hi").build()))
                        .isInstanceOf(AIAgentException.class)
                        .hasMessageStartingWith(message));
    }
}
