/*
 * Quarkus build processor that hands the Kogito processes capability to its parent class and, in a
 * build step, emits a FeatureBuildItem carrying the RBAC feature name from the shared config keys.
 */
package com.ibm.bamoe.rbac.quarkus.deployment;

import com.ibm.bamoe.rbac.api.RbacConfigKeys;

import io.quarkus.deployment.annotations.BuildStep;
import io.quarkus.deployment.builditem.FeatureBuildItem;

import org.kie.kogito.quarkus.addons.common.deployment.KogitoCapability;
import org.kie.kogito.quarkus.addons.common.deployment.RequireCapabilityKogitoAddOnProcessor;

class BamoeAddOnRbacProcessor extends RequireCapabilityKogitoAddOnProcessor {

    BamoeAddOnRbacProcessor() {
        super(KogitoCapability.PROCESSES);
    }

    @BuildStep
    FeatureBuildItem feature() {
        return new FeatureBuildItem(RbacConfigKeys.RBAC_FEATURE_NAME);
    }
}
