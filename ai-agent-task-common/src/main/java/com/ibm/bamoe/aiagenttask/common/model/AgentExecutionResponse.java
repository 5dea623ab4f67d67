/*
 * Immutable result of one agent call, built through its nested Builder: the session id reported by
 * the backend, the extracted reply text and the whole unparsed response body. Unset builder fields
 * stay null; LangflowAgentService may leave the session id null but only builds a response once it
 * has reply text.
 */
package com.ibm.bamoe.aiagenttask.common.model;

public class AgentExecutionResponse {

    private final String sessionId;
    private final String outputText;
    /**
     * Holds the body exactly as received, for readers who need fields beyond the session id and
     * text; the task handler does not read it.
     */
    private final String rawResponse;

    private AgentExecutionResponse(Builder builder) {
        this.sessionId = builder.sessionId;
        this.outputText = builder.outputText;
        this.rawResponse = builder.rawResponse;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getOutputText() {
        return outputText;
    }

    public String getRawResponse() {
        return rawResponse;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String sessionId;
        private String outputText;
        private String rawResponse;

        public Builder sessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder outputText(String outputText) {
            this.outputText = outputText;
            return this;
        }

        public Builder rawResponse(String rawResponse) {
            this.rawResponse = rawResponse;
            return this;
        }

        public AgentExecutionResponse build() {
            return new AgentExecutionResponse(this);
        }
    }
}
