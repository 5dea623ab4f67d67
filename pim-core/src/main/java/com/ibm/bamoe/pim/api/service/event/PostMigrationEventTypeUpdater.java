package com.ibm.bamoe.pim.api.service.event;

import com.ibm.bamoe.pim.api.model.MigrationPlan;
import com.ibm.bamoe.pim.api.model.NodeMapping;
import com.ibm.bamoe.pim.api.service.EventInstanceScopeProvider;
import com.ibm.bamoe.pim.persistence.ProcessInstanceMigrationsRepository;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.kie.kogito.internal.process.runtime.KogitoNode;
import org.kie.kogito.process.ProcessInstance;
import org.kie.kogito.process.impl.AbstractProcessInstance;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Updates the stored event types of process instances after a migration.
 *
 * <p>When the source process definition has nodes, catch-event renames are extracted from
 * the node mappings and applied in two ways:
 *
 * <ul>
 *   <li><b>Bulk path</b> – static renames (no {@code #{...}} tokens) are applied in one
 *       bulk update across all instances of this migration.</li>
 *   <li><b>Per-instance path</b> – dynamic renames require re-reading the event types of
 *       each instance. Only instances currently waiting at a renamed event node are selected.</li>
 * </ul>
 *
 * <p>When the source process definition has no nodes, catch-event target nodes are derived
 * from the target process definition and updated per instance.
 */
public class PostMigrationEventTypeUpdater {

    private static final Logger LOGGER = LoggerFactory.getLogger(PostMigrationEventTypeUpdater.class);

    private final ProcessInstanceMigrationsRepository migrationsRepository;
    private final EventInstanceScopeProvider scopeProvider;

    public PostMigrationEventTypeUpdater(ProcessInstanceMigrationsRepository migrationsRepository,
            EventInstanceScopeProvider scopeProvider) {
        this.migrationsRepository = migrationsRepository;
        this.scopeProvider = scopeProvider;
    }

    /**
     * Updates event type tokens for all eligible instances of the given migration.
     * Chooses between the node-mapping path and the target-definition path based on
     * whether the source process has any nodes.
     *
     * @param migrationId   the migration identifier
     * @param migrationPlan the migration plan providing node mappings and process IDs
     * @param sourceProcess the resolved source process
     * @param targetProcess the resolved target process
     */
    public void update(String migrationId, MigrationPlan migrationPlan,
            org.kie.kogito.process.Process<? extends org.kie.kogito.Model> sourceProcess,
            org.kie.kogito.process.Process<? extends org.kie.kogito.Model> targetProcess) {

        // This may be null or empty; both paths below handle that.
        Collection<NodeMapping> nodeMappings = migrationPlan.getNodeMapping();
        // The path is chosen only by whether the source has any nodes. A source whose node IDs
        // match nothing still takes the extractor path and may update nothing, rather than falling
        // back to the target definition.
        boolean hasSourceNodes = !sourceProcess.findNodes(n -> true).isEmpty();

        if (hasSourceNodes) {
            // Source process definition is available — use node-mapping-based detection
            updateEventTypesWithNodeMappings(migrationId, migrationPlan, nodeMappings, sourceProcess, targetProcess);
        } else {
            // Source process definition has no nodes (e.g. a stub) — derive catch event
            // target nodes from the target process definition only
            updateEventTypesFromTargetProcessDefinition(migrationId, migrationPlan, nodeMappings, targetProcess);
        }
    }

    private void updateEventTypesWithNodeMappings(String migrationId, MigrationPlan migrationPlan,
            Collection<NodeMapping> nodeMappings,
            org.kie.kogito.process.Process<? extends org.kie.kogito.Model> sourceProcess,
            org.kie.kogito.process.Process<? extends org.kie.kogito.Model> targetProcess) {

        List<EventMappingExtractor.EventMapping> eventMappings = EventMappingExtractor.extract(nodeMappings, sourceProcess,
                targetProcess);
        if (eventMappings.isEmpty()) {
            LOGGER.debug("Migration {}: no catch-event renames — skipping event type update", migrationId);
            return;
        }

        // Static renames are keyed by source name. If one source name maps to two target names,
        // the later entry wins.
        Map<String, String> staticEventTypeRenames = new LinkedHashMap<>();
        Set<String> dynamicEventNodeIds = new LinkedHashSet<>();

        for (EventMappingExtractor.EventMapping em : eventMappings) {
            // For dynamic renames only the target node ID is kept. The new names are not passed
            // on, because the per-instance path re-reads event types from each loaded instance.
            if (em.dynamic()) {
                dynamicEventNodeIds.add(em.targetNodeId());
            } else {
                staticEventTypeRenames.put(em.sourceEventName(), em.targetEventName());
            }
        }

        // The bulk update runs before the per-instance writes. An instance touched by both ends
        // with the value read from its loaded state.
        if (!staticEventTypeRenames.isEmpty()) {
            LOGGER.info("Migration {}: bulk-updating {} static event rename(s)", migrationId,
                    staticEventTypeRenames.size());
            migrationsRepository.updateEventTypesBulk(migrationId, staticEventTypeRenames);
        }

        if (!dynamicEventNodeIds.isEmpty()) {
            updatePerInstance(migrationId, migrationPlan, targetProcess, dynamicEventNodeIds, "dynamic");
        }
    }

    /**
     * Fallback path used when the source process definition has no nodes (e.g.
     * a stub). Derives catch-event target node IDs solely from the target process
     * definition and the declared node mappings, if available.
     */
    private void updateEventTypesFromTargetProcessDefinition(String migrationId, MigrationPlan migrationPlan,
            Collection<NodeMapping> nodeMappings,
            org.kie.kogito.process.Process<? extends org.kie.kogito.Model> targetProcess) {

        // Index all target nodes by ID
        Map<String, KogitoNode> targetNodes = targetProcess.findNodes(n -> true).stream()
                .collect(Collectors.toMap(n -> n.getId().toExternalFormat(), n -> n));

        // Without mappings, every message/signal catch in the target is selected, whether or not
        // its name changed. Every instance waiting at any of them is rewritten.
        Set<String> catchEventTargetNodeIds;

        // Targets whose ID is null or unknown are dropped, and so are targets that are not
        // message/signal catch events.
        if (nodeMappings != null && !nodeMappings.isEmpty()) {
            // Use node mappings to identify target nodes, then verify they are catch events
            catchEventTargetNodeIds = nodeMappings.stream()
                    .map(NodeMapping::getTargetId)
                    .filter(id -> id != null && targetNodes.containsKey(id))
                    .filter(id -> EventMappingExtractor.isCatchEventWithEventType(targetNodes.get(id)))
                    .collect(Collectors.toCollection(LinkedHashSet::new));
        } else {
            // No node mappings available — check all target nodes that look like event catches
            catchEventTargetNodeIds = targetNodes.values().stream()
                    .filter(EventMappingExtractor::isCatchEventWithEventType)
                    .map(n -> n.getId().toExternalFormat())
                    .collect(Collectors.toCollection(LinkedHashSet::new));
            LOGGER.debug("Migration {}: no explicit node mappings — found {} catch event node(s) in target process",
                    migrationId, catchEventTargetNodeIds.size());
        }

        if (catchEventTargetNodeIds.isEmpty()) {
            LOGGER.debug("Migration {}: no catch event target nodes found — skipping event type update", migrationId);
            return;
        }

        LOGGER.info("Migration {}: {} catch event target node(s) found — running per-instance update", migrationId,
                catchEventTargetNodeIds.size());
        updatePerInstance(migrationId, migrationPlan, targetProcess, catchEventTargetNodeIds, "target-catch-events");
    }

    private void updatePerInstance(String migrationId, MigrationPlan migrationPlan,
            org.kie.kogito.process.Process<? extends org.kie.kogito.Model> targetProcess,
            Set<String> nodeIds, String label) {

        // Scope is the target process ID and version, so only instances already on the target
        // definition are considered. Instances waiting elsewhere are left untouched.
        Collection<String> instanceIds = scopeProvider.findWaitingAtNodes(
                migrationId, migrationPlan.getTargetProcessId(),
                migrationPlan.getTargetProcessVersion(), nodeIds);

        if (instanceIds.isEmpty()) {
            LOGGER.debug("Migration {}: no instances waiting at {} event nodes — skipping per-instance update",
                    migrationId, label);
            return;
        }

        LOGGER.info("Migration {}: updating event types for {} instance(s) ({} path)", migrationId,
                instanceIds.size(), label);

        for (String instanceId : instanceIds) {
            // An ID that no longer resolves is skipped without logging.
            targetProcess.instances().findById(instanceId).ifPresent(instance -> {
                // A found instance already holds its stored state, so the event types are read
                // from the internal instance directly.
                migrationsRepository.updateEventTypes(instanceId, eventTypes(instance));
            });
        }

        // The count is the number of IDs found, including any skipped because findById returned
        // nothing.
        LOGGER.info("Migration {}: per-instance event type update completed ({} path), {} instance(s) processed",
                migrationId, label, instanceIds.size());
    }

    /**
     * This cast fails with ClassCastException for instances not derived from
     * AbstractProcessInstance.
     */
    private static String[] eventTypes(ProcessInstance<?> instance) {
        return ((AbstractProcessInstance<?>) instance)
                .internalGetProcessInstance().getEventTypes();
    }

}
