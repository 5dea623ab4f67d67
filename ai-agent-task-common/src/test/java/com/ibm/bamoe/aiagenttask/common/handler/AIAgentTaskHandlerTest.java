/*
 * Tests AIAgentTaskHandler with a lambda AIAgentService that stores the request it gets and echoes
 * the user prompt back, so aiAgentOutput shows the prompt exactly as filled. It covers the
 * {{name}} substitution rules, the checks for required parameters, and how agent exceptions are
 * wrapped.
 */
package com.ibm.bamoe.aiagenttask.common.handler;

import com.ibm.bamoe.aiagenttask.common.exception.AIAgentException;
import com.ibm.bamoe.aiagenttask.common.model.AgentExecutionRequest;
import com.ibm.bamoe.aiagenttask.common.model.AgentExecutionResponse;
import com.ibm.bamoe.aiagenttask.common.service.AIAgentService;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.kie.kogito.process.workitems.impl.DefaultKogitoWorkItemHandler;
import org.kie.kogito.process.workitems.impl.KogitoWorkItemImpl;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

class AIAgentTaskHandlerTest {

    /**
     * Holds the last request the stub agent received; it stays null when the handler fails before
     * calling the agent.
     */
    private final AtomicReference<AgentExecutionRequest> sent = new AtomicReference<>();

    /** The agent answers with the prompt it got, so the output shows the filled prompt. */
    private final AIAgentTaskHandler handler = new AIAgentTaskHandler(request -> {
        sent.set(request);
        return AgentExecutionResponse.builder().outputText(request.getUserPrompt()).build();
    });

    private static KogitoWorkItemImpl workItem(String agentId, String prompt) {
        // A HashMap, because one parameter is null, which Map.of rejects. The names include a dot
        // and a hyphen, and price holds $ and a backslash, characters that regex replacement
        // strings treat specially, so they must be inserted literally.
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("aiAgentId", agentId);
        parameters.put("aiAgentUserPrompt", prompt);
        parameters.put("name", "Ann");
        parameters.put("order.id", 7);
        parameters.put("ship-to", "Oslo");
        parameters.put("price", "$5\\x");
        parameters.put("empty", null);
        parameters.put("TaskName", "AI Agent Task");
        KogitoWorkItemImpl workItem = new KogitoWorkItemImpl();
        workItem.setParameters(parameters);
        workItem.setPhaseStatus(DefaultKogitoWorkItemHandler.ACTIVATED.getName());
        return workItem;
    }

    /**
     * Cases: spaces inside the braces are ignored, names with dots and hyphens resolve, and $ and
     * backslash are kept as written. aiAgentId and TaskName are not substituted. Unknown names,
     * null values and names with characters such as ! stay unchanged.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
            "Hi {{name}}                        | Hi Ann",
            "{{name}}, {{ name }} and {{  name}} | Ann, Ann and Ann",
            "order {{order.id}} to {{ ship-to }} | order 7 to Oslo",
            "costs {{price}}                    | costs $5\\x",
            "{{aiAgentId}} {{TaskName}}         | {{aiAgentId}} {{TaskName}}",
            "{{unknown}} {{empty}} {{name!}}    | {{unknown}} {{empty}} {{name!}}" })
    void fillsPlaceholdersFromTheOtherInputs(String prompt, String expected) {
        // The call must return a transition, and its data carries the output under aiAgentOutput.
        var transition = handler.activateWorkItemHandler(null, handler, workItem("flow-1", prompt), null).orElseThrow();

        assertThat(transition.data()).containsEntry("aiAgentOutput", expected);
        // The provider is "langflow" although no provider parameter is set, so the handler
        // supplies it.
        assertThat(sent.get().getProvider()).isEqualTo("langflow");
        assertThat(sent.get().getAgentId()).isEqualTo("flow-1");
    }

    /**
     * nullValues turns the CSV word null into a real null, so the map holds null for that key.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', nullValues = "null", value = {
            "null   | prompt | AI Agent Task execution failed: Required parameter 'aiAgentId' is missing",
            "flow-1 | null   | AI Agent Task execution failed: Required parameter 'aiAgentUserPrompt' is missing" })
    void failsOnAMissingRequiredParameter(String agentId, String prompt, String message) {
        // The missing parameter surfaces as a plain RuntimeException with the prefixed message,
        // and no request reaches the agent.
        assertThatThrownBy(() -> handler.activateWorkItemHandler(null, handler, workItem(agentId, prompt), null))
                .isExactlyInstanceOf(RuntimeException.class)
                .hasMessage(message);
        assertThat(sent.get()).isNull();
    }

    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
            "true  | AI Agent Task execution failed: agent down",
            "false | Unexpected error executing AI Agent Task: agent down" })
    void wrapsAgentFailures(boolean agentError, String message) {
        // An AIAgentException gets the "execution failed" prefix and any other exception gets the
        // "Unexpected error" prefix; both keep the original message.
        AIAgentService failing = request -> {
            throw agentError ? new AIAgentException("agent down")
                    : new IllegalStateException("agent down");
        };
        AIAgentTaskHandler failingHandler = new AIAgentTaskHandler(failing);

        assertThatThrownBy(() -> failingHandler.activateWorkItemHandler(null, failingHandler, workItem("flow-1", "hi"), null))
                .hasMessage(message);
    }
}
