package com.ibm.bamoe.rbac.validation.model;

/**
 * Outcome of one validator for one permission; {@code reason} is null when valid.
 */
public record ValidationResult(boolean isValid, String reason) {

    public static ValidationResult valid() {
        return new ValidationResult(true, null);
    }

    public static ValidationResult invalid(String reason) {
        return new ValidationResult(false, reason);
    }
}
