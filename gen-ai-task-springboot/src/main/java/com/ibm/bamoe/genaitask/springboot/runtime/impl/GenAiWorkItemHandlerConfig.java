package com.ibm.bamoe.genaitask.springboot.runtime.impl;

import com.ibm.bamoe.genaitask.common.handler.GenAIWorkItemHandler;

import java.util.Collection;
import java.util.List;
import java.util.NoSuchElementException;

import org.kie.kogito.internal.process.workitem.KogitoWorkItemHandler;
import org.kie.kogito.process.WorkItemHandlerConfig;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Registers a single handler; the name it serves is GenAIWorkItemHandler.GEN_AI_TASK_NAME.
 */
@Component
public class GenAiWorkItemHandlerConfig implements WorkItemHandlerConfig {

    private final SpringBootAIProviderService springBootAIProviderService;

    @Autowired
    public GenAiWorkItemHandlerConfig(SpringBootAIProviderService springBootAIProviderService) {
        this.springBootAIProviderService = springBootAIProviderService;
    }

    /**
     * Builds a fresh handler on each lookup; any other name throws NoSuchElementException, which the
     * process engine's merged handler config treats as "not handled here" and asks the next config.
     */
    @Override
    public KogitoWorkItemHandler forName(String name) {
        if (GenAIWorkItemHandler.GEN_AI_TASK_NAME.equals(name)) {
            return new GenAIWorkItemHandler(springBootAIProviderService);
        }
        throw new NoSuchElementException(name);
    }

    @Override
    public Collection<String> names() {
        return List.of(GenAIWorkItemHandler.GEN_AI_TASK_NAME);
    }
}
