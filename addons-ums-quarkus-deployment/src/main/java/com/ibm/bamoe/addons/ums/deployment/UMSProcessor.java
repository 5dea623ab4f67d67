package com.ibm.bamoe.addons.ums.deployment;

import io.quarkus.deployment.annotations.BuildStep;
import io.quarkus.deployment.builditem.FeatureBuildItem;

/**
 * BuildStep methods run during the Quarkus build, not at runtime.
 */
public class UMSProcessor {

    // Feature name of this extension
    private static final String FEATURE_NAME = "bamoe-addons-ums";

    // Registers this extension as a Quarkus feature
    @BuildStep
    FeatureBuildItem feature() {
        // Quarkus logs this name among installed features at startup.
        return new FeatureBuildItem(FEATURE_NAME);
    }

}
