/*
 * Public static factory that creates the package-private RBAC processor and hands it back typed
 * only as Object.
 */
package com.ibm.bamoe.rbac.quarkus.deployment;

public final class BamoeAddOnRbacProcessor$$accessor {

    private BamoeAddOnRbacProcessor$$accessor() {
    }


    public static Object construct() {
        return new com.ibm.bamoe.rbac.quarkus.deployment.BamoeAddOnRbacProcessor();
    }

}
