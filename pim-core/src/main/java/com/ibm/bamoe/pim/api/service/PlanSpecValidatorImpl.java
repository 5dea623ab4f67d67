/*
 * Returns human-readable violations, empty when the plan passes. validate first requires all four
 * coordinates and stops if one is blank; otherwise it reports an unresolved source and an
 * undeployed target, and for each side that did resolve, checkNodes compares that side's mapping
 * ids with the process's node ids.
 */
package com.ibm.bamoe.pim.api.service;

import com.ibm.bamoe.pim.api.model.MigrationPlan;
import com.ibm.bamoe.pim.api.model.NodeMapping;
import com.ibm.bamoe.pim.api.service.resolver.ProcessDefinitionResolver.ProcessResolutionContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.kie.kogito.Model;
import org.kie.kogito.process.Process;

/**
 * Checks one plan against the resolved processes before anything changes: coordinates present,
 * source and target resolved (the target deployed at the plan's version), and mapped node ids
 * present wherever the definition is known.
 */
public class PlanSpecValidatorImpl {

    public List<String> validate(MigrationPlan plan, ProcessResolutionContext context) {
        List<String> violations = new ArrayList<>();
        if (isBlank(plan.getSourceProcessId()) || isBlank(plan.getSourceProcessVersion()) || isBlank(plan.getTargetProcessId())
                || isBlank(plan.getTargetProcessVersion())) {
            violations.add("Plan " + plan.getId() + " lacks a source or target process id or version.");
            // Only this violation is returned; resolution and node checks are skipped.
            return violations;
        }
        if (context.sourceProcess().isEmpty()) {
            violations.add("Plan " + plan.getId() + ": source process " + plan.getSourceProcessId() + " "
                    + plan.getSourceProcessVersion() + " cannot be resolved.");
        }
        if (context.targetProcess().isEmpty()) {
            violations.add("Plan " + plan.getId() + ": target process " + plan.getTargetProcessId() + " "
                    + plan.getTargetProcessVersion() + " is not deployed.");
        }
        // Each side is checked on its own, so one plan can collect violations for both source and
        // target.
        context.sourceProcess().ifPresent(source -> checkNodes(plan, source, NodeMapping::getSourceId, "source", violations));
        context.targetProcess().ifPresent(target -> checkNodes(plan, target, NodeMapping::getTargetId, "target", violations));
        return violations;
    }

    private static void checkNodes(MigrationPlan plan, Process<? extends Model> process,
            Function<NodeMapping, String> side, String label, List<String> violations) {
        // The always-true filter gathers every node, compared by external-format id, the same form
        // the mapping ids use.
        Set<String> nodeIds = process.findNodes(n -> true).stream().map(n -> n.getId().toExternalFormat()).collect(Collectors.toSet());
        // a definition without nodes (a process that is no longer deployed) cannot be checked
        if (nodeIds.isEmpty()) {
            return;
        }
        // Each mapping whose id is missing adds its own violation, repeats included. Example:
        // mappings a->x and b->y against a target holding only x give one message, that target
        // node y does not exist in the target's id and version.
        plan.getNodeMapping().stream().map(side).filter(id -> !nodeIds.contains(id))
                .forEach(id -> violations.add("Plan " + plan.getId() + ": " + label + " node " + id + " does not exist in "
                        + process.id() + " " + process.version() + "."));
    }

    private static boolean isBlank(String value) {
        return value == null || value.isBlank();
    }
}
