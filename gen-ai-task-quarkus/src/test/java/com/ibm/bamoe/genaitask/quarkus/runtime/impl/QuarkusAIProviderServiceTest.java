/*
 * Checks how the Quarkus provider service turns provider config and per-request values into chat
 * options, and which errors it raises when provider config is incomplete. The second test builds a
 * SmallRyeConfig holding only the system message and optionally an ollama block, registers it for
 * the context class loader around the call, and releases it afterwards.
 */
package com.ibm.bamoe.genaitask.quarkus.runtime.impl;

import com.ibm.bamoe.genaitask.common.services.ChatServiceOptions;
import com.ibm.bamoe.genaitask.quarkus.runtime.config.GenAITaskConfig;

import io.smallrye.config.PropertiesConfigSource;
import io.smallrye.config.SmallRyeConfig;
import io.smallrye.config.SmallRyeConfigBuilder;

import java.time.Duration;
import java.util.Map;
import java.util.Optional;

import org.eclipse.microprofile.config.spi.ConfigProviderResolver;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class QuarkusAIProviderServiceTest {

    /**
     * Empty CSV cells become null. Traced rows: no cap and no request give the defaults 10000 and
     * 1.0; cap 2048 with request 500 gives 500, with request 4000 gives 2048; a cap of 0 counts as
     * unset, so request 800 stands; cap -1 with no request is passed on as -1. A request
     * temperature wins over the configured one.
     */
    @ParameterizedTest
    @CsvSource({
            // config cap, request, config temperature, request temperature -> max tokens, temperature
            ",,,,10000,1.0",
            "2048,500,0.5,,500,0.5",
            "2048,4000,0.5,0.9,2048,0.9",
            "0,800,,,800,1.0",
            "-1,,,,-1,1.0"})
    void requestLowersAPositiveCapAndOverridesTemperature(Integer cap, Integer request, Double configTemperature,
            Double requestTemperature, int maxTokens, double temperature) {
        // Stub options where only temperature and output cap vary per row; the other settings stay
        // empty.
        GenAITaskConfig.Provider.CommonOptions config = new GenAITaskConfig.Provider.CommonOptions() {
            public Optional<Boolean> logRequests() { return Optional.empty(); }
            public Optional<Boolean> logResponses() { return Optional.empty(); }
            public Optional<Duration> timeout() { return Optional.empty(); }
            public Optional<Double> temperature() { return Optional.ofNullable(configTemperature); }
            public Optional<Integer> outputMaxTokens() { return Optional.ofNullable(cap); }
        };

        ChatServiceOptions options = QuarkusAIProviderService.buildOptions(config, requestTemperature, request);

        assertEquals(maxTokens, options.getMaxTokens());
        assertEquals(temperature, options.getTemperature());
    }

    /**
     * Without any provider block every provider fails with the generic message; with only ollama
     * configured, watsonx and openai report their own missing block, and an unknown name fails
     * naming both provider and model.
     */
    @ParameterizedTest
    @CsvSource({
            "false,openai,Missing AI Provider configs!",
            "true,watsonx,Missing watsonx configs!",
            "true,openai,Missing OpenAI configs!",
            "true,nope,Couldn't create ChatService instace for AI Provider: nope and model: m!"})
    void failsOnMissingConfigAndUnknownProvider(boolean withOllamaBlock, String provider, String message) {
        Map<String, String> properties = withOllamaBlock
                ? Map.of("bamoe.workflow.gen-ai-task.system-message", "s",
                        "bamoe.workflow.gen-ai-task.provider.ollama.base-url", "http://localhost:1")
                : Map.of("bamoe.workflow.gen-ai-task.system-message", "s");
        SmallRyeConfig config = new SmallRyeConfigBuilder()
                .withSources(new PropertiesConfigSource(properties, "test", 500))
                .withMapping(GenAITaskConfig.class)
                .build();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        ConfigProviderResolver.instance().registerConfig(config, loader);
        try {
            assertEquals(message, assertThrows(RuntimeException.class,
                    () -> new QuarkusAIProviderService().sendMessage(provider, "m", "hi", 1.0, 10)).getMessage());
        } finally {
            // Released in finally so the registered config does not linger for later tests on this
            // loader.
            ConfigProviderResolver.instance().releaseConfig(config);
        }
    }
}
