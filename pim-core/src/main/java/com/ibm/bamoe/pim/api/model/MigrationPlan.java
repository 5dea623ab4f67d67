/*
 * Immutable value for a stored plan: every field is set once in the constructor and read through
 * getters, with the node mappings kept as an unmodifiable copy.
 */
package com.ibm.bamoe.pim.api.model;

import java.util.List;

/**
 * A stored migration plan: the rows of bamoe_process_instance_migration_plans and its node
 * mappings.
 */
public class MigrationPlan {

    private final String id;
    private final MigrationPlanType planType;
    private final String sourceProcessId;
    private final String sourceProcessVersion;
    private final String targetProcessId;
    private final String targetProcessVersion;
    private final String sourceProcessXml;
    /**
     * Never null: empty when the plan has no mappings.
     */
    private final List<NodeMapping> nodeMapping;

    public MigrationPlan(String id, MigrationPlanType planType, String sourceProcessId, String sourceProcessVersion,
            String targetProcessId, String targetProcessVersion, String sourceProcessXml, List<NodeMapping> nodeMapping) {
        this.id = id;
        this.planType = planType;
        this.sourceProcessId = sourceProcessId;
        this.sourceProcessVersion = sourceProcessVersion;
        this.targetProcessId = targetProcessId;
        this.targetProcessVersion = targetProcessVersion;
        this.sourceProcessXml = sourceProcessXml;
        // List.copyOf detaches the plan from the caller's list, so later changes to that list do
        // not show here; it also rejects null elements.
        this.nodeMapping = nodeMapping == null ? List.of() : List.copyOf(nodeMapping);
    }

    public String getId() {
        return id;
    }

    public MigrationPlanType getPlanType() {
        return planType;
    }

    public String getSourceProcessId() {
        return sourceProcessId;
    }

    public String getSourceProcessVersion() {
        return sourceProcessVersion;
    }

    public String getTargetProcessId() {
        return targetProcessId;
    }

    public String getTargetProcessVersion() {
        return targetProcessVersion;
    }

    public String getSourceProcessXml() {
        return sourceProcessXml;
    }

    /**
     * Returns the unmodifiable copy, so callers cannot add or remove mappings.
     */
    public List<NodeMapping> getNodeMapping() {
        return nodeMapping;
    }
}
