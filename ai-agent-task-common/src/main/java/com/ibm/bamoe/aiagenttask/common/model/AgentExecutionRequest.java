/*
 * Immutable value describing one agent call: the provider, the agent id and the prompt after
 * placeholder replacement. Instances come only from the nested Builder; any field not set on the
 * builder stays null, and build reads the builder's current values, so one builder can produce
 * several requests.
 */
package com.ibm.bamoe.aiagenttask.common.model;

public class AgentExecutionRequest {

    private final String provider;
    private final String agentId;
    private final String userPrompt;

    private AgentExecutionRequest(Builder builder) {
        this.provider = builder.provider;
        this.agentId = builder.agentId;
        this.userPrompt = builder.userPrompt;
    }

    public String getProvider() {
        return provider;
    }

    public String getAgentId() {
        return agentId;
    }

    public String getUserPrompt() {
        return userPrompt;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String provider;
        private String agentId;
        private String userPrompt;

        public Builder provider(String provider) {
            this.provider = provider;
            return this;
        }

        public Builder agentId(String agentId) {
            this.agentId = agentId;
            return this;
        }

        public Builder userPrompt(String userPrompt) {
            this.userPrompt = userPrompt;
            return this;
        }

        public AgentExecutionRequest build() {
            return new AgentExecutionRequest(this);
        }
    }
}
