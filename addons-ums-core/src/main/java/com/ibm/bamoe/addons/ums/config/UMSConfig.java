/*
 * Holds the add-on's settings as plain mutable fields, filled through setters and read through
 * getters by the metrics service, the data collector and the exporters. The product version
 * constant is loaded once, when the class is initialized, from a classpath properties resource,
 * and falls back to "0.0.0" when that resource can't be read. A few methods derive values instead
 * of returning a field: the SWID directory, metadata and data file paths, and the deployment type
 * string sent in each metric. The setters do no validation, so ranges and nulls are whatever the
 * caller supplies.
 */
package com.ibm.bamoe.addons.ums.config;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * UMS configuration holder.
 * 
 */
public class UMSConfig {
    
    /**
     * This must stay above BAMOE_PRODUCT_VERSION, because static initializers run in textual order
     * and loadVersionFromProperties logs through it; declared later, LOGGER would still be null
     * when the version is loaded.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(UMSConfig.class);
    
    /**
     * Load product version from ums-version.properties file.
     * Returns initial default if properties file not found.
     */
    private static String loadVersionFromProperties() {
        // The class-loader lookup takes a name relative to the classpath root, with no leading
        // slash. Try-with-resources closes the stream on every return path and accepts a null
        // resource without calling close.
        try (InputStream input = UMSConfig.class.getClassLoader()
                .getResourceAsStream("ums-version.properties")) {
            // A missing resource yields null rather than an exception, so that case needs its own
            // check.
            if (input == null) {
                LOGGER.warn("Unable to find ums-version.properties, using fallback version 0.0.0");
                return "0.0.0"; // Initial default if properties file not found
            }
            
            Properties prop = new Properties();
            prop.load(input);
            // An absent key gives the same "0.0.0" fallback, so a missing file, a missing key and
            // a read error all produce the same version string.
            String version = prop.getProperty("ums.version", "0.0.0");
            LOGGER.debug("Loaded UMS version from properties: {}", version);
            return version;
        } catch (IOException ex) {
            // Only IOException from loading or closing is caught; any other exception thrown here
            // escapes the static initializer and fails loading of the class.
            LOGGER.error("Error loading ums-version.properties, using fallback version 0.0.0", ex);
            return "0.0.0"; // Initial default on error
        }
    }
    
    // BAMOE Product Information
    public static final String BAMOE_PRODUCT_VERSION = loadVersionFromProperties();
    public static final String PAMOE_COMPONENT_ID = "3d9d28f19d0f45fda113c07fb481e3ea";
    public static final String DEFAULT_COMPONENT_NAME = "IBM Process Automation Manager Open Edition";
    
    // Runtime configuration
    private boolean enabled;
    /**
     * This stays null until setEnvironment is called; getDeploymentType treats null the same as
     * NON_CONTAINERIZED.
     */
    private DeploymentEnvironment environment;
    
    // Product information
    private String productVersion;
    private String licenseType;
    private String componentId;
    private String componentName;
    
    // File-based export configuration
    private String swidDirectory;
    private String metaFilename;
    private String dataFilename;
    /**
     * The maximum data file size and file count are stored as given, with no range check in this
     * class.
     */
    private long dataMaxSize;
    private int dataMaxFiles;
    
    // API-based export configuration
    private String mappingId;
    private String apiEndpoint;
    private int apiTimeout;
    private String apiAuthType;
    private String apiAuthToken;
    
    // Scheduling configuration
    private String exportInterval;
    private int retryMaxAttempts;
    private long retryInitialDelay;
    private long retryMaxDelay;
    private double retryMultiplier;
    
    // Resource metadata
    private int isContainerized;
    private int availableCpu;
    private int availableMemory;
    private String cloudProvider;
    private String kubernetesDistro;
    
    /**
     * Deployment environment types.
     */
    public enum DeploymentEnvironment {
        /**
         * UMSConfigInitializer matches override values with valueOf on the upper-cased text, so
         * renaming a constant changes the accepted property values, for example
         * "non_containerized".
         */
        CONTAINERIZED,      // Kubernetes/OpenShift (cluster)
        NON_CONTAINERIZED   // Standalone deployment
    }
    
