package com.ibm.bamoe.rbac.permissions.model;

/**
 * Enum representing RBAC permissions with type-safe values.
 */
public enum RbacPermission {
    /**
     * Values follow the "resource:action" form and must stay unique, since lookup returns the
     * first exact match.
     */
    PROCESS_DEFINITIONS_VIEW("process-definitions:view"),
    PROCESS_DEFINITIONS_EXECUTE("process-definitions:execute"),
    PROCESS_INSTANCES_VIEW("process-instances:view"),
    PROCESS_INSTANCES_UPDATE("process-instances:update"),
    JOBS_VIEW("jobs:view"),
    JOBS_UPDATE("jobs:update"),
    TASKS_VIEW("tasks:view"),
    TASKS_UPDATE("tasks:update"),
    TASKS_IMPERSONATE("tasks:impersonate"),
    PIM_VIEW("pim:view"),
    PIM_UPDATE("pim:update");

    private final String value;

    RbacPermission(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Finds the RbacPermission matching the given string value.
     *
     * @param value the permission string (e.g., "tasks:view")
     * @return the matching RbacPermission
     * @throws IllegalArgumentException if no matching permission is found
     */
    public static RbacPermission fromValue(String value) {
        for (RbacPermission p : RbacPermission.values()) {
            // The comparison is case-sensitive, unlike the GraphQLOperation lookup, so
            // "Tasks:view" is rejected. A null value matches nothing and ends in the exception
            // below.
            if (p.value.equals(value)) {
                return p;
            }
        }
        throw new IllegalArgumentException("Unknown RBAC permission: " + value);
    }

    /**
     * Checks if the given string is a valid RBAC permission.
     *
     * @param value the permission string to check
     * @return true if valid, false otherwise
     */
    public static boolean isValid(String value) {
        // This applies the same exact test as fromValue, so a true result guarantees fromValue
        // will not throw. Null gives false.
        for (RbacPermission p : RbacPermission.values()) {
            if (p.value.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
