/*
 * Holds constant configuration keys and names for role-based access control, with a helper that
 * builds per-role permission keys.
 */
package com.ibm.bamoe.rbac.api;

public final class RbacConfigKeys {

    public static final String RBAC_FEATURE_NAME = "bamoe-rbac";

    public static final String RBAC_PERMISSIONS_PREFIX = "bamoe.rbac.permissions.";

    public static final String KOGITO_IMPERSONATION_ALLOWED_ROLES = "kogito.security.auth.impersonation.allowed-for-roles";

    public static final String RBAC_VALIDATION_ENABLED = "bamoe.rbac.validation.enabled";

    public static final String QUARKUS_HTTP_AUTH_PERMISSION_PREFIX = "quarkus.http.auth.permission.";
    public static final String QUARKUS_HTTP_AUTH_POLICY_PREFIX = "quarkus.http.auth.policy.";

    public static final String RBAC_IDENTITY_ENDPOINT = "/me";

    private RbacConfigKeys() {
    }

    /**
     * The role is appended unchanged to the permissions prefix, so role admin yields
     * bamoe.rbac.permissions.admin, and a null role yields the text null.
     */
    public static String rbacPermissionKey(String role) {
        return RBAC_PERMISSIONS_PREFIX + role;
    }
}
