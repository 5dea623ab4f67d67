package com.ibm.bamoe.aiagenttask.springboot.impl;

import com.ibm.bamoe.aiagenttask.common.handler.AIAgentTaskHandler;

import java.util.Collection;
import java.util.List;
import java.util.NoSuchElementException;

import org.kie.kogito.internal.process.workitem.KogitoWorkItemHandler;
import org.kie.kogito.process.WorkItemHandlerConfig;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring Boot implementation of WorkItemHandlerConfig for AI Agent Task handler.
 * This class provides the AI Agent Task handler to the Kogito Spring Boot runtime.
 */
@Component
public class AIAgentWorkItemHandlerConfig implements WorkItemHandlerConfig {

    private final SpringBootAIAgentService agentService;

    @Autowired
    public AIAgentWorkItemHandlerConfig(SpringBootAIAgentService agentService) {
        this.agentService = agentService;
    }

    /**
     * Only the exact name "AI Agent Task" yields a handler; any other name throws
     * NoSuchElementException, which the process engine's merged handler config treats as "not
     * handled here" and asks the next config. Each call builds a new handler sharing the one
     * injected service.
     */
    @Override
    public KogitoWorkItemHandler forName(final String name) {
        if (AIAgentTaskHandler.AI_AGENT_TASK_NAME.equals(name)) {
            return new AIAgentTaskHandler(agentService);
        }
        throw new NoSuchElementException(name);
    }

    @Override
    public Collection<String> names() {
        return List.of(AIAgentTaskHandler.AI_AGENT_TASK_NAME);
    }
}
