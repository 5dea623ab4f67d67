/*
 * Outcome of a batch validation: one shared passing instance with no violations, or a failed
 * instance holding a read-only view of a non-empty violation list.
 */
package com.ibm.bamoe.pim.autostart.validation;

import java.util.Collections;
import java.util.List;

public final class BatchSpecValidationResult {

    /**
     * Every passed() call returns this instance, so passing results carry an unmodifiable empty
     * list.
     */
    private static final BatchSpecValidationResult PASSED = new BatchSpecValidationResult(true, Collections.emptyList());

    private final boolean passed;
    private final List<String> violations;

    private BatchSpecValidationResult(boolean passed, List<String> violations) {
        this.passed = passed;
        this.violations = violations;
    }

    public static BatchSpecValidationResult passed() {
        return PASSED;
    }

    public static BatchSpecValidationResult failed(List<String> violations) {
        // A failure must carry at least one message; null or empty input throws instead.
        if (violations == null || violations.isEmpty()) {
            throw new IllegalArgumentException("violations must be non-null and non-empty for a failed result");
        }
        return new BatchSpecValidationResult(false, Collections.unmodifiableList(violations));
    }

    public boolean hasPassed() {
        return passed;
    }

    public List<String> violations() {
        return violations;
    }
}
