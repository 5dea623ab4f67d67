/*
 * Models the metadata section of a UMS payload as a tree. UMSMetadata wraps one UMSSpec, which
 * carries a mapping id, a processing mode, a repeat flag, a list of BreakdownDef entries (each
 * naming a BreakdownBy and grouping keys) and a MetricData block describing the component and
 * metric. Jackson builds each type through its creator constructor, and code builds it through a
 * nested builder that passes its fields into that same constructor. The builders supply defaults
 * that the no-arg constructors do not, so field values depend on which path created the object.
 */
package com.ibm.bamoe.addons.ums.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents the metadata section of a UMS payload.
 */
public class UMSMetadata {

    /**
     * The annotation fixes the JSON key as spec for writing, and the creator constructor binds the
     * same key for reading.
     */
    @JsonProperty("spec")
    private UMSSpec spec;

    /**
     * Leaves spec null, so code reading getSpec on an object made this way has to handle null.
     */
    public UMSMetadata() {
    }

    @JsonCreator
    public UMSMetadata(@JsonProperty("spec") UMSSpec spec) {
        this.spec = spec;
    }

    /**
     * A builder whose spec method was never called yields metadata with a null spec.
     */
    private UMSMetadata(Builder builder) {
        this(builder.spec);
    }

    public static Builder builder() {
        return new Builder();
    }

    public UMSSpec getSpec() {
        return spec;
    }

    /**
     * Builder for UMSMetadata.
     */
    public static final class Builder {
        private UMSSpec spec;

        private Builder() {
        }

        /**
         * Replaces any earlier value, since the builder holds a single spec.
         */
        public Builder spec(UMSSpec spec) {
            this.spec = spec;
            return this;
        }

        public UMSMetadata build() {
            return new UMSMetadata(this);
        }
    }

    /**
     * Internal spec class for metadata.
     */
    public static final class UMSSpec {

        @JsonProperty("mappingId")
        private String mappingId;

        @JsonProperty("processing")
        private String processing;

        @JsonProperty("repeat")
        private boolean repeat;

        @JsonProperty("breakdownDefs")
        private List<BreakdownDef> breakdownDefs;

        @JsonProperty("data")
        private MetricData data;

        /**
         * Only breakdownDefs is initialised here. Processing and data stay null and repeat stays
         * false, unlike the SpecBuilder defaults of LAST and true.
         */
        public UMSSpec() {
            this.breakdownDefs = new ArrayList<>();
        }

        @JsonCreator
        public UMSSpec(
                @JsonProperty("mappingId") String mappingId,
                @JsonProperty("processing") String processing,
                @JsonProperty("repeat") boolean repeat,
                @JsonProperty("breakdownDefs") List<BreakdownDef> breakdownDefs,
                @JsonProperty("data") MetricData data) {
            this.mappingId = mappingId;
            this.processing = processing;
            this.repeat = repeat;
            // Copying stops a caller that keeps adding entries after construction from altering
            // this spec; null becomes an empty list.
            this.breakdownDefs = breakdownDefs != null ? new ArrayList<>(breakdownDefs) : new ArrayList<>();
            this.data = data;
        }

        private UMSSpec(SpecBuilder builder) {
            // Passes the builder's own list, which the constructor copies, so one SpecBuilder can
            // build several specs that do not share a list.
            this(builder.mappingId, builder.processing, builder.repeat, builder.breakdownDefs, builder.data);
        }

        public static SpecBuilder builder() {
            return new SpecBuilder();
        }

        public String getMappingId() {
            return mappingId;
        }

        public String getProcessing() {
            return processing;
        }

        public boolean isRepeat() {
            return repeat;
        }

        /**
         * Returns the internal list itself, so entries added through it become part of this spec.
         */
        public List<BreakdownDef> getBreakdownDefs() {
            return breakdownDefs;
        }

        public MetricData getData() {
            return data;
        }

        /**
         * Builder for UMSSpec.
         */
        public static final class SpecBuilder {
            private String mappingId;
            /**
             * Default processing mode when processing is not called. BreakdownDefBuilder has its
             * own separate LAST default.
             */
            private String processing = "LAST";
            /**
             * Defaults to true here, whereas the no-arg UMSSpec constructor leaves repeat false.
             */
            private boolean repeat = true;
            private List<BreakdownDef> breakdownDefs = new ArrayList<>();
            private MetricData data;

            private SpecBuilder() {
            }

            public SpecBuilder mappingId(String mappingId) {
                this.mappingId = mappingId;
                return this;
            }

            public SpecBuilder processing(String processing) {
                this.processing = processing;
                return this;
            }

            public SpecBuilder repeat(boolean repeat) {
                this.repeat = repeat;
                return this;
            }

            /**
             * Appends rather than replaces, so two calls add two definitions in call order.
             */
            public SpecBuilder addBreakdownDef(BreakdownDef breakdownDef) {
                this.breakdownDefs.add(breakdownDef);
                return this;
            }

            public SpecBuilder data(MetricData data) {
                this.data = data;
                return this;
            }

            public UMSSpec build() {
                return new UMSSpec(this);
            }
        }
    }

    /**
     * Breakdown definition for categorizing metrics.
     */
    public static final class BreakdownDef {

        @JsonProperty("breakdownBy")
        private BreakdownBy breakdownBy;

        @JsonProperty("groupBy")
        private List<String> groupBy;

        @JsonProperty("source")
        private String source;

        @JsonProperty("processing")
        private String processing;

