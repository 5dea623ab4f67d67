/*
 * Holds the data part of a UMS payload: a mapping id plus a list of instances, each with a list of
 * UMSMetric objects. Jackson builds it through the annotated constructors, and code builds it
 * through the nested builders. Both routes end in the list-taking constructors, which copy the
 * incoming list and turn null into an empty list. toMap walks the same nesting to produce ordered
 * maps.
 */
package com.ibm.bamoe.addons.ums.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents the data section of a UMS payload.
 */
public class UMSDataEntry {

    private String mappingId;
    private List<UMSInstance> instances;

    public UMSDataEntry() {
        this.instances = new ArrayList<>();
    }

    @JsonCreator
    public UMSDataEntry(
            @JsonProperty("mappingId") String mappingId,
            @JsonProperty("instances") List<UMSInstance> instances) {
        this.mappingId = mappingId;
        // Copying keeps later edits to the caller's list, or to a builder's list after build, out
        // of this entry. getInstances still hands out this internal list, so edits made through it
        // do change the entry.
        this.instances = instances != null ? new ArrayList<>(instances) : new ArrayList<>();
    }

    /**
     * Going through the public constructor gives builder-made entries the same copy and null
     * handling. A builder that had no addInstance calls yields an empty list.
     */
    private UMSDataEntry(Builder builder) {
        this(builder.mappingId, builder.instances);
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getMappingId() {
        return mappingId;
    }

    public List<UMSInstance> getInstances() {
        return instances;
    }

    /**
     * Convert to map for JSON serialization.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("mappingId", mappingId);
        // Stream.toList gives an unmodifiable list, so the instances value in the returned map
        // cannot be appended to. Instance order is kept, as is key order through the
        // LinkedHashMap.
        entry.put("instances", instances.stream().map(UMSInstance::toMap).toList());
        return entry;
    }

    /**
     * Builder for UMSDataEntry.
     */
    public static final class Builder {
        private String mappingId;
        private final List<UMSInstance> instances = new ArrayList<>();

        private Builder() {
        }

        public Builder mappingId(String mappingId) {
            this.mappingId = mappingId;
            return this;
        }

        public Builder addInstance(UMSInstance instance) {
            this.instances.add(instance);
            return this;
        }

        public UMSDataEntry build() {
            return new UMSDataEntry(this);
        }
    }

    /**
     * Represents an instance with metrics.
     */
    public static final class UMSInstance {
        private List<UMSMetric> metrics;

        public UMSInstance() {
            this.metrics = new ArrayList<>();
        }

        @JsonCreator
        public UMSInstance(
                @JsonProperty("metrics") List<UMSMetric> metrics) {
            // Same rule as for instances: a null metrics list becomes empty, and a non-null one is
            // copied, so the caller's list stays separate.
            this.metrics = metrics != null ? new ArrayList<>(metrics) : new ArrayList<>();
        }

        private UMSInstance(InstanceBuilder builder) {
            this(builder.metrics);
        }

        public static InstanceBuilder builder() {
            return new InstanceBuilder();
        }

        public List<UMSMetric> getMetrics() {
            return metrics;
        }

        public Map<String, Object> toMap() {
            Map<String, Object> instance = new LinkedHashMap<>();
            // Each metric's shape comes from UMSMetric.toMap, so this map holds only the metrics
            // key.
            instance.put("metrics", metrics.stream().map(UMSMetric::toMap).toList());
            return instance;
        }

        public static final class InstanceBuilder {
            private final List<UMSMetric> metrics = new ArrayList<>();

            private InstanceBuilder() {
            }

            public InstanceBuilder addMetric(UMSMetric metric) {
                this.metrics.add(metric);
                return this;
            }

            public UMSInstance build() {
                return new UMSInstance(this);
            }
        }
    }
}
