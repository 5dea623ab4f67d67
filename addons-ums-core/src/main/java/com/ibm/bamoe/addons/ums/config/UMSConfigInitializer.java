package com.ibm.bamoe.addons.ums.config;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Configuration initializer with environment detection logic.
 * 
 * Contains all logic for detecting deployment environment, cloud providers,
 * Kubernetes distributions, and building API endpoints.
 */
public class UMSConfigInitializer {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(UMSConfigInitializer.class);
    
    /**
     * Build API endpoint from configuration or auto-detected namespace.
     * 
     * @param getProperty Function to retrieve properties
     * @return API endpoint URL or empty string if cannot be determined
     */
    public static String buildApiEndpoint(Function<String, String> getProperty) {
        // Option 1: Explicit endpoint configured
        String explicitEndpoint = getProperty.apply("bamoe.ums.api.endpoint");
        // An empty value counts as unset. A non-empty one is returned as-is, without validation.
        if (explicitEndpoint != null && !explicitEndpoint.isEmpty()) {
            return explicitEndpoint;
        }
        
        // Option 2: Auto-detect from Kubernetes environment
        String serviceName = getPropertyOrDefault(getProperty, 
            "bamoe.ums.api.service.name", "ibm-usage-metering-instance");
        // detectNamespace() runs as an argument before the property lookup, so it reads the
        // environment and file even when the property is set.
        String namespace = getPropertyOrDefault(getProperty, 
            "bamoe.ums.api.namespace", detectNamespace());
        String port = getPropertyOrDefault(getProperty, 
            "bamoe.ums.api.port", "8081");
        String path = getPropertyOrDefault(getProperty, 
            "bamoe.ums.api.path", "/api/v1/event");
        
        // Build URL only if a namespace is known
        if (namespace != null && !namespace.isEmpty()) {
            String constructedUrl = String.format("https://%s.%s.svc.cluster.local:%s%s",
                serviceName, namespace, port, path);
            LOGGER.debug("Constructed UMS API endpoint: {}", constructedUrl);
            return constructedUrl;
        }
        
        // Cannot construct endpoint and none configured
        LOGGER.debug("UMS API endpoint not configured and namespace not detected");
        // Empty string, not null, signals that no endpoint is known; callers must test isEmpty().
        return "";
    }
    
    /**
     * Detect the current Kubernetes namespace.
     * 
     * Attempts multiple detection methods in order:
     * 1. NAMESPACE environment variable (explicit)
     * 2. Service account namespace file (in-cluster)
     * 3. OPENSHIFT_BUILD_NAMESPACE environment variable
     * 
     * @return Detected namespace or null if not in Kubernetes environment
     */
    public static String detectNamespace() {
        // Method 1: Explicit NAMESPACE environment variable
        String namespace = System.getenv("NAMESPACE");
        // First source wins; later sources are consulted only if this one is null or empty.
        if (namespace != null && !namespace.isEmpty()) {
            LOGGER.debug("Detected namespace from NAMESPACE env var: {}", namespace);
            return namespace;
        }
        
        // Method 2: Service account namespace file (in-cluster)
        try {
            // Standard in-pod mount point for the service account namespace.
            Path namespacePath = Paths.get("/var/run/secrets/kubernetes.io/serviceaccount/namespace");
            if (Files.exists(namespacePath)) {
                namespace = Files.readString(namespacePath).trim();
                if (!namespace.isEmpty()) {
                    LOGGER.debug("Detected namespace from service account: {}", namespace);
                    return namespace;
                }
            }
        } catch (Exception e) {
            // Any failure here, such as a permission error, falls through to the next source.
            LOGGER.debug("Could not read namespace from service account: {}", e.getMessage());
        }
        
        // Method 3: OpenShift build namespace
        namespace = System.getenv("OPENSHIFT_BUILD_NAMESPACE");
        if (namespace != null && !namespace.isEmpty()) {
            LOGGER.debug("Detected namespace from OPENSHIFT_BUILD_NAMESPACE: {}", namespace);
            return namespace;
        }
        
        LOGGER.debug("Could not detect Kubernetes namespace");
        // Returns null rather than empty; buildApiEndpoint accepts either.
        return null;
    }
    
