/*
 * Builds UMSConfig objects for tests. nonContainerized sets the fields that a file-based export
 * reads; containerized starts from that and switches to the HTTP path with a bearer token and
 * retry settings. Each call returns a new object, so a test may change its copy freely.
 */
package com.ibm.bamoe.addons.ums;

import com.ibm.bamoe.addons.ums.config.UMSConfig;

import java.nio.file.Path;

/**
 * Enabled configurations for the tests, with the defaults of the Spring Boot auto-configuration.
 */
public final class TestConfigs {

    private TestConfigs() {
    }

    public static UMSConfig nonContainerized(Path swidDirectory) {
        UMSConfig config = new UMSConfig();
        config.setEnabled(true);
        config.setEnvironment(UMSConfig.DeploymentEnvironment.NON_CONTAINERIZED);
        // The version carries a build suffix, and the HTTP exporter test expects its payload
        // version without it.
        config.setProductVersion("9.3.0-build42");
        config.setLicenseType("Production");
        config.setComponentId(UMSConfig.PAMOE_COMPONENT_ID);
        config.setComponentName(UMSConfig.DEFAULT_COMPONENT_NAME);
        config.setMappingId("BAMOE_NODE_EXECUTION_COUNT");
        config.setSwidDirectory(swidDirectory.toString());
        config.setMetaFilename("BAMOE_PAMOE.ums.meta.json");
        config.setDataFilename("BAMOE_PAMOE.ums.data.json");
        // The rotation tests rely on these limits: rotation happens above this size, and at most
        // three numbered files are kept.
        config.setDataMaxSize(100000L);
        config.setDataMaxFiles(3);
        config.setApiTimeout(5000);
        return config;
    }

    public static UMSConfig containerized(String endpoint) {
        // The directory only fills the SWID field, since tests using this config export over HTTP.
        UMSConfig config = nonContainerized(Path.of("unused"));
        config.setEnvironment(UMSConfig.DeploymentEnvironment.CONTAINERIZED);
        config.setIsContainerized(1);
        config.setApiEndpoint(endpoint);
        config.setApiAuthType("bearer");
        config.setApiAuthToken("secret");
        config.setRetryMaxAttempts(3);
        // With a multiplier of 2, the exporter test checks waits of at least 50 and then 100
        // between attempts, capped at 1000.
        config.setRetryInitialDelay(50L);
        config.setRetryMaxDelay(1000L);
        config.setRetryMultiplier(2.0);
        return config;
    }
}
