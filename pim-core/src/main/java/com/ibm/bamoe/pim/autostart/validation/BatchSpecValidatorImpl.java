/*
 * Checks a batch of installed-plan specs and collects every rule violation rather than stopping at
 * the first. validate first drops any spec with a blank required field. It then runs the
 * duplicate-source, self-loop, inverse-pair and deployed-target checks on the remaining complete
 * specs only, so those checks compare fields with equals without null checks. Each violation is
 * logged at error level and appended to one shared list, grouped by check in the order the checks
 * run. The Processes registry is consulted only by the deployed-target check.
 */
package com.ibm.bamoe.pim.autostart.validation;

import com.ibm.bamoe.pim.api.model.InstalledPlanSpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.kie.kogito.Model;
import org.kie.kogito.process.Processes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BatchSpecValidatorImpl implements BatchSpecValidator {

    private static final Logger LOGGER = LoggerFactory.getLogger(BatchSpecValidatorImpl.class);

    /**
     * Registry of deployed processes, queried once per complete spec by its target id.
     */
    private final Processes processes;

    public BatchSpecValidatorImpl(Processes processes) {
        this.processes = processes;
    }

    @Override
    public BatchSpecValidationResult validate(List<InstalledPlanSpec> specs) {
        // Null or empty input passes at once, without logging or querying the registry.
        if (specs == null || specs.isEmpty()) {
            return BatchSpecValidationResult.passed();
        }

        List<String> violations = new ArrayList<>();

        // Incomplete specs are reported here and excluded from every later check, so each yields
        // exactly one violation.
        List<InstalledPlanSpec> completeSpecs = validateRequiredFields(specs, violations);

        Map<String, List<InstalledPlanSpec>> specsBySourceCoordinate = groupBySourceCoordinate(completeSpecs);
        validateDuplicateSources(specsBySourceCoordinate, violations);
        validateSelfLoops(completeSpecs, violations);
        validateInversePairs(completeSpecs, specsBySourceCoordinate, violations);
        validateTargetProcessesExist(completeSpecs, violations);

        // failed() throws on an empty list, so the no-violation case must take the passed()
        // branch.
        return violations.isEmpty()
                ? BatchSpecValidationResult.passed()
                : BatchSpecValidationResult.failed(violations);
    }

    private List<InstalledPlanSpec> validateRequiredFields(List<InstalledPlanSpec> specs, List<String> violations) {
        List<InstalledPlanSpec> complete = new ArrayList<>();
        for (InstalledPlanSpec spec : specs) {
            // Only the first blank field is named, checked in the order source id, source version,
            // target id, target version.
            String missingField = findMissingField(spec);
            if (missingField != null) {
                recordViolation(violations, "Spec '" + spec.getFileName()
                        + "' is missing required field '" + missingField + "'.");
                continue;
            }
            complete.add(spec);
        }
        return complete;
    }

    private void validateDuplicateSources(Map<String, List<InstalledPlanSpec>> specsBySourceCoordinate, List<String> violations) {
        for (Map.Entry<String, List<InstalledPlanSpec>> entry : specsBySourceCoordinate.entrySet()) {
            List<InstalledPlanSpec> claimants = entry.getValue();
            // Example: a.json and b.json both sourcing order@1 give one message ending 'a.json and
            // b.json', in input order; messages for different coordinates follow HashMap order.
            if (claimants.size() > 1) {
                String fileNames = claimants.stream()
                        .map(InstalledPlanSpec::getFileName)
                        .collect(Collectors.joining(" and "));
                recordViolation(violations, "Source process " + entry.getKey()
                        + " is referenced by more than one spec: " + fileNames + ".");
            }
        }
    }

    private void validateSelfLoops(List<InstalledPlanSpec> specs, List<String> violations) {
        for (InstalledPlanSpec spec : specs) {
            // Both id and version must match, so order@1 to order@2 passes here.
            if (spec.getSourceProcessId().equals(spec.getTargetProcessId())
                    && spec.getSourceProcessVersion().equals(spec.getTargetProcessVersion())) {
                recordViolation(violations, "Spec '" + spec.getFileName()
                        + "' defines a migration from " + coordinateKey(spec.getSourceProcessId(), spec.getSourceProcessVersion())
                        + " to itself.");
            }
        }
    }

    private void validateInversePairs(List<InstalledPlanSpec> specs,
                                       Map<String, List<InstalledPlanSpec>> specsBySourceCoordinate,
                                       List<String> violations) {
        // When two specs share a source coordinate the later one in the list wins; that clash is
        // already reported as a duplicate.
        Map<String, InstalledPlanSpec> specBySourceCoordinate = new HashMap<>();
        for (InstalledPlanSpec spec : specs) {
            specBySourceCoordinate.put(
                    coordinateKey(spec.getSourceProcessId(), spec.getSourceProcessVersion()), spec);
        }

        Set<String> reportedPairKeys = new HashSet<>();
        for (InstalledPlanSpec candidate : specs) {
            String inverseSourceCoordinate = coordinateKey(candidate.getTargetProcessId(), candidate.getTargetProcessVersion());
            // A spec whose source is this candidate's target is an inverse only if its own target
            // is this candidate's source, e.g. a.json order@1 to order@2 and b.json order@2 to
            // order@1.
            InstalledPlanSpec inverse = specBySourceCoordinate.get(inverseSourceCoordinate);
            // A self-loop spec maps to itself here; it is already reported as a self-loop
            if (inverse != null
                    && inverse != candidate
                    && inverse.getTargetProcessId().equals(candidate.getSourceProcessId())
                    && inverse.getTargetProcessVersion().equals(candidate.getSourceProcessVersion())) {
                // Each pair is met twice, once from each side; ordering the file names makes both
                // visits give one key, so the pair is reported once, named from whichever spec
                // comes first in the list.
                String pairKey = canonicalPairKey(candidate.getFileName(), inverse.getFileName());
                if (reportedPairKeys.add(pairKey)) {
                    recordViolation(violations, "Specs '" + candidate.getFileName()
                            + "' and '" + inverse.getFileName()
                            + "' define opposite migrations for "
                            + coordinateKey(candidate.getSourceProcessId(), candidate.getSourceProcessVersion())
                            + " ↔ " + coordinateKey(candidate.getTargetProcessId(), candidate.getTargetProcessVersion()) + ".");
                }
            }
        }
    }

    private void validateTargetProcessesExist(List<InstalledPlanSpec> specs, List<String> violations) {
        for (InstalledPlanSpec spec : specs) {
            String targetId = spec.getTargetProcessId();
            String expectedVersion = spec.getTargetProcessVersion();
            // Looked up by id alone, so a missing process and a wrong version produce different
            // messages.
            org.kie.kogito.process.Process<? extends Model> deployedProcess = processes.processById(targetId);
            if (deployedProcess == null) {
                recordViolation(violations, "Spec '" + spec.getFileName()
                        + "' targets process '" + targetId
                        + "', but no process with that id is currently deployed.");
                continue;
            }
            // Exact string comparison: "1.0" and "1.00" count as different versions, and a
            // deployed process without a version matches none.
            if (!expectedVersion.equals(deployedProcess.version())) {
                recordViolation(violations, "Spec '" + spec.getFileName()
                        + "' expects process '" + targetId
                        + "' at version '" + expectedVersion
                        + "', but the deployed version is '" + deployedProcess.version() + "'.");
            }
        }
    }

    private static Map<String, List<InstalledPlanSpec>> groupBySourceCoordinate(List<InstalledPlanSpec> specs) {
        Map<String, List<InstalledPlanSpec>> index = new HashMap<>();
        for (InstalledPlanSpec spec : specs) {
            // Grouping keeps every spec sharing a coordinate, which the duplicate report needs to
            // name them all.
            index.computeIfAbsent(coordinateKey(spec.getSourceProcessId(), spec.getSourceProcessVersion()),
                    k -> new ArrayList<>()).add(spec);
        }
        return index;
    }

    private static String findMissingField(InstalledPlanSpec spec) {
        if (isBlank(spec.getSourceProcessId())) {
            return "sourceProcessId";
        }
        if (isBlank(spec.getSourceProcessVersion())) {
            return "sourceProcessVersion";
        }
        if (isBlank(spec.getTargetProcessId())) {
            return "targetProcessId";
        }
        if (isBlank(spec.getTargetProcessVersion())) {
            return "targetProcessVersion";
        }
        return null;
    }

    private static String coordinateKey(String processId, String processVersion) {
        return processId + "@" + processVersion;
    }

    private static String canonicalPairKey(String fileNameA, String fileNameB) {
        // Example: b.json with a.json gives a.json|b.json in either argument order.
        return fileNameA.compareTo(fileNameB) <= 0
                ? fileNameA + "|" + fileNameB
                : fileNameB + "|" + fileNameA;
    }

    private void recordViolation(List<String> violations, String message) {
        // Logged as found, before the batch result is built.
        LOGGER.error(message);
        violations.add(message);
    }

    private static boolean isBlank(String value) {
        // Whitespace-only values count as missing, since String.isBlank treats them as blank.
        return value == null || value.isBlank();
    }
}
