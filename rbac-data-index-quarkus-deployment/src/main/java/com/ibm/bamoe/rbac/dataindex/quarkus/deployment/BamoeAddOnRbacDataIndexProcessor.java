/*
 * Build-time Quarkus processor for the RBAC data index add-on, which hands the processes
 * capability to its parent as the one it requires.
 */
package com.ibm.bamoe.rbac.dataindex.quarkus.deployment;

import com.ibm.bamoe.rbac.dataindex.config.DataIndexRbacConfigKeys;

import io.quarkus.deployment.annotations.BuildStep;
import io.quarkus.deployment.builditem.FeatureBuildItem;

import org.kie.kogito.quarkus.addons.common.deployment.KogitoCapability;
import org.kie.kogito.quarkus.addons.common.deployment.RequireCapabilityKogitoAddOnProcessor;

class BamoeAddOnRbacDataIndexProcessor extends RequireCapabilityKogitoAddOnProcessor {

    BamoeAddOnRbacDataIndexProcessor() {
        super(KogitoCapability.PROCESSES);
    }

    /**
     * Quarkus runs this build step and lists the returned name among the application's installed
     * features.
     */
    @BuildStep
    FeatureBuildItem feature() {
        return new FeatureBuildItem(DataIndexRbacConfigKeys.DATA_INDEX_RBAC_FEATURE_NAME);
    }
}
