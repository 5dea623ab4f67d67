/*
 * Gives Kogito one work item handler, a GenAIWorkItemHandler backed by QuarkusAIProviderService,
 * so process tasks can reach the configured AI providers.
 */
package com.ibm.bamoe.genaitask.quarkus.runtime.impl;

import com.ibm.bamoe.genaitask.common.handler.GenAIWorkItemHandler;

import java.util.List;

import org.kie.kogito.internal.process.workitem.KogitoWorkItemHandler;
import org.kie.kogito.internal.process.workitem.KogitoWorkItemHandlerFactory;

public class GenAIKogitoWorkItemHandlerFactory implements KogitoWorkItemHandlerFactory {

    @Override
    public List<KogitoWorkItemHandler> provide() {
        // The provider service has no fields, so a fresh instance per call is enough.
        return List.of(new GenAIWorkItemHandler(new QuarkusAIProviderService()));
    }
}
