/*
 * Mutable bean that Jackson fills from a plan file; unknown JSON properties are ignored instead of
 * failing the read. The node mappings start as an empty list and a null passed to the setter
 * becomes an empty list too, so readers never need a null check.
 */
package com.ibm.bamoe.pim.api.model;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * What a migration plan asks for: source and target process id and version, the node mappings and,
 * optionally, the BPMN XML of a source process that is no longer deployed.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PlanSpec {

    private String sourceProcessId;
    private String sourceProcessVersion;
    private String targetProcessId;
    private String targetProcessVersion;
    private String sourceProcessXml;
    /**
     * Starts empty so a spec with no nodeMappings property still yields a list.
     */
    private List<NodeMapping> nodeMappings = List.of();

    public String getSourceProcessId() {
        return sourceProcessId;
    }

    public void setSourceProcessId(String sourceProcessId) {
        this.sourceProcessId = sourceProcessId;
    }

    public String getSourceProcessVersion() {
        return sourceProcessVersion;
    }

    public void setSourceProcessVersion(String sourceProcessVersion) {
        this.sourceProcessVersion = sourceProcessVersion;
    }

    public String getTargetProcessId() {
        return targetProcessId;
    }

    public void setTargetProcessId(String targetProcessId) {
        this.targetProcessId = targetProcessId;
    }

    public String getTargetProcessVersion() {
        return targetProcessVersion;
    }

    public void setTargetProcessVersion(String targetProcessVersion) {
        this.targetProcessVersion = targetProcessVersion;
    }

    public String getSourceProcessXml() {
        return sourceProcessXml;
    }

    public void setSourceProcessXml(String sourceProcessXml) {
        this.sourceProcessXml = sourceProcessXml;
    }

    public List<NodeMapping> getNodeMappings() {
        return nodeMappings;
    }

    public void setNodeMappings(List<NodeMapping> nodeMappings) {
        // A non-null list is stored as given, not copied, so the caller and this spec share it.
        this.nodeMappings = nodeMappings == null ? List.of() : nodeMappings;
    }
}
