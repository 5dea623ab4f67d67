/*
 * Gives code outside this package a static way to create the package-private processor.
 */
package com.ibm.bamoe.rbac.dataindex.quarkus.deployment;

public final class BamoeAddOnRbacDataIndexProcessor$$accessor {
    private BamoeAddOnRbacDataIndexProcessor$$accessor() {
    }

    public static Object construct() {
        return new BamoeAddOnRbacDataIndexProcessor();
    }

}
