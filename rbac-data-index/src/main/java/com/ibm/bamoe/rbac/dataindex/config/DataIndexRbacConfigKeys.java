package com.ibm.bamoe.rbac.dataindex.config;

import com.ibm.bamoe.rbac.permissions.model.GraphQLOperation;

/**
 * Configuration keys specific to the BAMOE RBAC Data-Index add-on.
 *
 * <p><b>Data-Index operation roles:</b>
 * {@code bamoe.data-index.<operation>.roles = role1,role2,...}
 *
 * <p>The {@code <operation>} placeholder is the GraphQL field name, e.g.
 * {@code processInstances}, {@code userTaskInstances}. Omitting the property disables access to
 * that operation (no role can satisfy it).</p>
 *
 * <p><b>Example — minimal setup:</b></p>
 * <pre>
 * # Application can read processes and tasks
 * bamoe.data-index.processInstances.roles=app-role
 * bamoe.data-index.userTaskInstances.roles=app-role
 * bamoe.data-index.processDefinitions.roles=app-role
 * </pre>
 */
public final class DataIndexRbacConfigKeys {

    /** Feature name of the Data-Index RBAC add-on */
    public static final String DATA_INDEX_RBAC_FEATURE_NAME = "bamoe-rbac-data-index";

    /** Prefix for per-operation role config keys */
    public static final String DATA_INDEX_CONFIG_PREFIX = "bamoe.data-index.";

    /** Suffix for per-operation role config keys */
    public static final String DATA_INDEX_CONFIG_SUFFIX = ".roles";

    /**
     * Kogito configuration key listing the roles allowed to impersonate other users.
     *
     * Example:
     * {@code kogito.security.auth.impersonation.allowed-for-roles=admin-role,app-role}
     */
    public static final String KOGITO_IMPERSONATION_ALLOWED_ROLES =
            "kogito.security.auth.impersonation.allowed-for-roles";

    private DataIndexRbacConfigKeys() {
        // Prevent instantiation
    }

    /**
     * Build the config key for a specific GraphQL operation name.
     */
    public static String dataIndexOperationKey(GraphQLOperation operation) {
        // The parser strips exactly this prefix and suffix to recover the operation name, so the
        // two must stay in step with it.
        return DATA_INDEX_CONFIG_PREFIX + operation.getOperationName() + DATA_INDEX_CONFIG_SUFFIX;
    }

    /**
     * Build the config key for a string operation name.
     */
    public static String dataIndexOperationKey(String operationName) {
        // The name is not checked here: "jobs" gives "bamoe.data-index.jobs.roles", and an unknown
        // name still yields a key, which the parser later ignores with a warning.
        return DATA_INDEX_CONFIG_PREFIX + operationName + DATA_INDEX_CONFIG_SUFFIX;
    }
}
