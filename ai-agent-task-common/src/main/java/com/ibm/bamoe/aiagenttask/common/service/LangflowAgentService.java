/*
 * Calls a Langflow flow over HTTP: executeAgent builds a JSON chat request for the agent id, posts
 * it with the configured API key, requires status 200 and hands the body to parseResponse, which
 * pulls out the reply text and session id. The HTTP client and JSON mapper are created once per
 * instance and reused for every call. Any exception, whether from URI building, the network or
 * unexpected JSON, leaves as an AIAgentException, and those raised by this code itself pass
 * through without another wrapper.
 */
package com.ibm.bamoe.aiagenttask.common.service;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.bamoe.aiagenttask.common.exception.AIAgentException;
import com.ibm.bamoe.aiagenttask.common.model.AgentExecutionRequest;
import com.ibm.bamoe.aiagenttask.common.model.AgentExecutionResponse;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LangflowAgentService implements AIAgentService {

    private static final Logger logger = LoggerFactory.getLogger(LangflowAgentService.class);

    /**
     * %s takes the agent id, inserted without URL encoding; the query turns streaming off so one
     * complete body comes back.
     */
    private static final String LANGFLOW_RUN_ENDPOINT = "/api/v1/run/%s?stream=false";
    private static final String HEADER_API_KEY = "x-api-key";
    private static final String HEADER_CONTENT_TYPE = "Content-Type";
    private static final String CONTENT_TYPE_JSON = "application/json";

    private final HttpClient httpClient;
    private final ObjectMapper objectMapper;
    private final String baseUrl;
    private final String apiKey;
    /**
     * When set, the full request or response body, including prompt and reply text, is written at
     * info level.
     */
    private final boolean logRequests;
    private final boolean logResponses;

    public LangflowAgentService(String baseUrl, String apiKey, boolean logRequests, boolean logResponses) {
        this.baseUrl = baseUrl;
        this.apiKey = apiKey;
        this.logRequests = logRequests;
        this.logResponses = logResponses;
        // Pinned to HTTP/1.1; all other client settings keep their defaults.
        this.httpClient = HttpClient.newBuilder()
                .version(HttpClient.Version.HTTP_1_1)
                .build();
        this.objectMapper = new ObjectMapper();
    }

    @Override
    public AgentExecutionResponse executeAgent(AgentExecutionRequest request) {
        try {
            String endpoint = String.format(LANGFLOW_RUN_ENDPOINT, request.getAgentId());
            // Plain concatenation: a base B and agent abc give B/api/v1/run/abc?stream=false;
            // characters invalid in a URI make URI.create throw, which the generic catch wraps.
            URI uri = URI.create(baseUrl + endpoint);

            // Build request body
            Map<String, Object> requestBody = new HashMap<>();
            // The prompt goes in as the chat input and the reply is requested as chat output,
            // which parseResponse expects under messages.
            requestBody.put("input_value", request.getUserPrompt());
            requestBody.put("input_type", "chat");
            requestBody.put("output_type", "chat");

            String jsonBody = objectMapper.writeValueAsString(requestBody);

            if (logRequests) {
                logger.info("Langflow Request - URI: {}, Body: {}", uri, jsonBody);
            }

            HttpRequest httpRequest = HttpRequest.newBuilder()
                    .uri(uri)
                    .header(HEADER_API_KEY, apiKey)
                    .header(HEADER_CONTENT_TYPE, CONTENT_TYPE_JSON)
                    .POST(HttpRequest.BodyPublishers.ofString(jsonBody))
                    .build();

            // Blocks until the whole body is read as a string; network failures and interruption
            // reach the generic catch below.
            HttpResponse<String> httpResponse = httpClient.send(httpRequest, HttpResponse.BodyHandlers.ofString());

            if (logResponses) {
                logger.info("Langflow Response - Status: {}, Body: {}",
                        httpResponse.statusCode(), httpResponse.body());
            }

            // Only exactly 200 counts as success, so 201 or 204 also fail, with the body kept in
            // the message.
            if (httpResponse.statusCode() != 200) {
                throw new AIAgentException("Langflow API returned status " + httpResponse.statusCode() +
                        ": " + httpResponse.body());
            }

            return parseResponse(httpResponse.body());

        } catch (AIAgentException e) {
            // Passes the status error through, so it is not wrapped a second time by the generic
            // catch.
            throw e;
        } catch (Exception e) {
            logger.error("Error executing Langflow agent", e);
            throw new AIAgentException("Failed to execute Langflow agent: " + e.getMessage(), e);
        }
    }

    private AgentExecutionResponse parseResponse(String responseBody) {
        try {
            JsonNode root = objectMapper.readTree(responseBody);

            // Extract session_id
            String sessionId = root.has("session_id") ? root.get("session_id").asText() : null;

            // Extract output text
            String outputText = null;
            // Main path is outputs[0].outputs[0].messages[0].message; any missing level or empty
            // array leaves outputText null instead of throwing.
            if (root.has("outputs") && root.get("outputs").isArray() && root.get("outputs").size() > 0) {
                JsonNode firstOutput = root.get("outputs").get(0);
                if (firstOutput.has("outputs") && firstOutput.get("outputs").isArray() &&
                        firstOutput.get("outputs").size() > 0) {
                    JsonNode nestedOutput = firstOutput.get("outputs").get(0);
                    if (nestedOutput.has("messages") && nestedOutput.get("messages").isArray() &&
                            nestedOutput.get("messages").size() > 0) {
                        JsonNode message = nestedOutput.get("messages").get(0);
                        if (message.has("message")) {
                            outputText = message.get("message").asText();
                        }
                    }
                }
            }

            // Fallback when the nested path gave nothing: results as plain text, or the text field
            // of a results object.
            if (outputText == null && root.has("results")) {
                JsonNode results = root.get("results");
                if (results.isTextual()) {
                    outputText = results.asText();
                } else if (results.isObject() && results.has("text")) {
                    outputText = results.get("text").asText();
                }
            }

            // Neither path found text, so the call fails rather than returning an empty reply.
            if (outputText == null) {
                throw new AIAgentException("Could not extract output text from Langflow response");
            }

            return AgentExecutionResponse.builder()
                    .sessionId(sessionId)
                    .outputText(outputText)
                    .rawResponse(responseBody)
                    .build();

        } catch (AIAgentException e) {
            // Keeps the specific message, so the generic catch does not wrap it again.
            throw e;
        } catch (Exception e) {
            logger.error("Error parsing Langflow response", e);
            // Covers bodies that are not valid JSON, since readTree throws on them.
            throw new AIAgentException("Failed to parse Langflow response: " + e.getMessage(), e);
        }
    }

}
