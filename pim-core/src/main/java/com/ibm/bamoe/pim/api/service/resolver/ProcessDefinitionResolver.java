package com.ibm.bamoe.pim.api.service.resolver;

import com.ibm.bamoe.pim.api.model.MigrationPlan;
import com.ibm.bamoe.pim.api.model.MigrationPlanType;
import com.ibm.bamoe.pim.api.model.PlanSpec;
import com.ibm.bamoe.pim.api.service.resolver.stubs.InstalledProcess;
import com.ibm.bamoe.pim.api.service.resolver.stubs.RemoteProcess;
import com.ibm.bamoe.pim.api.service.resolver.util.ProcessDefinitionParser;

import java.util.Collection;
import java.util.Objects;
import java.util.Optional;

import org.kie.kogito.process.ProcessInstancesFactory;
import org.kie.kogito.process.Processes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Resolves process definitions locally via the Kogito {@link Processes} registry.
 *
 * <ul>
 *   <li><b>Source process</b>: if {@code sourceProcessXml} is provided, the BPMN is parsed
 *       inline. Otherwise, the source process is looked up locally; for saved INSTALLED
 *       plans without a matching local process an {@link InstalledProcess} stub is used,
 *       in all other cases the resolver returns an empty Optional.
 *   <li><b>Target process</b>: always resolved locally.
 * </ul>
 */
public class ProcessDefinitionResolver {

    private static final Logger LOGGER = LoggerFactory.getLogger(ProcessDefinitionResolver.class);

    private final Processes processes;
    private final ProcessInstancesFactory processInstancesFactory;

    public ProcessDefinitionResolver(Processes processes, ProcessInstancesFactory processInstancesFactory) {
        this.processes = processes;
        this.processInstancesFactory = processInstancesFactory;
    }

    /**
     * Either side may be empty when it cannot be resolved; callers decide how to treat that.
     */
    public record ProcessResolutionContext(
            Optional<org.kie.kogito.process.Process<? extends org.kie.kogito.Model>> sourceProcess,
            Optional<org.kie.kogito.process.Process<? extends org.kie.kogito.Model>> targetProcess) {
    }

    /**
     * Resolves source and target processes for a migration plan.
     *
     * @param planSpec the migration plan specification
     * @return context containing optional source and target processes
     */
    public ProcessResolutionContext resolveProcesses(PlanSpec planSpec) {
        // Source and target are resolved independently, so failing to resolve one does not stop
        // the other.
        Optional<org.kie.kogito.process.Process<? extends org.kie.kogito.Model>> sourceProcess = resolveSourceProcess(planSpec);
        Optional<org.kie.kogito.process.Process<? extends org.kie.kogito.Model>> targetProcess = resolveTargetProcess(planSpec);
        return new ProcessResolutionContext(sourceProcess, targetProcess);
    }

    /**
     * Resolves source and target processes for a saved migration plan.
     *
     * @param plan the migration plan entity
     * @return context containing optional source and target processes
     */
    public ProcessResolutionContext resolveProcesses(MigrationPlan plan) {
        Optional<org.kie.kogito.process.Process<? extends org.kie.kogito.Model>> sourceProcess = resolveSourceProcess(plan);
        Optional<org.kie.kogito.process.Process<? extends org.kie.kogito.Model>> targetProcess = resolveTargetProcess(plan);
        return new ProcessResolutionContext(sourceProcess, targetProcess);
    }

    /**
     * Resolves the source process.
     * <p>
     * If {@code sourceProcessXml} is provided, parses it into a {@link RemoteProcess}.
     * Otherwise, looks up the process locally by ID (without version check);
     * returns an empty Optional when no local process exists.
     */
    Optional<org.kie.kogito.process.Process<? extends org.kie.kogito.Model>> resolveSourceProcess(PlanSpec planSpec) {
        // Whitespace-only XML counts as absent and falls through to the local lookup.
        if (planSpec.getSourceProcessXml() != null && !planSpec.getSourceProcessXml().trim().isEmpty()) {
            LOGGER.debug("Resolving source process from XML: id={}, version={}",
                    planSpec.getSourceProcessId(), planSpec.getSourceProcessVersion());
            // The ID and version come from the spec, not from the parsed XML. If parsing fails the
            // result is empty, with no local fallback.
            return parseProcessFromXml(planSpec.getSourceProcessXml())
                    .map(kieProcessDefinition -> new RemoteProcess(
                            planSpec.getSourceProcessId(),
                            planSpec.getSourceProcessVersion(),
                            kieProcessDefinition,
                            processInstancesFactory));
        }

        LOGGER.debug("Resolving source process locally: id={}", planSpec.getSourceProcessId());
        // No version check here: whichever version is registered under this ID is returned.
        return getLocalProcess(planSpec.getSourceProcessId());
    }

    /**
     * Resolves the target process locally by ID.
     */
    Optional<org.kie.kogito.process.Process<? extends org.kie.kogito.Model>> resolveTargetProcess(PlanSpec planSpec) {
        LOGGER.debug("Resolving target process locally: id={}", planSpec.getTargetProcessId());
        return getLocalProcess(planSpec.getTargetProcessId());
    }

