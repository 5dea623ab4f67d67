package com.ibm.bamoe.addons.ums.collector;

import com.ibm.bamoe.addons.ums.config.UMSConfig;
import com.ibm.bamoe.addons.ums.model.UMSDataEntry;
import com.ibm.bamoe.addons.ums.model.UMSMetric;

import java.time.ZonedDateTime;
import java.util.concurrent.atomic.LongAdder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collects and aggregates UMS metrics data.
 * 
 * Tracks node execution counts and maintains metadata for export.
 * 
 */
public class UMSDataCollector {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(UMSDataCollector.class);
    
    private final UMSConfig config;
    /**
     * Thread-safe counter for node executions.
     */
    private final LongAdder totalNodeExecutions;
    
    /**
     * Last export timestamp (volatile for thread safety).
     */
    private volatile ZonedDateTime lastExportTime;

    /**
     * Count carried by the last built entry; reset() takes only these off the counter.
     */
    private volatile long builtCount;
    
    /**
     * Create a new data collector with the given configuration.
     * 
     * @param config UMS configuration
     */
    public UMSDataCollector(UMSConfig config) {
        this.config = config;
        // LongAdder keeps increments cheap under contention; sum() adds the cells but is not an
        // atomic snapshot while updates continue.
        this.totalNodeExecutions = new LongAdder();
        // Until the first reset, the reported last export time is the construction time.
        this.lastExportTime = ZonedDateTime.now();
        
        LOGGER.debug("UMS Data Collector initialized");
    }
    
    /**
     * Record a node execution.
     * Thread-safe and optimized for high concurrency.
     */
    public void recordNodeExecution() {
        // Checked here too, so direct callers of the collector also respect the switch.
        if (!config.isEnabled()) {
            return;
        }
        
        totalNodeExecutions.increment();
        
        // Minimal debug logging (only if trace enabled)
        if (LOGGER.isTraceEnabled()) {
            LOGGER.trace("Recorded node execution, total={}", totalNodeExecutions.sum());
        }
    }
    
    /**
     * Get the total number of node executions since last export.
     * 
     * @return Total node execution count
     */
    public long getTotalNodeExecutions() {
        return totalNodeExecutions.sum();
    }
    
    /**
     * Build a data entry from current metrics.
     * 
     * @return UMS data entry ready for export
     */
    public UMSDataEntry buildDataEntry() {
        // Read once; increments after this line go into the next entry, not this one.
        long nodeCount = getTotalNodeExecutions();
        builtCount = nodeCount;
        ZonedDateTime now = ZonedDateTime.now();
        
        // Build metric with node execution count
        UMSMetric metric = UMSMetric.builder()
            .measurementTimestamp(now)
            .metricQuantity(1)
            .version(config.getProductVersion())
            .licenseType(config.getLicenseType())
            .deploymentType(config.getDeploymentType())
            .isContainerized(config.getIsContainerized())
            .availableCpu(config.getAvailableCpu())
            .availableMemory(config.getAvailableMemory())
            .cloudProvider(config.getCloudProvider())
            .kubernetesDistro(config.getKubernetesDistro())
            .nodeExecutionCount(nodeCount)
            .build();
        
        // Build instance with metric
        UMSDataEntry.UMSInstance instance = UMSDataEntry.UMSInstance.builder()
            .addMetric(metric)
            .build();
        
        // Build data entry with instance
        UMSDataEntry dataEntry = UMSDataEntry.builder()
            .mappingId(config.getMappingId())
            .addInstance(instance)
            .build();
        
        // Each entry carries one instance holding one metric with the current count and the
        // config's resource metadata.
        return dataEntry;
    }
    
    /**
     * Reset the counter and update last export time.
     * Called after successful export.
     */
    public void reset() {
        // Takes the exported count off the counter, so increments made since the entry was built
        // stay for the next one. previousCount is used only for the log line.
        long previousCount = builtCount;
        totalNodeExecutions.add(-previousCount);
        builtCount = 0;
        lastExportTime = ZonedDateTime.now();
        
        LOGGER.debug("Reset metrics collector: previousCount={}, lastExport={}", 
            previousCount, lastExportTime);
    }
    
    /**
     * Get the last export timestamp.
     * 
     * @return Last export timestamp
     */
    public ZonedDateTime getLastExportTime() {
        return lastExportTime;
    }
    
    /**
     * Get current statistics for monitoring.
     * 
     * @return Statistics string
     */
    public String getStatistics() {
        // Reads the live count, so two calls can differ under load.
        return String.format(
            "UMSDataCollector[nodeExecutions=%d, lastExport=%s, enabled=%s]",
            getTotalNodeExecutions(),
            lastExportTime,
            config.isEnabled()
        );
    }
}
