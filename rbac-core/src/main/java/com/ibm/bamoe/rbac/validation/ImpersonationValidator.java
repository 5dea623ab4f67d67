package com.ibm.bamoe.rbac.validation;

import com.ibm.bamoe.rbac.api.RbacConfigKeys;
import com.ibm.bamoe.rbac.permissions.model.RbacPermission;
import com.ibm.bamoe.rbac.validation.model.ValidationResult;

import java.util.List;
import java.util.Set;

/**
 * Validates {@code tasks.impersonate} permission against the configured
 * {@code impersonation.allowed-for-roles} list.
 */
public class ImpersonationValidator {

    private final Set<String> impersonationAllowedRoles;

    /**
     * Creates an impersonation validator with the given allowed roles.
     *
     * @param impersonationAllowedRoles roles permitted to impersonate, or {@code null}
     */
    public ImpersonationValidator(Set<String> impersonationAllowedRoles) {
        this.impersonationAllowedRoles = impersonationAllowedRoles;
    }

    /**
     * Checks whether the user is allowed to hold the given permission.
     *
     * @param permission the permission being evaluated
     * @param userRoles the user's assigned roles
     * @return {@link ValidationResult#valid()} if user can use this permission;
     *         {@link ValidationResult#invalid(String)} if user cannot use this permission
     */
    public ValidationResult validate(RbacPermission permission, List<String> userRoles) {

        // Every other permission passes this check unconditionally.
        if (permission != RbacPermission.TASKS_IMPERSONATE) {
            return ValidationResult.valid();
        }

        // With no allowed-for-roles configured, null or empty, impersonation is always refused,
        // even when the role config grants it.
        if (impersonationAllowedRoles == null || impersonationAllowedRoles.isEmpty()) {
            return ValidationResult.invalid(String.format(
                    "%s permission granted but %s is not configured.",
                    RbacPermission.TASKS_IMPERSONATE.getValue(),
                    RbacConfigKeys.KOGITO_IMPERSONATION_ALLOWED_ROLES));
        }

        // A single user role found in the allowed set is enough. With no user roles the permission
        // is refused.
        boolean hasImpersonation = userRoles.stream().anyMatch(impersonationAllowedRoles::contains);
        if (!hasImpersonation) {
            return ValidationResult.invalid("User roles " + userRoles
                    + " are not in the impersonation allowed-for-roles list "
                    + impersonationAllowedRoles + ".");
        }

        return ValidationResult.valid();
    }
}
