/*
 * Drives the Gen AI work item handler with a stub chat call that records its arguments and answers
 * reply. The handler reads provider, model, temperature and prompt from the work item's
 * parameters, appends the remaining business variables as a JSON block to the prompt, and
 * completes the item with the reply under genAiOutput.
 */
package com.ibm.bamoe.genaitask.common.handler;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.kie.kogito.internal.process.workitem.WorkItemTransition;
import org.kie.kogito.process.workitems.impl.KogitoWorkItemImpl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class GenAIWorkItemHandlerTest {

    @Test
    void sendsPromptWithBusinessVariablesAndCompletesWithReply() {
        List<Object> sent = new ArrayList<>();
        GenAIWorkItemHandler handler = new GenAIWorkItemHandler((provider, model, message, temperature, maxTokens) -> {
            // maxTokens is not recorded; List.of rejects nulls, so this stub only works while a
            // temperature is set.
            sent.addAll(List.of(provider, model, message, temperature));
            return "reply";
        });
        KogitoWorkItemImpl workItem = new KogitoWorkItemImpl();
        workItem.setPhaseStatus("Activated");
        workItem.setParameter("genAiProvider", "ollama");
        workItem.setParameter("genAiModel", "m1");
        // Set as a float, passed on to the chat call as the double 0.5.
        workItem.setParameter("genAiTemperature", 0.5f);
        workItem.setParameter("genAiPrompt", "Summarize");
        workItem.setParameter("genAiOutput", "old");
        workItem.setParameter("UNIQUE_TASK_ID", "t1");
        workItem.setParameter("TaskName", "Gen AI Task");
        workItem.setParameter("NodeName", "Ask");
        workItem.setParameter("customer", "Bob");
        workItem.setParameter("note", null);

        WorkItemTransition transition = handler.activateWorkItemHandler(null, handler, workItem, null).orElseThrow();

        // Only customer reaches the JSON: the genAi parameters including the old genAiOutput, the
        // task and node names, the unique task id and the null-valued note are all left out.
        assertEquals(List.of("ollama", "m1", "Summarize\nVariables: \n```json\n{\"customer\":\"Bob\"}\n```", 0.5), sent);
        assertEquals("reply", transition.data().get("genAiOutput"));
    }

    @Test
    void aTaskWithoutTemperatureLeavesTheTemperatureToTheProviderSettings() {
        List<Double> sent = new ArrayList<>();
        GenAIWorkItemHandler handler = new GenAIWorkItemHandler((provider, model, message, temperature, maxTokens) -> {
            // A plain add, unlike List.of, accepts the null temperature this test expects.
            sent.add(temperature);
            return "reply";
        });
        KogitoWorkItemImpl workItem = new KogitoWorkItemImpl();
        workItem.setPhaseStatus("Activated");
        workItem.setParameter("genAiProvider", "ollama");
        workItem.setParameter("genAiPrompt", "Summarize");

        WorkItemTransition transition = handler.activateWorkItemHandler(null, handler, workItem, null).orElseThrow();

        assertEquals("reply", transition.data().get("genAiOutput"));
        assertNull(sent.get(0));
    }
}
