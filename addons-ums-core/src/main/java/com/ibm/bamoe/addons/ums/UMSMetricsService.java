package com.ibm.bamoe.addons.ums;

import com.ibm.bamoe.addons.ums.collector.UMSDataCollector;
import com.ibm.bamoe.addons.ums.config.UMSConfig;
import com.ibm.bamoe.addons.ums.export.file.UMSDataFileManager;
import com.ibm.bamoe.addons.ums.export.file.UMSMetadataFileManager;
import com.ibm.bamoe.addons.ums.export.http.UMSHttpExporter;
import com.ibm.bamoe.addons.ums.model.UMSDataEntry;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main service for UMS metrics collection and export.
 * 
 * Coordinates data collection, aggregation, and export operations.
 * Automatically selects export method based on deployment environment.
 */
public class UMSMetricsService {
    
    /**
     * Export failures are logged at error level; setup failures at debug level only.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(UMSMetricsService.class);
    
    private final UMSConfig config;
    private final UMSDataCollector dataCollector;
    private final UMSMetadataFileManager metadataFileManager;
    private final UMSDataFileManager dataFileManager;
    private final UMSHttpExporter httpExporter;
    
    /**
     * Volatile so threads calling recordNodeExecution see the flag that initialize() and
     * shutdown() set on another thread.
     */
    private volatile boolean initialized = false;
    
    /**
     * Create a new UMS Metrics Service with the given configuration.
     * 
     * @param config UMS configuration
     */
    public UMSMetricsService(UMSConfig config) {
        // All helpers get the same config instance. No recording or export happens until
        // initialize() succeeds.
        this.config = config;
        this.dataCollector = new UMSDataCollector(config);
        this.metadataFileManager = new UMSMetadataFileManager(config);
        this.dataFileManager = new UMSDataFileManager(config);
        this.httpExporter = new UMSHttpExporter(config);
    }
    
    /**
     * Initialize the UMS metrics service.
     * Creates metadata file and performs connectivity checks as needed.
     */
    public void initialize() {
        // A successful call makes later calls no-ops. A disabled or failed start leaves the flag
        // false, so calling again retries.
        if (initialized) {
            return;
        }
        
        // When disabled, the flag stays false, so recording, export and shutdown all return at
        // once.
        if (!config.isEnabled()) {
            LOGGER.debug("UMS addon disabled");
            return;
        }
        
        try {
            // Create metadata file for non-containerized environments
            if (config.getEnvironment() == UMSConfig.DeploymentEnvironment.NON_CONTAINERIZED) {
                // Only file mode needs the metadata file. If this throws, the service stays
                // uninitialized and every recorded event is dropped.
                metadataFileManager.ensureMetadataFileExists();
            } else {
                // Test API connectivity for containerized environments
                if (!httpExporter.testConnection()) {
                    // A failed connectivity check does not block start-up; the service still
                    // becomes initialized.
                    LOGGER.debug("UMS API connectivity test failed during initialization; exports will retry later");
                }
            }
            
            // Reached only if the environment-specific step did not throw.
            initialized = true;
            
        } catch (Exception e) {
            // Swallowed without rethrow; the caller learns of it only through initialized=false in
            // getStatistics().
            LOGGER.debug("Failed to initialize UMS metrics service: {}", e.getMessage());
        }
    }
    
    /**
     * Record a node execution event.
     * Note: No logging for high-volume operations.
     */
    public void recordNodeExecution() {
        // Events before initialize() or after shutdown() are dropped, not buffered.
        if (!config.isEnabled() || !initialized) {
            return;
        }
        
        dataCollector.recordNodeExecution();
        // No logging - executed for every node execution
    }
    
    /**
     * Check if metrics are pending export.
     * 
     * @return true if there are metrics to export
     */
    public boolean hasPendingMetrics() {
        // Live sum; concurrent increments can change it right after this read.
        return dataCollector.getTotalNodeExecutions() > 0;
    }
    
    /**
     * Export collected metrics.
     * Automatically selects export method based on deployment environment.
     * 
     * @return true if export succeeded
     */
    public boolean exportMetrics() {
        // A false result also means "nothing to do" or "not ready", not only a failed send.
        if (!config.isEnabled() || !initialized || !hasPendingMetrics()) {
            return false;
        }
        
        try {
            // Build data entry
            UMSDataEntry dataEntry = dataCollector.buildDataEntry();
            
            // Export based on environment
            boolean success;
            // Any value other than CONTAINERIZED, including null, takes the file route.
            if (config.getEnvironment() == UMSConfig.DeploymentEnvironment.CONTAINERIZED) {
                success = exportToApi(dataEntry);
            } else {
                success = exportToFile(dataEntry);
            }
            
            // Reset collector on success
            if (success) {
                // On failure the count is kept, so the next export sends the accumulated total.
                dataCollector.reset();
            }
            
            return success;
            
        } catch (Exception e) {
            LOGGER.error("Failed to export UMS metrics", e);
            return false;
        }
    }
    
    /**
     * Export metrics via HTTP API (containerized environments).
     * 
     * @param dataEntry Data entry to export
     * @return true if export succeeded
     */
    private boolean exportToApi(UMSDataEntry dataEntry) {
        return httpExporter.exportMetrics(dataEntry);
    }
    
    /**
     * Export metrics via file (non-containerized environments).
     * 
     * @param dataEntry Data entry to export
     * @return true if export succeeded
     */
    private boolean exportToFile(UMSDataEntry dataEntry) {
        try {
            dataFileManager.appendToDataFile(dataEntry);
            // Only IOException maps to false here; other exceptions reach the catch in
            // exportMetrics.
            return true;
        } catch (IOException e) {
            LOGGER.error("Failed to write UMS metrics to file", e);
            return false;
        }
    }
    
    /**
     * Shutdown the metrics service and perform final export.
     */
    public void shutdown() {
        if (!initialized) {
            return;
        }
        
        // Final export of any pending metrics
        if (hasPendingMetrics()) {
            // The result is ignored. If the export fails, the count stays in the collector.
            exportMetrics();
        }
        
        // Cleared even after a failed final export. A later initialize() can start the service
        // again with the leftover count.
        initialized = false;
    }
    
    /**
     * Get current statistics.
     * 
     * @return Statistics string
     */
    public String getStatistics() {
        StringBuilder stats = new StringBuilder();
        stats.append("UMSMetricsService[");
        stats.append("enabled=").append(config.isEnabled()).append(", ");
        stats.append("initialized=").append(initialized).append(", ");
        stats.append("environment=").append(config.getEnvironment()).append(", ");
        // Included whether or not the service is enabled or initialized.
        stats.append(dataCollector.getStatistics());
        
        // Add export-specific stats
        if (config.getEnvironment() == UMSConfig.DeploymentEnvironment.CONTAINERIZED) {
            stats.append(", ").append(httpExporter.getStatistics());
        } else {
            stats.append(", ").append(dataFileManager.getStatistics());
        }
        
        stats.append("]");
        return stats.toString();
    }
}