        /**
         * Only groupBy is initialised; breakdownBy, source and processing stay null, unlike the
         * builder defaults.
         */
        public BreakdownDef() {
            this.groupBy = new ArrayList<>();
        }

        @JsonCreator
        public BreakdownDef(
                @JsonProperty("breakdownBy") BreakdownBy breakdownBy,
                @JsonProperty("groupBy") List<String> groupBy,
                @JsonProperty("source") String source,
                @JsonProperty("processing") String processing) {
            this.breakdownBy = breakdownBy;
            // A null groupBy, for example one set through BreakdownDefBuilder.groupBy(null),
            // becomes an empty list; otherwise the list is copied.
            this.groupBy = groupBy != null ? new ArrayList<>(groupBy) : new ArrayList<>();
            this.source = source;
            this.processing = processing;
        }

        private BreakdownDef(BreakdownDefBuilder builder) {
            this(builder.breakdownBy, builder.groupBy, builder.source, builder.processing);
        }

        public static BreakdownDefBuilder builder() {
            return new BreakdownDefBuilder();
        }

        public BreakdownBy getBreakdownBy() {
            return breakdownBy;
        }

        public List<String> getGroupBy() {
            return groupBy;
        }

        public String getSource() {
            return source;
        }

        public String getProcessing() {
            return processing;
        }

        /**
         * Builder for BreakdownDef.
         */
        public static final class BreakdownDefBuilder {
            private BreakdownBy breakdownBy;
            /**
             * Starts empty, and the groupBy method replaces this list wholesale rather than adding
             * to it.
             */
            private List<String> groupBy = new ArrayList<>();
            /**
             * Default source name when none is set. It matches the metricQuantity key that
             * UMSHttpExporter's default payload writes into its data map.
             */
            private String source = "metricQuantity";
            private String processing = "LAST";

            private BreakdownDefBuilder() {
            }

            /**
             * Wraps the plain name in a new BreakdownBy; a second call replaces the first.
             */
            public BreakdownDefBuilder breakdownByName(String name) {
                this.breakdownBy = new BreakdownBy(name);
                return this;
            }

            public BreakdownDefBuilder groupBy(List<String> groupBy) {
                // Keeps the caller's list reference. The copy is made only at build time in the
                // BreakdownDef constructor, so changes to that list before build are included.
                this.groupBy = groupBy;
                return this;
            }

            public BreakdownDefBuilder source(String source) {
                this.source = source;
                return this;
            }

            public BreakdownDefBuilder processing(String processing) {
                this.processing = processing;
                return this;
            }

            public BreakdownDef build() {
                return new BreakdownDef(this);
            }
        }
    }

    /**
     * Breakdown by specification.
     */
    public static final class BreakdownBy {

        @JsonProperty("name")
        private String name;

        /**
         * Leaves name null; the annotated constructor below is the one Jackson uses for
         * deserialization.
         */
        public BreakdownBy() {
        }

        @JsonCreator
        public BreakdownBy(@JsonProperty("name") String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Metric data definition.
     */
    public static final class MetricData {

        @JsonProperty("componentId")
        private String componentId;

        @JsonProperty("componentName")
        private String componentName;

        @JsonProperty("metricName")
        private String metricName;

        @JsonProperty("metricDescription")
        private String metricDescription;

        @JsonProperty("metricType")
        private String metricType;

        /**
         * Leaves every field null, including metricType, which the builder defaults to ADOPTION.
         */
        public MetricData() {
        }

        @JsonCreator
        public MetricData(
                @JsonProperty("componentId") String componentId,
                @JsonProperty("componentName") String componentName,
                @JsonProperty("metricName") String metricName,
                @JsonProperty("metricDescription") String metricDescription,
                @JsonProperty("metricType") String metricType) {
            this.componentId = componentId;
            this.componentName = componentName;
            this.metricName = metricName;
            this.metricDescription = metricDescription;
            this.metricType = metricType;
        }

        private MetricData(MetricDataBuilder builder) {
            // All five builder fields pass through unchanged, so any builder field left unset
            // stays null in the result.
            this(builder.componentId, builder.componentName, builder.metricName, builder.metricDescription, builder.metricType);
        }

        public static MetricDataBuilder builder() {
            return new MetricDataBuilder();
        }

        public String getComponentId() {
            return componentId;
        }

        public String getComponentName() {
            return componentName;
        }

        public String getMetricName() {
            return metricName;
        }

        public String getMetricDescription() {
            return metricDescription;
        }

        public String getMetricType() {
            return metricType;
        }

        /**
         * Builder for MetricData.
         */
        public static final class MetricDataBuilder {
            private String componentId;
            private String componentName;
            private String metricName;
            private String metricDescription;
            /**
             * Default metric type that applies only to builder-made MetricData. The other four
             * fields have no defaults and remain null unless set.
             */
            private String metricType = "ADOPTION";

            private MetricDataBuilder() {
            }

            public MetricDataBuilder componentId(String componentId) {
                this.componentId = componentId;
                return this;
            }

            public MetricDataBuilder componentName(String componentName) {
                this.componentName = componentName;
                return this;
            }

            public MetricDataBuilder metricName(String metricName) {
                this.metricName = metricName;
                return this;
            }

            public MetricDataBuilder metricDescription(String metricDescription) {
                this.metricDescription = metricDescription;
                return this;
            }

            public MetricDataBuilder metricType(String metricType) {
                this.metricType = metricType;
                return this;
            }

            public MetricData build() {
                return new MetricData(this);
            }
        }
    }
}