    /**
     * Detect deployment environment (containerized vs non-containerized).
     * 
     * Checks for environment override first, then auto-detects based on
     * Kubernetes/OpenShift environment variables.
     * 
     * @param getProperty Function to retrieve properties
     * @return Detected deployment environment
     */
    public static UMSConfig.DeploymentEnvironment detectEnvironment(Function<String, String> getProperty) {
        // Check for explicit environment override
        String envOverride = getProperty.apply("bamoe.ums.environment");
        if (envOverride != null && !envOverride.isEmpty()) {
            try {
                // Case-insensitive, so "containerized" works, but the value must use the
                // underscore spelling, as in "non_containerized".
                return UMSConfig.DeploymentEnvironment.valueOf(envOverride.toUpperCase());
            } catch (IllegalArgumentException e) {
                // An invalid override is not fatal; detection continues as if it were unset.
                LOGGER.warn("Invalid environment value: {}, falling back to auto-detection", envOverride);
            }
        }
        
        // Auto-detect based on environment variables
        boolean isKubernetes = System.getenv("KUBERNETES_SERVICE_HOST") != null ||
                              System.getenv("KUBERNETES_SERVICE_PORT") != null;
        // Only presence matters; a variable set to an empty value still counts.
        boolean isOpenShift = System.getenv("OPENSHIFT_BUILD_NAME") != null ||
                             System.getenv("OPENSHIFT_BUILD_NAMESPACE") != null;
        
        if (isKubernetes || isOpenShift) {
            return UMSConfig.DeploymentEnvironment.CONTAINERIZED;
        } else {
            return UMSConfig.DeploymentEnvironment.NON_CONTAINERIZED;
        }
    }
    
    /**
     * Detect cloud provider based on environment variables.
     * 
     * @param environment Deployment environment
     * @return Cloud provider identifier or "none" for non-containerized
     */
    public static String detectCloudProvider(UMSConfig.DeploymentEnvironment environment) {
        // Only NON_CONTAINERIZED short-circuits; null goes on to the variable checks. The first
        // match wins, in the order aws, azure, gcp, openshift.
        if (environment == UMSConfig.DeploymentEnvironment.NON_CONTAINERIZED) {
            return "none";
        }
        
        // Check for common cloud provider environment variables
        if (System.getenv("AWS_REGION") != null) return "aws";
        if (System.getenv("AZURE_RESOURCE_GROUP") != null) return "azure";
        if (System.getenv("GCP_PROJECT") != null) return "gcp";
        if (System.getenv("OPENSHIFT_BUILD_NAMESPACE") != null) return "openshift";
        
        return "unknown";
    }
    
    /**
     * Detect Kubernetes distribution based on environment variables.
     * 
     * @param environment Deployment environment
     * @return Kubernetes distribution identifier or "none" for non-containerized
     */
    public static String detectKubernetesDistro(UMSConfig.DeploymentEnvironment environment) {
        // This checks OPENSHIFT_BUILD_NAME, while detectCloudProvider checks
        // OPENSHIFT_BUILD_NAMESPACE, so the provider can be "openshift" while the distro is
        // "kubernetes".
        if (environment == UMSConfig.DeploymentEnvironment.NON_CONTAINERIZED) {
            return "none";
        }
        
        // Check for OpenShift-specific environment variables
        if (System.getenv("OPENSHIFT_BUILD_NAME") != null) {
            return "openshift";
        }
        
        // Default to kubernetes if KUBERNETES_SERVICE_HOST is set
        if (System.getenv("KUBERNETES_SERVICE_HOST") != null) {
            return "kubernetes";
        }
        
        return "unknown";
    }
    
    /**
     * Get property with fallback to default value.
     * 
     * @param getProperty Property getter function
     * @param key Property key
     * @param defaultValue Default value if property not found
     * @return Property value or default
     */
    private static String getPropertyOrDefault(Function<String, String> getProperty, 
                                              String key, String defaultValue) {
        String value = getProperty.apply(key);
        // An empty value falls back to the default, the same as a missing one.
        return (value != null && !value.isEmpty()) ? value : defaultValue;
    }
}
