package com.ibm.bamoe.addons.ums.springboot;

import com.ibm.bamoe.addons.ums.UMSMetricsService;
import com.ibm.bamoe.addons.ums.config.UMSConfig;
import com.ibm.bamoe.addons.ums.config.UMSConfigInitializer;
import com.ibm.bamoe.addons.ums.config.UMSProcessEventListenerConfig;
import com.ibm.bamoe.addons.ums.listener.UMSProcessEventListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * Spring Boot auto-configuration for the UMS Add-On.
 *
 * <p>This configuration is automatically activated when:
 * <ul>
 *   <li>{@code bamoe.ums.enabled=true} (default when the property is missing)</li>
 * </ul>
 *
 * <p><strong>Configuration Note:</strong> Configuration is read from the Spring {@link Environment}.
 * The {@link UMSConfigInitializer} is used to detect environment and cloud provider, but explicitly
 * set properties take precedence for cloud provider and Kubernetes distribution.
 */
@Configuration
@EnableScheduling
@ConditionalOnProperty(name = "bamoe.ums.enabled", havingValue = "true", matchIfMissing = true)
public class UMSSpringBootAutoConfiguration {

    private static final Logger LOGGER = LoggerFactory.getLogger(UMSSpringBootAutoConfiguration.class);

    /**
     * Bean factory method to create UMS configuration.
     * Uses the Spring Environment to build configuration.
     *
     * @param env Spring Environment for property resolution
     * @return UMSConfig instance
     */
    @Bean
    public UMSConfig umsConfig(Environment env) {
        // Use UMSConfig but populate it using UMSConfigInitializer's detection methods
        // This ensures we use Spring Boot properties while leveraging the initializer's logic
        UMSConfig config = new UMSConfig();

        // Core settings
        config.setEnabled(env.getProperty("bamoe.ums.enabled", Boolean.class, true));
        // Detect the environment first: the containerized flag, cloud provider and Kubernetes
        // distribution below are all derived from it.
        config.setEnvironment(UMSConfigInitializer.detectEnvironment(env::getProperty));
        config.setProductVersion(UMSConfig.BAMOE_PRODUCT_VERSION);
        config.setLicenseType(env.getProperty("bamoe.ums.license.type", "Production"));

        // ISO SWID settings
        config.setComponentId(UMSConfig.PAMOE_COMPONENT_ID);
        config.setComponentName(UMSConfig.DEFAULT_COMPONENT_NAME);
        config.setSwidDirectory(env.getProperty("bamoe.ums.swid.directory", "iso-swid"));
        config.setMetaFilename(env.getProperty("bamoe.ums.meta.filename", "BAMOE_PAMOE.ums.meta.json"));
        config.setDataFilename(env.getProperty("bamoe.ums.data.filename", "BAMOE_PAMOE.ums.data.json"));
        config.setDataMaxSize(env.getProperty("bamoe.ums.data.max.size", Long.class, 100000L));
        config.setDataMaxFiles(env.getProperty("bamoe.ums.data.max.files", Integer.class, 10));

        // Mapping settings
        config.setMappingId(env.getProperty("bamoe.ums.mapping.id", "BAMOE_NODE_EXECUTION_COUNT"));

        // Metrics backend API
        config.setApiEndpoint(UMSConfigInitializer.buildApiEndpoint(env::getProperty));
        config.setApiTimeout(env.getProperty("bamoe.ums.api.timeout", Integer.class, 30000));
        config.setApiAuthType(env.getProperty("bamoe.ums.api.auth.type", "bearer"));
        config.setApiAuthToken(env.getProperty("bamoe.ums.api.auth.token", ""));

        // Export scheduling
        config.setExportInterval(env.getProperty("bamoe.ums.export.interval", "60s"));

        // Retry configuration
        config.setRetryMaxAttempts(env.getProperty("bamoe.ums.retry.max-attempts", Integer.class, 3));
        config.setRetryInitialDelay(env.getProperty("bamoe.ums.retry.initial-delay", Long.class, 1000L));
        config.setRetryMaxDelay(env.getProperty("bamoe.ums.retry.max-delay", Long.class, 10000L));
        config.setRetryMultiplier(env.getProperty("bamoe.ums.retry.multiplier", Double.class, 2.0));

        // Cloud metrics
        config.setIsContainerized(config.getEnvironment() == UMSConfig.DeploymentEnvironment.CONTAINERIZED ? 1 : 0);
        config.setAvailableCpu(env.getProperty("bamoe.ums.metrics.available_cpu", Integer.class,
            Runtime.getRuntime().availableProcessors()));
        // maxMemory is in bytes, and the long division truncates to whole GiB: a 1.5 GiB heap
        // gives 1, and anything under 1 GiB gives 0.
        config.setAvailableMemory(env.getProperty("bamoe.ums.metrics.available_memory", Integer.class,
            (int)(Runtime.getRuntime().maxMemory() / (1024 * 1024 * 1024))));
        // An explicit property wins, and detection only supplies the default. The detection call
        // still runs even when the property is set, because Java evaluates arguments eagerly.
        config.setCloudProvider(env.getProperty("bamoe.ums.metrics.cloud_provider",
            UMSConfigInitializer.detectCloudProvider(config.getEnvironment())));
        config.setKubernetesDistro(env.getProperty("bamoe.ums.metrics.kubernetes_distro",
            UMSConfigInitializer.detectKubernetesDistro(config.getEnvironment())));

        LOGGER.debug("UMS Config initialized - enabled: {}, environment: {}",
                config.isEnabled(), config.getEnvironment());

        return config;
    }

    /**
     * Bean factory method to create UMS Metrics Service.
     * Manages the Application Lifecycle of the metrics service.
     *
     * @param config UMS configuration
     * @return UMSMetricsService instance
     */
    @Bean(destroyMethod = "shutdown")
    public UMSMetricsService umsMetricsService(UMSConfig config) {
        UMSMetricsService service = new UMSMetricsService(config);
        // Initialized before the bean is published, so the listener and scheduler never see an
        // uninitialized service. Spring calls shutdown when the context closes.
        service.initialize();
        return service;
    }

    /**
     * Bean factory method to create UMS Process Event Listener.
     * Handles metrics recording only.
     *
     * @param umsMetricsService UMS metrics service
     * @return UMSProcessEventListener instance
     */
    @Bean
    public UMSProcessEventListener umsProcessEventListener(UMSMetricsService umsMetricsService) {
        return new UMSProcessEventListener(umsMetricsService);
    }

    /**
     * Bean for registering UMS listeners via ProcessEventListenerConfig.
     */
    @Bean
    public UMSProcessEventListenerConfig umsProcessEventListenerConfig(
            UMSProcessEventListener umsListener, UMSConfig config) {
        // Receives the config so that listener registration follows the enabled flag.
        return new UMSProcessEventListenerConfig(umsListener, config);
    }

    /**
     * Bean factory method to create UMS Scheduler.
     * Handles scheduled export of metrics.
     *
     * @param umsMetricsService UMS metrics service
     * @return UMSSpringBootScheduler instance
     */
    @Bean
    public UMSSpringBootScheduler umsSpringBootScheduler(UMSMetricsService umsMetricsService) {
        // Its @Scheduled method runs only because @EnableScheduling is on this class.
        return new UMSSpringBootScheduler(umsMetricsService);
    }
}
