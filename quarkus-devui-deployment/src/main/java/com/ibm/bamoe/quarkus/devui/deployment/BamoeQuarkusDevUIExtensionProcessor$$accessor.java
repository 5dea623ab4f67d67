/*
 * Gives code outside this package a public static way to create the package-private build
 * processor.
 */
package com.ibm.bamoe.quarkus.devui.deployment;

public final class BamoeQuarkusDevUIExtensionProcessor$$accessor {
    private BamoeQuarkusDevUIExtensionProcessor$$accessor() {
    }

    public static Object construct() {
        return new com.ibm.bamoe.quarkus.devui.deployment.BamoeQuarkusDevUIExtensionProcessor();
    }
}
