/*
 * Holds the settings Spring Boot binds from properties under the bamoe.workflow.gen-ai-task
 * prefix: an optional system message shared by every chat request, and an optional Provider block
 * with one nested section each for openai, watsonx and ollama. Binding goes through the public
 * setters, and any level with no properties set stays null, so readers must null-check provider
 * and each backend before use. The three backend classes inherit their timeout, temperature, token
 * and logging settings from CommonOptions. Values left unset there stay null, so a consumer can
 * fall back to its own defaults.
 */
package com.ibm.bamoe.genaitask.springboot.runtime.config;

import jakarta.annotation.Nullable;

import java.time.Duration;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.ConfigurationPropertiesScan;

@ConfigurationProperties(prefix = "bamoe.workflow.gen-ai-task")
@ConfigurationPropertiesScan
public class GenAITaskConfig {

  /**
   * Null when no provider properties are set; SpringBootAIProviderService then rejects every
   * request.
   */
  @Nullable
  Provider provider;

  /**
   * Sent unchanged as the system message with every chat request, including when it is null.
   */
  @Nullable
  String systemMessage;

  public static class Provider {
    @Nullable
    OpenAI openai;

    @Nullable
    Watsonx watsonx;

    @Nullable
    Ollama ollama;

    public void setOpenai(@Nullable OpenAI openai) {
      this.openai = openai;
    }

    public void setWatsonx(@Nullable Watsonx watsonx) {
      this.watsonx = watsonx;
    }

    public void setOllama(@Nullable Ollama ollama) {
      this.ollama = ollama;
    }

    /**
     * Boxed types let an absent property stay null, which is told apart from an explicit false or
     * 0.
     */
    public static class CommonOptions {
      @Nullable
      Boolean logRequests;

      @Nullable
      Boolean logResponses;

      /**
       * Spring Boot's Duration conversion accepts values such as 30s, and reads a bare number as
       * milliseconds.
       */
      @Nullable
      Duration timeout;

      @Nullable
      Double temperature;

      /**
       * Acts as a ceiling: a per-call token limit can lower it but never raise it.
       */
      @Nullable
      Integer outputMaxTokens;

      public void setLogRequests(@Nullable Boolean logRequests) {
        this.logRequests = logRequests;
      }

      public void setLogResponses(@Nullable Boolean logResponses) {
        this.logResponses = logResponses;
      }

      public void setTimeout(@Nullable Duration timeout) {
        this.timeout = timeout;
      }

      public void setTemperature(@Nullable Double temperature) {
        this.temperature = temperature;
      }

      public void setOutputMaxTokens(@Nullable Integer outputMaxTokens) {
        this.outputMaxTokens = outputMaxTokens;
      }

      @Nullable
      public Boolean getLogRequests() {
        return logRequests;
      }

      @Nullable
      public Boolean getLogResponses() {
        return logResponses;
      }

      @Nullable
      public Duration getTimeout() {
        return timeout;
      }

      @Nullable
      public Double getTemperature() {
        return temperature;
      }

      @Nullable
      public Integer getOutputMaxTokens() {
        return outputMaxTokens;
      }
    }

    public static class OpenAI extends CommonOptions {
      String baseUrl;

      String apiKey;

      /**
       * The only optional field in this section; the base URL and API key carry no such marker.
       */
      @Nullable
      String organizationId;

      public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
      }

      public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
      }

      public void setOrganizationId(@Nullable String organizationId) {
        this.organizationId = organizationId;
      }

      public String getBaseUrl() {
        return baseUrl;
      }

      public String getApiKey() {
        return apiKey;
      }

      @Nullable
      public String getOrganizationId() {
        return organizationId;
      }
    }

    @Nullable
    public OpenAI getOpenai() {
      return openai;
    }

    public static class Watsonx extends CommonOptions {
      String baseUrl;

      String apiKey;

      /**
       * Sent to the Watsonx chat service together with the base URL and API key.
       */
      String projectId;

      public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
      }

      public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
      }

      public void setProjectId(String projectId) {
        this.projectId = projectId;
      }

      public String getBaseUrl() {
        return baseUrl;
      }

      public String getApiKey() {
        return apiKey;
      }

      public String getProjectId() {
        return projectId;
      }
    }

    @Nullable
    public Watsonx getWatsonx() {
      return watsonx;
    }

    /**
     * Only a base URL is configured here, so the Ollama chat service is built without any key.
     */
    public static class Ollama extends CommonOptions {
      String baseUrl;

      public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
      }

      public String getBaseUrl() {
        return baseUrl;
      }
    }

    @Nullable
    public Ollama getOllama() {
      return ollama;
    }
  }

  public void setProvider(@Nullable Provider provider) {
    this.provider = provider;
  }

  public void setSystemMessage(@Nullable String systemMessage) {
    this.systemMessage = systemMessage;
  }

  @Nullable
  public Provider getProvider() {
    return provider;
  }

  @Nullable
  public String getSystemMessage() {
    return systemMessage;
  }
}
