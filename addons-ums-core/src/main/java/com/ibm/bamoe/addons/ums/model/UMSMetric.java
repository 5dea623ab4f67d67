/*
 * Holds one immutable measurement: a timestamp, a quantity, deployment and resource metadata, and
 * the node execution count. Objects come from Jackson through the annotated constructor, which
 * takes each JSON name, or from the Builder, whose private constructor passes every builder field
 * to that same constructor. toMap gives the same eleven values under the same names, in
 * declaration order, with the timestamp already formatted, for code that serializes maps rather
 * than the object. The node execution count is the only value with a getter.
 */
package com.ibm.bamoe.addons.ums.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One metric of a UMS data entry: the node execution count with the resource metadata it is
 * grouped by. The JSON names are the groupBy names and the source of the metadata file.
 */
public class UMSMetric {

    /**
     * Written as an ISO-8601 string, whatever the date settings of the mapper.
     */
    @JsonProperty("measurementTimestamp")
    @JsonFormat(shape = JsonFormat.Shape.STRING)
    private final ZonedDateTime measurementTimestamp;

    /**
     * Stored as given and kept apart from node_execution_count; nothing in this class derives one
     * value from the other.
     */
    @JsonProperty("metricQuantity")
    private final int metricQuantity;

    @JsonProperty("version")
    private final String version;

    @JsonProperty("license_type")
    private final String licenseType;

    @JsonProperty("deployment_type")
    private final String deploymentType;

    /**
     * An int rather than a boolean, so both Jackson and toMap write it as a number.
     */
    @JsonProperty("is_containerized")
    private final int isContainerized;

    @JsonProperty("available_cpu")
    private final int availableCpu;

    @JsonProperty("available_memory")
    private final int availableMemory;

    @JsonProperty("cloud_provider")
    private final String cloudProvider;

    @JsonProperty("kubernetes_distro")
    private final String kubernetesDistro;

    /**
     * A long, so counts beyond the int range still fit; the getter returns it unchanged.
     */
    @JsonProperty("node_execution_count")
    private final long nodeExecutionCount;

    /**
     * Jackson matches each parameter to a JSON property by name. By default, a property missing
     * from the JSON arrives as null for the String and timestamp parameters and as 0 for the
     * numeric ones. No value is checked here.
     */
    @JsonCreator
    public UMSMetric(
            @JsonProperty("measurementTimestamp") ZonedDateTime measurementTimestamp,
            @JsonProperty("metricQuantity") int metricQuantity,
            @JsonProperty("version") String version,
            @JsonProperty("license_type") String licenseType,
            @JsonProperty("deployment_type") String deploymentType,
            @JsonProperty("is_containerized") int isContainerized,
            @JsonProperty("available_cpu") int availableCpu,
            @JsonProperty("available_memory") int availableMemory,
            @JsonProperty("cloud_provider") String cloudProvider,
            @JsonProperty("kubernetes_distro") String kubernetesDistro,
            @JsonProperty("node_execution_count") long nodeExecutionCount) {
        this.measurementTimestamp = measurementTimestamp;
        this.metricQuantity = metricQuantity;
        this.version = version;
        this.licenseType = licenseType;
        this.deploymentType = deploymentType;
        this.isContainerized = isContainerized;
        this.availableCpu = availableCpu;
        this.availableMemory = availableMemory;
        this.cloudProvider = cloudProvider;
        this.kubernetesDistro = kubernetesDistro;
        this.nodeExecutionCount = nodeExecutionCount;
    }

    /**
     * Reuses the public constructor so both creation paths assign fields the same way. The
     * arguments must follow the constructor's parameter order: several neighbours share the type
     * int or String, and a swap would still compile.
     */
    private UMSMetric(Builder builder) {
        this(builder.measurementTimestamp, builder.metricQuantity, builder.version, builder.licenseType,
                builder.deploymentType, builder.isContainerized, builder.availableCpu, builder.availableMemory,
                builder.cloudProvider, builder.kubernetesDistro, builder.nodeExecutionCount);
    }

    /**
     * Builder fields that are never set stay at Java defaults: null for the strings and the
     * timestamp, 0 for the numbers.
     */
    public static Builder builder() {
        return new Builder();
    }

    public long getNodeExecutionCount() {
        return nodeExecutionCount;
    }

    /**
     * Convert to map for JSON serialization, with the same names as the JSON form.
     */
    public Map<String, Object> toMap() {
        // A LinkedHashMap keeps insertion order, so the keys come out in the order below when the
        // map is printed or serialized.
        Map<String, Object> metric = new LinkedHashMap<>();
        // A null timestamp stays null instead of throwing. Otherwise ISO_OFFSET_DATE_TIME writes
        // date, time and offset, without the bracketed zone id that ZonedDateTime.toString would
        // append.
        metric.put("measurementTimestamp", measurementTimestamp != null
                ? measurementTimestamp.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME) : null);
        metric.put("metricQuantity", metricQuantity);
        metric.put("version", version);
        metric.put("license_type", licenseType);
        metric.put("deployment_type", deploymentType);
        metric.put("is_containerized", isContainerized);
        metric.put("available_cpu", availableCpu);
        metric.put("available_memory", availableMemory);
        metric.put("cloud_provider", cloudProvider);
        metric.put("kubernetes_distro", kubernetesDistro);
        metric.put("node_execution_count", nodeExecutionCount);
        return metric;
    }

    /**
     * Builder for UMSMetric.
     */
    public static final class Builder {
        /**
         * These fields mirror the constructor parameters one to one. Each setter overwrites its
         * field and returns this, so calls chain in any order, and a repeated call keeps the last
         * value.
         */
        private ZonedDateTime measurementTimestamp;
        private int metricQuantity;
        private String version;
        private String licenseType;
        private String deploymentType;
        private int isContainerized;
        private int availableCpu;
        private int availableMemory;
        private String cloudProvider;
        private String kubernetesDistro;
        private long nodeExecutionCount;

        /**
         * Private, so a builder can only be obtained through UMSMetric.builder().
         */
        private Builder() {
        }

        public Builder measurementTimestamp(ZonedDateTime measurementTimestamp) {
            this.measurementTimestamp = measurementTimestamp;
            return this;
        }

        public Builder metricQuantity(int metricQuantity) {
            this.metricQuantity = metricQuantity;
            return this;
        }

        public Builder version(String version) {
            this.version = version;
            return this;
        }

        public Builder licenseType(String licenseType) {
            this.licenseType = licenseType;
            return this;
        }

        public Builder deploymentType(String deploymentType) {
            this.deploymentType = deploymentType;
            return this;
        }

        public Builder isContainerized(int isContainerized) {
            this.isContainerized = isContainerized;
            return this;
        }

        public Builder availableCpu(int availableCpu) {
            this.availableCpu = availableCpu;
            return this;
        }

        public Builder availableMemory(int availableMemory) {
            this.availableMemory = availableMemory;
            return this;
        }

        public Builder cloudProvider(String cloudProvider) {
            this.cloudProvider = cloudProvider;
            return this;
        }

        public Builder kubernetesDistro(String kubernetesDistro) {
            this.kubernetesDistro = kubernetesDistro;
            return this;
        }

        public Builder nodeExecutionCount(long nodeExecutionCount) {
            this.nodeExecutionCount = nodeExecutionCount;
            return this;
        }

        /**
         * Each call makes a new UMSMetric from the builder's current values, so one builder can
         * produce several metrics. The fields are primitives, Strings and a ZonedDateTime, which
         * cannot change, so later setter calls leave metrics already built as they were.
         */
        public UMSMetric build() {
            return new UMSMetric(this);
        }
    }
}
