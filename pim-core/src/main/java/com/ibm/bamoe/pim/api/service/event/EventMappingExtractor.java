package com.ibm.bamoe.pim.api.service.event;

import com.ibm.bamoe.pim.api.model.NodeMapping;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jbpm.util.PatternConstants;
import org.jbpm.workflow.core.node.EventNode;
import org.kie.kogito.internal.process.runtime.KogitoNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extracts {@link EventMapping} records from the node mappings configured in a migration plan.
 *
 * <p>This class is a pure analyser — it reads source and target process graph nodes and
 * determines which catch-event nodes have had their event type renamed, without modifying
 * any database state. Callers are responsible for applying the extracted mappings.
 *
 * <p>Only <em>Message</em> and <em>Signal</em> catch events are considered. All other node
 * types (activities, gateways, events of other types, etc.) are silently skipped.
 */
class EventMappingExtractor {

    private static final Logger LOGGER = LoggerFactory.getLogger(EventMappingExtractor.class);

    private EventMappingExtractor() {
    }

    /**
     * A resolved event name mapping between a source catch event and its target counterpart.
     *
     * @param sourceEventName the event type name in the source process
     * @param targetEventName the event type name in the target process
     * @param targetNodeId    the node ID in the target process
     * @param dynamic         {@code true} when the event name contains a BPMN parameter expression
     *                        ({@code #{...}}) and therefore cannot be applied as a static rename
     */
    record EventMapping(String sourceEventName, String targetEventName, String targetNodeId, boolean dynamic) {
    }

    /**
     * Extracts event mappings for catch events whose event type names differ between
     * the source and target processes.
     *
     * <p>When {@code nodeMappings} is empty or {@code null} the extractor falls back to
     * an implicit 1-to-1 mapping derived from nodes that share the same ID in both processes.
     *
     * @param nodeMappings  explicit node ID mappings from the migration plan, may be empty
     * @param sourceProcess the source process definition
     * @param targetProcess the target process definition
     * @return ordered list of resolved event mappings; never {@code null}
     */
    static List<EventMapping> extract(Collection<NodeMapping> nodeMappings,
            org.kie.kogito.process.Process<? extends org.kie.kogito.Model> sourceProcess,
            org.kie.kogito.process.Process<? extends org.kie.kogito.Model> targetProcess) {

        // Keys are external-format node IDs, which node mappings must also use. Collectors.toMap
        // throws IllegalStateException if two nodes share an ID, which aborts the whole
        // extraction.
        Map<String, KogitoNode> sourceNodes = sourceProcess.findNodes(n -> true).stream()
                .collect(Collectors.toMap(n -> n.getId().toExternalFormat(), n -> n));
        Map<String, KogitoNode> targetNodes = targetProcess.findNodes(n -> true).stream()
                .collect(Collectors.toMap(n -> n.getId().toExternalFormat(), n -> n));

        Collection<NodeMapping> effectiveMappings;
        // A null collection is treated the same as an empty one, so callers can pass either.
        if (nodeMappings == null || nodeMappings.isEmpty()) {
            // Only IDs present in both processes become identity mappings. Their order follows the
            // map's key iteration, not the order of nodes in the process.
            effectiveMappings = sourceNodes.keySet().stream()
                    .filter(targetNodes::containsKey)
                    .map(id -> new NodeMapping(id, id))
                    .collect(Collectors.toList());
            LOGGER.debug("No explicit node mappings — using {} implicit mapping(s) from shared node IDs",
                    effectiveMappings.size());
        } else {
            effectiveMappings = nodeMappings;
        }

        List<EventMapping> result = new ArrayList<>();
        for (NodeMapping mapping : effectiveMappings) {
            KogitoNode sourceNode = sourceNodes.get(mapping.getSourceId());
            KogitoNode targetNode = targetNodes.get(mapping.getTargetId());

            if (sourceNode == null || targetNode == null) {
                LOGGER.debug("Skipping mapping {}: source or target node not found", mapping);
                continue;
            }

            // Only the source node must be a message/signal catch. The target only needs to be an
            // EventNode; otherwise eventType returns null and the mapping is dropped below.
            if (!isCatchEventWithEventType(sourceNode)) {
                LOGGER.debug("Skipping mapping {}: source node is not a message/signal catch event", mapping);
                continue;
            }

            String oldName = eventType(sourceNode);
            String newName = eventType(targetNode);

            if (oldName == null || newName == null) {
                LOGGER.debug("Skipping mapping {}: could not resolve event type name", mapping);
                continue;
            }

            // Unchanged names are dropped, so the result holds renames only.
            if (oldName.equals(newName)) {
                LOGGER.debug("Skipping mapping {}: event name '{}' is unchanged", mapping, oldName);
                continue;
            }

            // One parameter expression on either side is enough. For example, 'order-#{id}' ->
            // 'order' counts as dynamic even though the new name is static.
            boolean dynamic = isDynamic(oldName) || isDynamic(newName);
            LOGGER.debug("Event rename detected: '{}' -> '{}' (dynamic={})", oldName, newName, dynamic);
            // Several mappings may yield entries with the same source name or target node ID. No
            // deduplication happens here.
            result.add(new EventMapping(oldName, newName, mapping.getTargetId(), dynamic));
        }

        LOGGER.debug("Extracted {} event mapping(s): {}", result.size(), result);
        return result;
    }

    // -----------------------------------------------------------------------
    // Helpers
    // -----------------------------------------------------------------------

    static boolean isCatchEventWithEventType(KogitoNode node) {
        if (!(node instanceof EventNode)) {
            return false;
        }
        // The comparison is exact and case-sensitive. A missing key or any other value excludes
        // the node.
        Object eventType = node.getMetaData().get("EventType");
        return "message".equals(eventType) || "signal".equals(eventType);
    }

    private static String eventType(KogitoNode node) {
        if (node instanceof EventNode en) {
            return en.getType();
        }
        return null;
    }

    private static boolean isDynamic(String name) {
        // A null name is never dynamic.
        return name != null && PatternConstants.PARAMETER_MATCHER.matcher(name).find();
    }
}