    /**
     * Resolves the source process for a saved migration plan.
     * <p>
     * If {@code sourceProcessXml} is present, parses it into a {@link RemoteProcess}
     * and returns empty when parsing fails. Otherwise, attempts to find the source
     * process locally with the configured {@code sourceProcessVersion}; for INSTALLED
     * plans an {@link InstalledProcess} stub is returned when none is found.
     */
    Optional<org.kie.kogito.process.Process<? extends org.kie.kogito.Model>> resolveSourceProcess(MigrationPlan plan) {
        if (plan.getSourceProcessXml() != null && !plan.getSourceProcessXml().trim().isEmpty()) {
            LOGGER.debug("Resolving source process from XML in plan: id={}, version={}",
                    plan.getSourceProcessId(), plan.getSourceProcessVersion());
            Optional<org.kie.kogito.process.Process<? extends org.kie.kogito.Model>> fromXml = parseProcessFromXml(plan.getSourceProcessXml())
                    .map(kieProcessDefinition -> new RemoteProcess(
                            plan.getSourceProcessId(),
                            plan.getSourceProcessVersion(),
                            kieProcessDefinition,
                            processInstancesFactory));
            // Present but unparsable XML returns empty rather than trying the local registry or
            // the stub. This keeps an invalid plan from resolving to some other definition.
            if (fromXml.isPresent()) {
                return fromXml;
            }
            LOGGER.warn("Plan {}: source process XML is present but could not be parsed — invalid configuration (id={}, version={})",
                    plan.getId(), plan.getSourceProcessId(), plan.getSourceProcessVersion());
            return Optional.empty();
        }

        // Unlike the PlanSpec path, the registered version must equal the plan's version exactly.
        // A mismatch is logged and treated as not found.
        Optional<org.kie.kogito.process.Process<? extends org.kie.kogito.Model>> local =
                getLocalProcessByVersion(plan.getSourceProcessId(), plan.getSourceProcessVersion());
        if (local.isPresent()) {
            return local;
        }

        // INSTALLED plans without XML and without a matching local process use a stub
        if (plan.getPlanType() == MigrationPlanType.INSTALLED) {
            LOGGER.debug("Resolving INSTALLED source process stub (no XML, not in local registry): id={}, version={}",
                    plan.getSourceProcessId(), plan.getSourceProcessVersion());
            // The stub is used only for INSTALLED plans, and only after both the XML path and the
            // versioned local lookup found nothing.
            return Optional.of(new InstalledProcess(
                    plan.getSourceProcessId(),
                    plan.getSourceProcessVersion(),
                    processInstancesFactory));
        }

        LOGGER.debug("Source process not found locally: id={}, version={}",
                plan.getSourceProcessId(), plan.getSourceProcessVersion());
        return Optional.empty();
    }

    /**
     * Resolves the target process for a saved migration plan locally,
     * matching the configured {@code targetProcessVersion}.
     */
    Optional<org.kie.kogito.process.Process<? extends org.kie.kogito.Model>> resolveTargetProcess(MigrationPlan plan) {
        // No stub fallback for targets; a version mismatch yields empty.
        return getLocalProcessByVersion(plan.getTargetProcessId(), plan.getTargetProcessVersion());
    }

    /**
     * Returns all locally registered processes.
     */
    public Collection<org.kie.kogito.process.Process<? extends org.kie.kogito.Model>> allProcesses() {
        return processes.processIds().stream().<org.kie.kogito.process.Process<? extends org.kie.kogito.Model>> map(processes::processById).toList();
    }

    /**
     * Returns a process by its ID (without version check).
     *
     * @param processId the process ID
     * @return the process, or null if not found
     */
    public org.kie.kogito.process.Process<? extends org.kie.kogito.Model> processById(String processId) {
        // Unlike the private Optional-returning lookups, this returns the registry result directly
        // and may be null.
        return processes.processById(processId);
    }

    private Optional<org.kie.kogito.process.Process<? extends org.kie.kogito.Model>> getLocalProcess(String processId) {
        return Optional.ofNullable(processes.processById(processId));
    }

    private Optional<org.kie.kogito.process.Process<? extends org.kie.kogito.Model>> getLocalProcessByVersion(String processId,
            String expectedVersion) {
        Optional<org.kie.kogito.process.Process<? extends org.kie.kogito.Model>> local = getLocalProcess(processId);
        // This is a plain equals on the registered version. A null version, expected or
        // registered, matches only a null one.
        if (local.filter(p -> Objects.equals(p.version(), expectedVersion)).isPresent()) {
            LOGGER.debug("Resolved process locally: id={}, version={}", processId, expectedVersion);
            return local;
        }
        if (local.isPresent()) {
            LOGGER.warn("Local process found for id={} but version mismatch: found={}, expected={}",
                    processId, local.get().version(), expectedVersion);
        } else {
            LOGGER.debug("Process not found locally: id={}, version={}", processId, expectedVersion);
        }
        return Optional.empty();
    }

    /**
     * Parses a BPMN XML string into a process definition.
     *
     * @param bpmnXml the BPMN XML content to parse
     * @return Optional containing the process definition if parsing succeeded, empty
     *         otherwise
     */
    private Optional<org.kie.api.definition.process.Process> parseProcessFromXml(String bpmnXml) {
        // Any exception from the parser, unchecked ones included, becomes an empty result with the
        // stack trace logged. Callers therefore see the same outcome as when the parser itself
        // returns empty.
        try {
            return ProcessDefinitionParser.parseProcessDefinition(bpmnXml);
        } catch (Exception e) {
            LOGGER.error("Failed to parse process definition from XML", e);
            return Optional.empty();
        }
    }
}
