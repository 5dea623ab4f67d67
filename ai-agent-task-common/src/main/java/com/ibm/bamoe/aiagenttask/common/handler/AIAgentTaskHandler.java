/*
 * Runs a process work item by calling an AI agent: it reads the provider, agent id and prompt from
 * the work item's parameters, fills {{name}} placeholders in the prompt from the other parameters,
 * sends the request through the injected AIAgentService and completes the work item with the
 * agent's reply under aiAgentOutput. activateWorkItemHandler calls the private helpers in that
 * order: parameter lookup, variable collection, then placeholder replacement. Any exception is
 * logged and rethrown as a RuntimeException, so the work item is not completed on failure.
 * Aborting returns an abort transition that carries the work item's existing results.
 */
package com.ibm.bamoe.aiagenttask.common.handler;

import com.ibm.bamoe.aiagenttask.common.exception.AIAgentException;
import com.ibm.bamoe.aiagenttask.common.model.AgentExecutionRequest;
import com.ibm.bamoe.aiagenttask.common.model.AgentExecutionResponse;
import com.ibm.bamoe.aiagenttask.common.service.AIAgentService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.kie.kogito.internal.process.workitem.KogitoWorkItem;
import org.kie.kogito.internal.process.workitem.KogitoWorkItemHandler;
import org.kie.kogito.internal.process.workitem.KogitoWorkItemManager;
import org.kie.kogito.internal.process.workitem.WorkItemTransition;
import org.kie.kogito.process.workitems.impl.DefaultKogitoWorkItemHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AIAgentTaskHandler extends DefaultKogitoWorkItemHandler {

    private static final Logger logger = LoggerFactory.getLogger(AIAgentTaskHandler.class);

    public static final String AI_AGENT_TASK_NAME = "AI Agent Task";

    // Input Parameters
    private static final String PARAM_AI_AGENT_PROVIDER = "aiAgentProvider";
    private static final String PARAM_AI_AGENT_ID = "aiAgentId";
    private static final String PARAM_AI_AGENT_USER_PROMPT = "aiAgentUserPrompt";

    // Output Parameters
    private static final String OUTPUT_AI_AGENT_OUTPUT = "aiAgentOutput";

    // Default values
    private static final String DEFAULT_PROVIDER = "langflow";

    /**
     * Single backend used for every activation; the provider parameter does not select a service
     * here, it is only copied into the request.
     */
    private final AIAgentService agentService;

    public AIAgentTaskHandler(AIAgentService agentService) {
        this.agentService = agentService;
    }

    @Override
    public Optional<WorkItemTransition> activateWorkItemHandler(
            KogitoWorkItemManager manager,
            KogitoWorkItemHandler handler,
            KogitoWorkItem workItem,
            WorkItemTransition transition) {

        logger.debug("Executing AI Agent Task work item: {}", workItem.getStringId());

        try {
            // Extract parameters
            String provider = getParameter(workItem, PARAM_AI_AGENT_PROVIDER, DEFAULT_PROVIDER);
            // A missing agent id or prompt throws AIAgentException before any placeholder work or
            // remote call, and it surfaces as the RuntimeException below.
            String agentId = getRequiredParameter(workItem, PARAM_AI_AGENT_ID);
            String userPrompt = getRequiredParameter(workItem, PARAM_AI_AGENT_USER_PROMPT);

            // Get all additional parameters for variable replacement
            Map<String, Object> variableParameters = getVariableParameters(workItem.getParameters());

            // Replace variables in user prompt
            String processedPrompt = replaceVariablesInPrompt(userPrompt, variableParameters);

            logger.info("Executing AI Agent Task - Provider: {}, AgentId: {}", provider, agentId);

            // Build execution request
            AgentExecutionRequest request = AgentExecutionRequest.builder()
                    .provider(provider)
                    .agentId(agentId)
                    .userPrompt(processedPrompt)
                    .build();

            // Execute agent
            AgentExecutionResponse response = agentService.executeAgent(request);

            logger.info("AI Agent Task completed successfully - SessionId: {}", response.getSessionId());

            // Prepare results
            Map<String, Object> results = new HashMap<>();
            // Only the reply text reaches the process; the session id and raw response are not put
            // into the results.
            results.put(OUTPUT_AI_AGENT_OUTPUT, response.getOutputText());

            // Complete the work item
            return Optional.of(handler.completeTransition(workItem.getPhaseStatus(), results));

        } catch (AIAgentException e) {
            logger.error("AI Agent Task execution failed", e);
            // Rethrown unchecked with the original exception as cause, so the work item is left
            // uncompleted.
            throw new RuntimeException("AI Agent Task execution failed: " + e.getMessage(), e);
        } catch (Exception e) {
            logger.error("Unexpected error executing AI Agent Task", e);
            // Catches anything else, such as runtime errors from the service or the builder, and
            // wraps it the same way.
            throw new RuntimeException("Unexpected error executing AI Agent Task: " + e.getMessage(), e);
        }
    }

    @Override
    public Optional<WorkItemTransition> abortWorkItemHandler(
            KogitoWorkItemManager manager,
            KogitoWorkItemHandler handler,
            KogitoWorkItem workItem,
            WorkItemTransition transition) {
        logger.info("Aborting AI Agent Task work item: {}", workItem.getStringId());
        // Builds the abort transition through the inherited lifecycle, passing the current phase
        // status and results unchanged.
        return Optional.of(workItemLifeCycle.newTransition("abort", workItem.getPhaseStatus(), workItem.getResults()));
    }

    @Override
    public String getName() {
        return AI_AGENT_TASK_NAME;
    }

    /**
     * Gets a parameter value from the work item, with a default value if not found.
     */
    private String getParameter(KogitoWorkItem workItem, String paramName, String defaultValue) {
        // Only a null value falls back to the default; an empty string is kept, so a provider of
        // "" is passed on as is, and non-string values become text through toString.
        Object value = workItem.getParameter(paramName);
        if (value == null) {
            return defaultValue;
        }
        return value.toString();
    }

    /**
     * Gets a required parameter value from the work item.
     */
    private String getRequiredParameter(KogitoWorkItem workItem, String paramName) {
        Object value = workItem.getParameter(paramName);
        if (value == null) {
            // Null counts as missing, but an empty string passes, so an empty prompt reaches the
            // service unchanged.
            throw new AIAgentException("Required parameter '" + paramName + "' is missing");
        }
        return value.toString();
    }

    /**
     * Extracts parameters that can be used for variable replacement in the user prompt.
     * Excludes system parameters and the configuration parameters themselves.
     */
    private Map<String, Object> getVariableParameters(Map<String, Object> parameters) {
        // Define parameters to exclude from variable mapping
        List<String> parametersToExclude = List.of(
                "UNIQUE_TASK_ID",
                PARAM_AI_AGENT_PROVIDER,
                PARAM_AI_AGENT_ID,
                PARAM_AI_AGENT_USER_PROMPT,
                OUTPUT_AI_AGENT_OUTPUT,
                "TaskName",
                "NodeName");

        // Null keys and values are filtered first because Collectors.toMap throws
        // NullPointerException on a null value; excluded names such as aiAgentId can therefore
        // never fill a placeholder, and keys from a map are already unique, so the merge function
        // only satisfies toMap's signature.
        return parameters.entrySet()
                .stream()
                .filter(entry -> entry.getKey() != null && entry.getValue() != null)
                .filter(entry -> !parametersToExclude.contains(entry.getKey()))
                .collect(Collectors.toMap(
                        Map.Entry::getKey,
                        Map.Entry::getValue,
                        (v1, v2) -> v1));
    }

    /**
     * Replaces placeholder variables in the user prompt with provided parameter values.
     * Variables are in the format {{variable-name}} or {{variable.name}}.
     *
     * @param prompt    The user prompt containing variables
     * @param variables Map of variable names and their values
     * @return The prompt with all matching variables replaced
     */
    private String replaceVariablesInPrompt(String prompt, Map<String, Object> variables) {
        // A null or empty prompt is returned as is, with no pattern work.
        if (prompt == null || prompt.isEmpty()) {
            return prompt;
        }

        String processedPrompt = prompt;
        // Accepts letters, digits, underscore, dot and hyphen with optional spaces inside the
        // braces, so "{{ order.id }}" yields order.id, while "{{first name}}" has an inner space
        // and is not matched.
        Pattern pattern = Pattern.compile("\\{\\{\\s*([\\w.-]+)\\s*\\}\\}");
        Matcher matcher = pattern.matcher(prompt);

        // Matching runs over the original prompt while replacements go into processedPrompt, so
        // inserted values are never scanned for further placeholders.
        while (matcher.find()) {
            String variableName = matcher.group(1);
            if (variables.containsKey(variableName)) {
                Object value = variables.get(variableName);
                String stringValue = value != null ? value.toString() : "";
                // Escape special regex characters in the variable name for matching
                String regex = "\\{\\{\\s*" + Pattern.quote(variableName) + "\\s*\\}\\}";
                // Escape special replacement characters ($ and \) in the value
                String quotedValue = Matcher.quoteReplacement(stringValue);
                // replaceAll swaps every occurrence of that name, spacing variants included: with
                // name=Ann, "Hi {{name}} and {{ name }}" becomes "Hi Ann and Ann", and the second
                // find of the same name changes nothing more.
                processedPrompt = processedPrompt.replaceAll(regex, quotedValue);
                logger.debug("Replaced variable '{}' with value: {}", variableName, stringValue);
            } else {
                // Also reached for excluded names like aiAgentId, since they were left out of the
                // variable map.
                logger.warn("Variable '{}' found in prompt but no matching parameter provided. " +
                        "Placeholder will remain unchanged.", variableName);
            }
        }

        return processedPrompt;
    }

}
