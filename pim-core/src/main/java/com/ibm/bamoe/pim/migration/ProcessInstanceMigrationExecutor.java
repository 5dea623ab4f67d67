package com.ibm.bamoe.pim.migration;

import com.ibm.bamoe.pim.api.model.MigrationPlan;
import com.ibm.bamoe.pim.api.model.NodeMapping;
import com.ibm.bamoe.pim.persistence.ProcessInstanceMigrationPlanRepository;
import com.ibm.bamoe.pim.persistence.ProcessInstanceMigrationsRepository;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jbpm.process.instance.impl.ProcessInstanceImpl;
import org.jbpm.workflow.core.impl.WorkflowProcessImpl;
import org.jbpm.workflow.core.node.WorkItemNode;
import org.jbpm.workflow.instance.impl.NodeInstanceImpl;
import org.jbpm.workflow.instance.impl.WorkflowProcessInstanceImpl;
import org.jbpm.workflow.instance.node.WorkItemNodeInstance;
import org.kie.api.definition.process.Node;
import org.kie.kogito.internal.process.runtime.KogitoWorkflowProcessInstance;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Brings a migrated instance's state to its target process: when an instance with a pending
 * migration row is read, its node instances of mapped nodes move to the target node ids (the
 * others keep theirs) and it takes the target id and version; when that instance is next written,
 * its migration row is marked applied.
 */
public class ProcessInstanceMigrationExecutor {

    private static final Logger LOGGER = LoggerFactory.getLogger(ProcessInstanceMigrationExecutor.class);
    private static final String UNIQUE_TASK_ID = "UNIQUE_TASK_ID";

    private final ProcessInstanceMigrationsRepository migrationsRepository;
    private final ProcessInstanceMigrationPlanRepository planRepository;
    private final Set<String> migratedOnRead = ConcurrentHashMap.newKeySet();

    public ProcessInstanceMigrationExecutor(ProcessInstanceMigrationsRepository migrationsRepository,
            ProcessInstanceMigrationPlanRepository planRepository) {
        this.migrationsRepository = migrationsRepository;
        this.planRepository = planRepository;
    }

    public void applyPendingMigration(KogitoWorkflowProcessInstance instance) {
        String id = instance.getStringId();
        // several pending migrations (1.0 -> 2.0 -> 3.0 before the instance was read) apply in turn
        List<MigrationPlan> pending = migrationsRepository.findPendingPlanIds(id).stream().map(planRepository::findById)
                .flatMap(Optional::stream).toList();
        if (pending.isEmpty()) {
            return;
        }
        MigrationPlan plan = pending.get(pending.size() - 1);
        Map<String, Node> targetNodes = ((WorkflowProcessImpl) instance.getProcess()).getNodesRecursively().stream()
                .collect(Collectors.toMap(n -> n.getId().toExternalFormat(), Function.identity(), (a, b) -> a));
        for (var nodeInstance : ((WorkflowProcessInstanceImpl) instance).getNodeInstances(true)) {
            NodeInstanceImpl node = (NodeInstanceImpl) nodeInstance;
            String targetId = node.getNodeId().toExternalFormat();
            for (MigrationPlan each : pending) {
                targetId = mapped(each, targetId);
            }
            if (targetNodes.containsKey(targetId)) {
                node.setNodeId(targetNodes.get(targetId).getId());
                moveTask(node, targetNodes.get(targetId));
            }
        }
        ((ProcessInstanceImpl) instance).setProcessId(plan.getTargetProcessId());
        ((ProcessInstanceImpl) instance).setProcessVersion(plan.getTargetProcessVersion());
        migratedOnRead.add(id);
        LOGGER.debug("Process instance {} read with the node mappings of plan {}", id, plan.getId());
    }

    private static String mapped(MigrationPlan plan, String nodeId) {
        return plan.getNodeMapping().stream().filter(mapping -> mapping.getSourceId().equals(nodeId)).findFirst()
                .map(NodeMapping::getTargetId).orElse(nodeId);
    }

    /**
     * A waiting user task names its task definition (the node's UNIQUE_TASK_ID): it takes the
     * target node's, so that the task completes against the target's definition.
     */
    private static void moveTask(NodeInstanceImpl node, Node targetNode) {
        if (node instanceof WorkItemNodeInstance workItemNode && targetNode instanceof WorkItemNode targetWorkItemNode
                && workItemNode.getWorkItem().getParameter(UNIQUE_TASK_ID) != null) {
            workItemNode.getWorkItem().setParameter(UNIQUE_TASK_ID, targetWorkItemNode.getWork().getParameter(UNIQUE_TASK_ID));
        }
    }

    public void markAppliedIfMigrated(KogitoWorkflowProcessInstance instance) {
        if (migratedOnRead.remove(instance.getStringId())) {
            migrationsRepository.markApplied(instance.getStringId());
            LOGGER.debug("Migration of process instance {} applied", instance.getStringId());
        }
    }
}
