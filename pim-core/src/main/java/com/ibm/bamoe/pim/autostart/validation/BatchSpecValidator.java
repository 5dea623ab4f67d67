package com.ibm.bamoe.pim.autostart.validation;

import com.ibm.bamoe.pim.api.model.InstalledPlanSpec;

import java.util.List;

/**
 * Validates a batch of {@link InstalledPlanSpec} instances.
 *
 * <p>The validator enforces the following cross-spec rules, in order. All violations are
 * collected before the batch is rejected as a whole:
 *
 * <ol>
 *   <li><strong>Required fields.</strong> Every spec must populate {@code sourceProcessId},
 *       {@code sourceProcessVersion}, {@code targetProcessId}, and {@code targetProcessVersion}.
 *       A blank or null field fails the batch with a message naming the offending file
 *       and field.</li>
 *   <li><strong>Duplicate source coordinates.</strong> Two specs that share the same
 *       {@code (sourceProcessId, sourceProcessVersion)} are an error.</li>
 *   <li><strong>Self-loops.</strong> A spec whose source {@code (id, version)} matches its target
 *       {@code (id, version)} is rejected.</li>
 *   <li><strong>Symmetric pairs.</strong> Two specs that are inverses of each other ("A → B" and
 *       "B → A") are rejected.</li>
 *   <li><strong>Live target processes.</strong> For every spec, {@code targetProcessId} is resolved
 *       via {@link org.kie.kogito.process.Processes#processById(String)} and the resolved process's
 *       {@code version()} must match {@code targetProcessVersion}. A missing target id or a
 *       mismatched version fails the batch.</li>
 * </ol>
 */
public interface BatchSpecValidator {

    /**
     * Validates the supplied specs as a batch. An empty or null list passes trivially.
     *
     * @param specs the list of loaded and parsed specs to validate; may be {@code null} or empty
     * @return a {@link BatchSpecValidationResult} with {@code hasPassed() == true} when every rule
     * is satisfied, otherwise a result with the complete list of violations
     */
    BatchSpecValidationResult validate(List<InstalledPlanSpec> specs);
}
