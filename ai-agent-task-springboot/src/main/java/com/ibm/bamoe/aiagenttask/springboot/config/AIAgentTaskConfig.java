/*
 * Binds the properties under bamoe.workflow.ai-agent-task into a nested tree: a provider section
 * holding an optional langflow section, which carries the base URL, the API key and the
 * request/response logging flags it inherits from the shared options class. Spring fills each
 * level through its setters, and any level stays null when its properties are absent, so readers
 * must null-check each step down.
 */
package com.ibm.bamoe.aiagenttask.springboot.config;

import jakarta.annotation.Nullable;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.ConfigurationPropertiesScan;

@ConfigurationProperties(prefix = "bamoe.workflow.ai-agent-task")
@ConfigurationPropertiesScan
public class AIAgentTaskConfig {

    @Nullable
    private Provider provider;

    @Nullable
    public Provider getProvider() {
        return provider;
    }

    public void setProvider(@Nullable Provider provider) {
        this.provider = provider;
    }

    public static class Provider {

        @Nullable
        private Langflow langflow;

        @Nullable
        public Langflow getLangflow() {
            return langflow;
        }

        public void setLangflow(@Nullable Langflow langflow) {
            this.langflow = langflow;
        }

        public static class CommonOptions {

            /**
             * Boxed Boolean, so an unset flag stays null and can be told apart from an explicit
             * false.
             */
            @Nullable
            private Boolean logRequests;

            @Nullable
            private Boolean logResponses;

            @Nullable
            public Boolean getLogRequests() {
                return logRequests;
            }

            public void setLogRequests(@Nullable Boolean logRequests) {
                this.logRequests = logRequests;
            }

            @Nullable
            public Boolean getLogResponses() {
                return logResponses;
            }

            public void setLogResponses(@Nullable Boolean logResponses) {
                this.logResponses = logResponses;
            }
        }

        /**
         * Spring binds through the inherited setters, so the logging flags sit beside base-url and
         * api-key under the same langflow prefix.
         */
        public static class Langflow extends CommonOptions {

            /**
             * Not marked nullable, yet it stays null when no base-url property is given, so
             * callers check for null or empty.
             */
            private String baseUrl;
            private String apiKey;

            public String getBaseUrl() {
                return baseUrl;
            }

            public void setBaseUrl(String baseUrl) {
                this.baseUrl = baseUrl;
            }

            public String getApiKey() {
                return apiKey;
            }

            public void setApiKey(String apiKey) {
                this.apiKey = apiKey;
            }
        }
    }

}
