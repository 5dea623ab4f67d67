/*
 * Quarkus build-time steps that announce this extension as a feature and bind its runtime
 * configuration interface to a property prefix.
 */
package com.ibm.bamoe.aiagenttask.quarkus.deployment;

import com.ibm.bamoe.aiagenttask.quarkus.runtime.config.AIAgentTaskRuntimeConfig;

import io.quarkus.deployment.annotations.BuildProducer;
import io.quarkus.deployment.annotations.BuildStep;
import io.quarkus.deployment.builditem.ConfigMappingBuildItem;
import io.quarkus.deployment.builditem.FeatureBuildItem;

public class AIAgentTaskProcessor {

    private static final String FEATURE = "bamoe-ai-agent-task-work-item-handler";

    @BuildStep
    FeatureBuildItem feature() {
        // The name is listed among installed features when the application starts.
        return new FeatureBuildItem(FEATURE);
    }

    @BuildStep
    void registerConfigMapping(BuildProducer<ConfigMappingBuildItem> configMappings) {
        // Only keys under this prefix populate AIAgentTaskRuntimeConfig.
        configMappings.produce(new ConfigMappingBuildItem(AIAgentTaskRuntimeConfig.class,
                "bamoe.workflow.ai-agent-task"));
    }
}
