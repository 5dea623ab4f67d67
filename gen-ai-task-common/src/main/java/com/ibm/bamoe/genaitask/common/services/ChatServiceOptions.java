/*
 * Holds the settings for the chat services, built only through Builder. Each field stays null
 * unless its builder setter is called. Each getter then falls back to the matching static default.
 * For example, builder().maxTokens(500).build() reports 500 tokens, temperature 1.0 and a
 * 120-second timeout. The defaults are read when a getter runs, so changing a static default also
 * changes any built options that left that field unset.
 */
package com.ibm.bamoe.genaitask.common.services;

import java.time.Duration;
import java.util.Optional;

public class ChatServiceOptions {

    public static Duration DEFAULT_TIMEOUT_IN_SECONDS = Duration.ofSeconds(120);
    public static int DEFAULT_MAX_TOKENS = 10000;
    public static double DEFAULT_TEMPERATURE = 1.0;
    public static boolean DEFAULT_LOG_REQUESTS = false;
    public static boolean DEFAULT_LOG_RESPONSES = false;

    /**
     * A null field means unset; the getters, not the constructor, supply the defaults.
     */
    private final Double temperature;
    private final Duration timeout;
    private final Integer maxTokens;
    private final Boolean logRequests;
    private final Boolean logResponses;

    private ChatServiceOptions(Builder builder) {

        this.temperature = builder.temperature;
        this.timeout = builder.timeout;
        this.maxTokens = builder.maxTokens;
        this.logRequests = builder.logRequests;
        this.logResponses = builder.logResponses;
    }

    public static Builder builder() {

        return new Builder();
    }

    /**
     * Returns the stored temperature, or DEFAULT_TEMPERATURE when none was set.
     */
    public Double getTemperature() {

        return Optional.ofNullable(this.temperature)
                .orElse(DEFAULT_TEMPERATURE);
    }

    public Duration getTimeout() {

        return Optional.ofNullable(this.timeout)
                .orElse(DEFAULT_TIMEOUT_IN_SECONDS);
    }

    public Integer getMaxTokens() {

        return Optional.ofNullable(this.maxTokens)
                .orElse(DEFAULT_MAX_TOKENS);
    }

    public Boolean shouldLogRequests() {

        return Optional.ofNullable(this.logRequests)
                .orElse(DEFAULT_LOG_REQUESTS);
    }

    public Boolean shouldLogResponses() {

        return Optional.ofNullable(this.logResponses)
                .orElse(DEFAULT_LOG_RESPONSES);
    }

    /**
     * The private constructor means builders come only from builder(). The setters take
     * primitives, so those values are never null, but timeout(null) is accepted and falls back to
     * the default.
     */
    public static final class Builder {

        private Double temperature;
        private Duration timeout;
        private Integer maxTokens;
        private Boolean logRequests;
        private Boolean logResponses;

        private Builder() {
        }

        public Builder temperature(double temperature) {

            this.temperature = temperature;
            return this;
        }

        public Builder timeout(Duration timeout) {

            this.timeout = timeout;
            return this;
        }

        public Builder maxTokens(int maxTokens) {

            this.maxTokens = maxTokens;
            return this;
        }

        public Builder logRequests(boolean shouldLogRequests) {

            this.logRequests = shouldLogRequests;
            return this;
        }

        public Builder logResponses(boolean shouldLogResponses) {

            this.logResponses = shouldLogResponses;
            return this;
        }

        /**
         * Copies the builder's current values, so later setter calls on the same builder do not
         * change options already built.
         */
        public ChatServiceOptions build() {

            return new ChatServiceOptions(this);
        }
    }
}