    /**
     * The setters are unsynchronized and the fields are not volatile, so every value should be set
     * before the config is handed to the service and collector threads.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    
    public void setEnvironment(DeploymentEnvironment environment) {
        this.environment = environment;
    }
    
    public void setProductVersion(String productVersion) {
        this.productVersion = productVersion;
    }
    
    public void setLicenseType(String licenseType) {
        this.licenseType = licenseType;
    }
    
    public void setComponentId(String componentId) {
        this.componentId = componentId;
    }
    
    public void setComponentName(String componentName) {
        this.componentName = componentName;
    }
    
    public void setSwidDirectory(String swidDirectory) {
        this.swidDirectory = swidDirectory;
    }
    
    public void setMetaFilename(String metaFilename) {
        this.metaFilename = metaFilename;
    }
    
    public void setDataFilename(String dataFilename) {
        this.dataFilename = dataFilename;
    }
    
    public void setDataMaxSize(long dataMaxSize) {
        this.dataMaxSize = dataMaxSize;
    }
    
    public void setDataMaxFiles(int dataMaxFiles) {
        this.dataMaxFiles = dataMaxFiles;
    }
    
    public void setMappingId(String mappingId) {
        this.mappingId = mappingId;
    }
    
    public void setApiEndpoint(String apiEndpoint) {
        this.apiEndpoint = apiEndpoint;
    }
    
    public void setApiTimeout(int apiTimeout) {
        this.apiTimeout = apiTimeout;
    }
    
    public void setApiAuthType(String apiAuthType) {
        this.apiAuthType = apiAuthType;
    }
    
    public void setApiAuthToken(String apiAuthToken) {
        this.apiAuthToken = apiAuthToken;
    }
    
    public void setExportInterval(String exportInterval) {
        this.exportInterval = exportInterval;
    }
    
    public void setRetryMaxAttempts(int retryMaxAttempts) {
        this.retryMaxAttempts = retryMaxAttempts;
    }
    
    public void setRetryInitialDelay(long retryInitialDelay) {
        this.retryInitialDelay = retryInitialDelay;
    }
    
    public void setRetryMaxDelay(long retryMaxDelay) {
        this.retryMaxDelay = retryMaxDelay;
    }
    
    public void setRetryMultiplier(double retryMultiplier) {
        this.retryMultiplier = retryMultiplier;
    }
    
    public void setIsContainerized(int isContainerized) {
        this.isContainerized = isContainerized;
    }
    
    public void setAvailableCpu(int availableCpu) {
        this.availableCpu = availableCpu;
    }
    
    public void setAvailableMemory(int availableMemory) {
        this.availableMemory = availableMemory;
    }
    
    public void setCloudProvider(String cloudProvider) {
        this.cloudProvider = cloudProvider;
    }
    
    public void setKubernetesDistro(String kubernetesDistro) {
        this.kubernetesDistro = kubernetesDistro;
    }
    
    /**
     * This is read on every recordNodeExecution call, in both UMSMetricsService and
     * UMSDataCollector.
     */
    public boolean isEnabled() {
        return enabled;
    }
    
    public DeploymentEnvironment getEnvironment() {
        return environment;
    }
    
    public String getProductVersion() {
        return productVersion;
    }
    
    public String getLicenseType() {
        return licenseType;
    }
    
    public String getComponentId() {
        return componentId;
    }
    
    public String getComponentName() {
        return componentName;
    }
    
    public String getSwidDirectory() {
        return swidDirectory;
    }
    
    public String getMetaFilename() {
        return metaFilename;
    }
    
    public String getDataFilename() {
        return dataFilename;
    }
    
    public long getDataMaxSize() {
        return dataMaxSize;
    }
    
    public int getDataMaxFiles() {
        return dataMaxFiles;
    }
    
    public String getMappingId() {
        return mappingId;
    }
    
    public String getApiEndpoint() {
        return apiEndpoint;
    }
    
    public int getApiTimeout() {
        return apiTimeout;
    }
    
    public String getApiAuthType() {
        return apiAuthType;
    }
    
    public String getApiAuthToken() {
        return apiAuthToken;
    }
    
    public String getExportInterval() {
        return exportInterval;
    }
    
    public int getRetryMaxAttempts() {
        return retryMaxAttempts;
    }
    
    public long getRetryInitialDelay() {
        return retryInitialDelay;
    }
    
    public long getRetryMaxDelay() {
        return retryMaxDelay;
    }
    
    public double getRetryMultiplier() {
        return retryMultiplier;
    }
    
    public int getIsContainerized() {
        return isContainerized;
    }
    
    public int getAvailableCpu() {
        return availableCpu;
    }
    
    public int getAvailableMemory() {
        return availableMemory;
    }
    
    public String getCloudProvider() {
        return cloudProvider;
    }
    
    public String getKubernetesDistro() {
        return kubernetesDistro;
    }
    
    /**
     * Get the SWID directory path.
     * 
     * @return Path to SWID directory
     */
    public Path getSwidDirectoryPath() {
        // Paths.get throws NullPointerException for a null string, so swidDirectory must be set
        // before this method or either file path method is called.
        return Paths.get(swidDirectory);
    }
    
    /**
     * Get the metadata file path.
     * 
     * @return Path to metadata file
     */
    public Path getMetaFilePath() {
        // The file name is resolved against the SWID directory. For example, "/opt/swid" with
        // "meta.json" gives "/opt/swid/meta.json"; if the file name is itself absolute, resolve
        // returns it unchanged.
        return getSwidDirectoryPath().resolve(metaFilename);
    }
    
    /**
     * Get the data file path.
     * 
     * @return Path to data file
     */
    public Path getDataFilePath() {
        // This resolves the same way as the metadata path, so both files share one directory
        // unless a file name is absolute.
        return getSwidDirectoryPath().resolve(dataFilename);
    }
    
    /**
     * Get the deployment type string for UMS API.
     * 
     * @return "cluster" for containerized, "standalone" for non-containerized
     */
    public String getDeploymentType() {
        // Only CONTAINERIZED yields "cluster"; NON_CONTAINERIZED and an unset (null) environment
        // both yield "standalone".
        return environment == DeploymentEnvironment.CONTAINERIZED ? "cluster" : "standalone";
    }
    
}
