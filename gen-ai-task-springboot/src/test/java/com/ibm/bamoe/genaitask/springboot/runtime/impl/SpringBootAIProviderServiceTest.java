/*
 * Spring Boot counterpart of the Quarkus service checks: option building from an Ollama provider
 * block, and the errors for missing or unknown providers. Config here is plain objects set
 * directly, with no config source.
 */
package com.ibm.bamoe.genaitask.springboot.runtime.impl;

import com.ibm.bamoe.genaitask.common.services.ChatServiceOptions;
import com.ibm.bamoe.genaitask.springboot.runtime.config.GenAITaskConfig;
import com.ibm.bamoe.genaitask.springboot.runtime.config.GenAITaskConfig.Provider;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class SpringBootAIProviderServiceTest {

    /**
     * Traced rows: no cap and no request give 10000 and 1.0; cap 2048 takes request 500 but holds
     * 4000 down to 2048; no cap lets request 800 through with its temperature 0.2; unlike the
     * Quarkus service, a cap of 0 is kept and request 800 yields 0.
     */
    @ParameterizedTest
    @CsvSource({
            // config cap, request, config temperature, request temperature -> max tokens, temperature
            ",,,,10000,1.0",
            "2048,500,0.5,,500,0.5",
            "2048,4000,0.5,0.9,2048,0.9",
            ",800,,0.2,800,0.2",
            "0,800,,,0,1.0"})
    void requestLowersTheConfiguredCapAndOverridesTemperature(Integer cap, Integer request, Double configTemperature,
            Double requestTemperature, int maxTokens, double temperature) {
        Provider.Ollama config = new Provider.Ollama();
        config.setOutputMaxTokens(cap);
        config.setTemperature(configTemperature);

        ChatServiceOptions options = new SpringBootAIProviderService(new GenAITaskConfig())
                .buildOptions(config, requestTemperature, request);

        assertEquals(maxTokens, options.getMaxTokens());
        assertEquals(temperature, options.getTemperature());
    }

    @ParameterizedTest
    @CsvSource({
            "false,openai,Missing AI Provider configs!",
            "true,watsonx,Missing Watsonx configs!",
            "true,openai,Missing OpenAI configs!",
            "true,ollama,Missing Ollama configs!",
            "true,nope,Couldn't create ChatService instace for AI Provider: nope and model: m!"})
    void failsOnMissingConfigAndUnknownProvider(boolean withProviderBlock, String provider, String message) {
        GenAITaskConfig config = new GenAITaskConfig();
        if (withProviderBlock) {
            // An empty Provider: the provider block exists but none of its watsonx, openai or
            // ollama entries are set, so each of those reports its own missing block.
            config.setProvider(new Provider());
        }
        SpringBootAIProviderService service = new SpringBootAIProviderService(config);

        assertEquals(message, assertThrows(RuntimeException.class,
                () -> service.sendMessage(provider, "m", "hi", 1.0, 10)).getMessage());
    }
}
