/*
 * Tests the static detection helpers of UMSConfigInitializer, passing property lookups in as
 * functions so that no real system property is read. It covers parsing the environment override,
 * the "none" cloud provider and distro outside a cluster, and building the API endpoint from an
 * explicit URL or from a namespace and port.
 */
package com.ibm.bamoe.addons.ums.config;

import com.ibm.bamoe.addons.ums.config.UMSConfig.DeploymentEnvironment;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * Runs outside Kubernetes: no Kubernetes/OpenShift variables, no namespace from the environment.
 */
class UMSConfigInitializerTest {

    @BeforeAll
    static void outsideKubernetes() {
        // Skips every test in the class when run inside Kubernetes, where the detected namespace
        // or environment would change the expected results.
        assumeTrue(UMSConfigInitializer.detectNamespace() == null
                && UMSConfigInitializer.detectEnvironment(key -> null) == DeploymentEnvironment.NON_CONTAINERIZED);
    }

    @ParameterizedTest
    @CsvSource({ "containerized, CONTAINERIZED", "NON_CONTAINERIZED, NON_CONTAINERIZED",
            "non-containerized, NON_CONTAINERIZED", "cluster, NON_CONTAINERIZED" })
    void environmentOverrideOrAutoDetection(String override, DeploymentEnvironment expected) {
        // Map.of(...)::get serves as the property lookup, with only the environment key set. The
        // cases show that lowercase "containerized" and hyphenated "non-containerized" are
        // accepted, and that "cluster" falls back to auto-detection, which the assumption fixes at
        // NON_CONTAINERIZED.
        DeploymentEnvironment environment = UMSConfigInitializer.detectEnvironment(Map.of("bamoe.ums.environment", override)::get);

        assertThat(environment).isEqualTo(expected);
        // The cloud provider and distro are checked only for the non-containerized result.
        if (environment == DeploymentEnvironment.NON_CONTAINERIZED) {
            assertThat(UMSConfigInitializer.detectCloudProvider(environment)).isEqualTo("none");
            assertThat(UMSConfigInitializer.detectKubernetesDistro(environment)).isEqualTo("none");
        }
    }

    @ParameterizedTest
    @CsvSource({
            "http://localhost:9090/api/v1/event, ns1, , http://localhost:9090/api/v1/event",
            ", ns1, , https://ibm-usage-metering-instance.ns1.svc.cluster.local:8081/api/v1/event",
            "'', ns1, 9443, https://ibm-usage-metering-instance.ns1.svc.cluster.local:9443/api/v1/event",
            ", , , ''" })
    void apiEndpointFromPropertyOrNamespace(String endpoint, String namespace, String port, String expected) {
        // A HashMap, because empty CSV fields arrive as null and Map.of rejects null values.
        Map<String, String> properties = new HashMap<>();
        properties.put("bamoe.ums.api.endpoint", endpoint);
        properties.put("bamoe.ums.api.namespace", namespace);
        properties.put("bamoe.ums.api.port", port);

        // An explicit endpoint wins. An empty one counts as unset, and a namespace then gives the
        // in-cluster service URL on port 8081, or on the given port, e.g. ns1 with 9443. With
        // neither, the result is the empty string.
        assertThat(UMSConfigInitializer.buildApiEndpoint(properties::get)).isEqualTo(expected);
    }
}
