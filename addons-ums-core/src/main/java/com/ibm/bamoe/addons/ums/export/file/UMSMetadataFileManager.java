package com.ibm.bamoe.addons.ums.export.file;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.ibm.bamoe.addons.ums.config.UMSConfig;
import com.ibm.bamoe.addons.ums.model.UMSMetadata;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes and maintains the UMS metadata JSON file at the configured
 * metadata path:
 * - If the file is missing: write a fresh metadata file
 * with the mapping id, breakdown definition and metric data.
 * - On update: rewrite the file with the current configuration values.
 *
 * @see UMSMetadata
 * @see UMSConfig
 */
public class UMSMetadataFileManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(UMSMetadataFileManager.class);

    private final UMSConfig config;
    private final ObjectMapper objectMapper;

    /**
     * Create a new UMS metadata file manager.
     */
    public UMSMetadataFileManager(UMSConfig config) {
        this.config = config;
        this.objectMapper = new ObjectMapper();
        // Indentation affects only written output; reading through the same mapper is unchanged.
        this.objectMapper.enable(SerializationFeature.INDENT_OUTPUT);
    }

    /**
     * Ensure the metadata file exists at the configured path.
     * Idempotent — if the file exists, returns immediately.
     *
     * @throws IOException if unable to create the file
     */
    public void ensureMetadataFileExists() throws IOException {
        Path metaFilePath = config.getMetaFilePath();
        // An existing file is never rewritten here, even if the configuration changed;
        // updateMetadataFile does the rewrite.
        if (Files.exists(metaFilePath)) {
            return; // Already exists → idempotent
        }

        // Ensure parent directory exists
        Path parentDir = metaFilePath.getParent();
        if (parentDir != null && !Files.exists(parentDir)) {
            Files.createDirectories(parentDir);
        }

        // Build and write the metadata
        UMSMetadata metadata = buildMetadata();

        String json = objectMapper.writeValueAsString(metadata);
        Files.writeString(metaFilePath, json, StandardCharsets.UTF_8);

        LOGGER.debug("Created UMS metadata file {}", metaFilePath);
    }

    /**
     * Build the UMS metadata for BAMOE with the breakdown definition
     * and metric data for the instance count metric.
     */
    private UMSMetadata buildMetadata() {
        // Build BreakdownDef for the metric with all grouping dimensions
        UMSMetadata.BreakdownDef breakdownDef = UMSMetadata.BreakdownDef.builder()
                .breakdownByName("INSTANCE_COUNT")
                .groupBy(Arrays.asList(
                        "version",
                        "license_type",
                        "deployment_type",
                        "is_containerized",
                        "available_cpu",
                        "available_memory",
                        "cloud_provider",
                        "kubernetes_distro",
                        "node_execution_count"))
                .source("metricQuantity")
                .processing("LAST")
                .build();

        // Build MetricData
        UMSMetadata.MetricData metricData = UMSMetadata.MetricData.builder()
                .componentId(config.getComponentId())
                .componentName(config.getComponentName())
                .metricName("INSTANCE_COUNT")
                .metricDescription("BAMOE instance count with workflow node execution metrics")
                .metricType("ADOPTION")
                .build();

        // Build UMSSpec
        UMSMetadata.UMSSpec spec = UMSMetadata.UMSSpec.builder()
                .mappingId(config.getMappingId())
                .processing("LAST")
                .repeat(true)
                .addBreakdownDef(breakdownDef)
                .data(metricData)
                .build();

        // Build UMSMetadata
        return UMSMetadata.builder()
                .spec(spec)
                .build();
    }

    /**
     * Write/update the metadata file with current configuration values.
     */
    public void updateMetadataFile() throws IOException {
        Path metaFilePath = config.getMetaFilePath();
        if (!Files.exists(metaFilePath)) {
            // A missing file takes the create path, which also makes parent directories; either
            // way the content comes from buildMetadata.
            ensureMetadataFileExists();
            return;
        }

        // Only the component id, component name and mapping id come from config. The metric name,
        // breakdown dimensions and processing values are fixed in buildMetadata.
        UMSMetadata metadata = buildMetadata();

        String json = objectMapper.writeValueAsString(metadata);
        // Files.writeString with no options truncates the existing file, so the new JSON fully
        // replaces the old content.
        Files.writeString(metaFilePath, json, StandardCharsets.UTF_8);
    }

    /**
     * Read metadata from the file.
     *
     * @return the UMSMetadata object
     * @throws IOException if the file doesn't exist or is unreadable
     */
    public UMSMetadata readMetadataFile() throws IOException {
        Path metaFilePath = config.getMetaFilePath();
        if (!Files.exists(metaFilePath)) {
            // A missing file is an error here, not a default UMSMetadata.
            throw new IOException("Metadata file does not exist: " + metaFilePath);
        }

        String jsonContent = Files.readString(metaFilePath, StandardCharsets.UTF_8);
        // With ObjectMapper defaults, properties that UMSMetadata does not declare make this read
        // fail.
        return objectMapper.readValue(jsonContent, UMSMetadata.class);
    }

    /**
     * Check if the metadata file exists.
     */
    public boolean metadataFileExists() {
        return Files.exists(config.getMetaFilePath());
    }

    /**
     * Delete the metadata file.
     */
    public void deleteMetadataFile() throws IOException {
        Path metaFilePath = config.getMetaFilePath();
        if (Files.exists(metaFilePath)) {
            Files.delete(metaFilePath);
        } else {
            // Absence is logged at trace only, so repeated deletes succeed without error.
            LOGGER.trace("Metadata file already absent: {}", metaFilePath);
        }
    }
}
