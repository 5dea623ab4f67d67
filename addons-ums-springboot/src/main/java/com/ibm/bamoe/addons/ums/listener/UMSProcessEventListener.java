/*
 * Counts process node executions. Each time the engine reports that a node was left, the event is
 * routed to onNodeExecuted, which records one execution in the shared metrics service.
 */
package com.ibm.bamoe.addons.ums.listener;

import com.ibm.bamoe.addons.ums.UMSMetricsService;

import org.kie.api.event.process.ProcessNodeLeftEvent;
import org.kie.kogito.internal.process.event.DefaultKogitoProcessEventListener;

/**
 * Process event listener for UMS node execution tracking.
 */
public class UMSProcessEventListener extends DefaultKogitoProcessEventListener implements UMSEventListener {

    private final UMSMetricsService metricsService;

    public UMSProcessEventListener(UMSMetricsService metricsService) {
        this.metricsService = metricsService;
    }

    @Override
    public void afterNodeLeft(ProcessNodeLeftEvent event) {
        // The event's contents are ignored; only the fact that a node finished is recorded.
        onNodeExecuted();
    }

    @Override
    public void onNodeExecuted() {
        metricsService.recordNodeExecution();
    }
}
