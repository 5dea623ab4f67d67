/*
 * Runs a process work item that asks an AI provider for text. On activation it reads the provider,
 * model, temperature, token limit and prompt from the work item. It turns the remaining non-null
 * parameters into JSON and appends them to the prompt in a fenced json block. The message goes to
 * the injected AIProviderService, and the reply is stored under the output key before the item
 * completes. A ChatException stops the item without output, and an abort just logs and returns an
 * abort transition.
 */
package com.ibm.bamoe.genaitask.common.handler;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.bamoe.genaitask.common.services.ChatException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.kie.kogito.internal.process.workitem.KogitoWorkItem;
import org.kie.kogito.internal.process.workitem.KogitoWorkItemHandler;
import org.kie.kogito.internal.process.workitem.KogitoWorkItemManager;
import org.kie.kogito.internal.process.workitem.WorkItemTransition;
import org.kie.kogito.process.workitems.impl.DefaultKogitoWorkItemHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenAIWorkItemHandler extends DefaultKogitoWorkItemHandler {

    private static final Logger LOG = LoggerFactory.getLogger(GenAIWorkItemHandler.class);

    public static String GEN_AI_TASK_NAME = "Gen AI Task";

    /**
     * Work item keys the handler reads or writes; getJsonParameters leaves them out, so the model
     * sees them only as the prompt, not again as variables.
     */
    String PARAMETER_NAME_AI_PROVIDER = "genAiProvider";
    String PARAMETER_NAME_MODEL = "genAiModel";
    String PARAMETER_NAME_TEMPERATURE = "genAiTemperature";
    String PARAMETER_NAME_MAX_TOKENS = "genAiMaxTokens";
    String PARAMETER_NAME_PROMPT = "genAiPrompt";
    String PARAMETER_NAME_OUTPUT = "genAiOutput";

    /**
     * Set once in the constructor; every activation sends through it.
     */
    private final AIProviderService aiProviderService;


    public GenAIWorkItemHandler(AIProviderService aiProviderService) {

        this.aiProviderService = aiProviderService;

    }


    @Override
    public Optional<WorkItemTransition> activateWorkItemHandler(KogitoWorkItemManager manager, KogitoWorkItemHandler handler, KogitoWorkItem workItem, WorkItemTransition transition) {

        // Holds only the output entry when the item completes.
        Map<String, Object> results = new HashMap<>();

        // Extract parameters
        String aiProvider = (String) workItem.getParameter(PARAMETER_NAME_AI_PROVIDER);
        String model = (String) workItem.getParameter(PARAMETER_NAME_MODEL);
        // The temperature parameter must arrive as a Float; a Double or a String here throws
        // ClassCastException. A missing one is passed on as null, so the configured or default
        // temperature applies.
        Float temperature = (Float) workItem.getParameter(PARAMETER_NAME_TEMPERATURE);
        // Max tokens must be an Integer and the prompt a String, or the cast throws
        // ClassCastException; a missing prompt reaches buildUserMessage as null and becomes the
        // text "null".
        Integer maxTokens = (Integer) workItem.getParameter(PARAMETER_NAME_MAX_TOKENS);
        String prompt = (String) workItem.getParameter(PARAMETER_NAME_PROMPT);

        try {
            // Extract json parameters and send to model
            String jsonParameters = getJsonParameters(workItem.getParameters());
            // Temperature and maxTokens may be null and are passed on as null.
            String response = aiProviderService.sendMessage(aiProvider, model, buildUserMessage(prompt, jsonParameters),
                    temperature == null ? null : temperature.doubleValue(), maxTokens);

            // Send response to model output parameter
            results.put(PARAMETER_NAME_OUTPUT, response);

            // Complete task
            return Optional.of(handler.completeTransition(workItem.getPhaseStatus(), results));

        } catch (ChatException e) {

            // Wraps the checked ChatException so it leaves the handler unchecked, with no
            // completed transition and no output stored.
            throw new RuntimeException(e);
        }

    }

    @Override
    public Optional<WorkItemTransition> abortWorkItemHandler(KogitoWorkItemManager manager, KogitoWorkItemHandler handler, KogitoWorkItem workItem, WorkItemTransition transition) {

        LOG.info("Aborting work item {}", workItem);

        // The abort transition carries whatever results the work item already holds, not a new
        // map.
        return Optional.of(workItemLifeCycle.newTransition("abort", workItem.getPhaseStatus(), workItem.getResults()));
    }

    /**
     * Builds the JSON variables block from all work item parameters except the handler's own keys
     * and "UNIQUE_TASK_ID", "TaskName" and "NodeName", dropping entries whose key or value is
     * null; for example {genAiPrompt: "Summarise", amount: 5, note: null} yields {"amount":5}, and
     * key order in the output is not fixed.
     */
    private String getJsonParameters(Map<String, Object> parameters) {
        List<String> parametersToExclude = List.of(
                "UNIQUE_TASK_ID",
                PARAMETER_NAME_AI_PROVIDER,
                PARAMETER_NAME_MODEL,
                PARAMETER_NAME_TEMPERATURE,
                PARAMETER_NAME_MAX_TOKENS,
                PARAMETER_NAME_PROMPT,
                PARAMETER_NAME_OUTPUT,
                "TaskName",
                "NodeName"
        );

        // Exclude unwanted parameters
        Map<String, Object> filteredParameters = parameters.entrySet().stream()
                .filter(entry -> entry.getKey() != null && entry.getValue() != null && !parametersToExclude.contains(entry.getKey()))
                .collect(Collectors.toMap(
                        Map.Entry::getKey,
                        Map.Entry::getValue,
                        (v1, v2) -> v1
                ));

        // A new ObjectMapper is made on each call; a value Jackson cannot serialise fails the
        // whole activation with an unchecked exception.
        ObjectMapper mapper = new ObjectMapper();
        try {
            return mapper.writeValueAsString(filteredParameters);
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * For prompt "Summarise" and JSON {"amount":5}, the result is "Summarise", then "Variables: ",
     * then a line opening a json code fence, then {"amount":5}, then the closing fence, joined by
     * newlines.
     */
    private String buildUserMessage(String inputPrompt, String jsonParameters) {

        return inputPrompt
                + "\n" + "Variables: " + "\n" + "```json"
                + "\n" + jsonParameters
                + "\n" + "```";
    }

    @Override
    public String getName() {

        return GEN_AI_TASK_NAME;
    }
}
