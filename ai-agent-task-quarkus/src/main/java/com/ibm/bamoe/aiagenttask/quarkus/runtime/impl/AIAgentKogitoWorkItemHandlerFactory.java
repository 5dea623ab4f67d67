package com.ibm.bamoe.aiagenttask.quarkus.runtime.impl;

import com.ibm.bamoe.aiagenttask.common.handler.AIAgentTaskHandler;

import java.util.List;

import org.kie.kogito.internal.process.workitem.KogitoWorkItemHandler;
import org.kie.kogito.internal.process.workitem.KogitoWorkItemHandlerFactory;

/**
 * Quarkus-specific HandlerFactory for AI Agent Task Handler.
 * This factory provides the AIAgentTaskHandler to the Kogito workflow engine
 * during Quarkus initialization.
 */
public class AIAgentKogitoWorkItemHandlerFactory implements KogitoWorkItemHandlerFactory {

    /**
     * Each handler gets its own QuarkusAIAgentService, which reads configuration lazily when a
     * task executes.
     */
    @Override
    public List<KogitoWorkItemHandler> provide() {
        // The returned list is immutable and holds one handler, created again on each provide()
        // call.
        return List.of(
                new AIAgentTaskHandler(new QuarkusAIAgentService()));
    }
}
