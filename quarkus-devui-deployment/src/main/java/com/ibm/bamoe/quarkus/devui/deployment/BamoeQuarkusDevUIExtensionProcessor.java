/*
 * Declares the extension's feature name to the Quarkus build, which lists installed features at
 * startup.
 */
package com.ibm.bamoe.quarkus.devui.deployment;

import io.quarkus.deployment.annotations.BuildStep;
import io.quarkus.deployment.builditem.FeatureBuildItem;

class BamoeQuarkusDevUIExtensionProcessor {

    private static final String FEATURE = "bamoe-quarkus-devui";

    /**
     * Quarkus runs this step at build time and needs no inputs.
     */
    @BuildStep
    FeatureBuildItem feature() {
        return new FeatureBuildItem(FEATURE);
    }
}
