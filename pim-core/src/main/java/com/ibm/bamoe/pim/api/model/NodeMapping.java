package com.ibm.bamoe.pim.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Maps a node id of the source process to a node id of the target process (external format).
 */
public class NodeMapping {

    private final String sourceId;
    private final String targetId;

    @JsonCreator
    public NodeMapping(@JsonProperty("sourceId") String sourceId, @JsonProperty("targetId") String targetId) {
        this.sourceId = sourceId;
        this.targetId = targetId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getTargetId() {
        return targetId;
    }

    @Override
    public String toString() {
        return sourceId + " -> " + targetId;
    }
}
