package com.ibm.bamoe.rbac.dataindex.config;

import com.ibm.bamoe.rbac.permissions.model.GraphQLOperation;

import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Validates Data-Index RBAC configuration at startup and logs the active mapping.
 *
 * <p>An operation with no configured roles is denied (fail-closed): it returns FORBIDDEN.
 * There is no "unconfigured = open" path.</p>
 */
public class DataIndexRbacConfigValidator {

    private static final Logger LOG = LoggerFactory.getLogger(DataIndexRbacConfigValidator.class);

    /**
     * Validate configuration at startup and log the active configuration.
     *
     * @param operationRoles configured operation → roles map
     */
    public void validateAtStartup(Map<GraphQLOperation, Set<String>> operationRoles) {
        final String keyExample = "bamoe.data-index.<operation>.roles";

        // An empty map logs one warning and returns, so no per-operation lines are written.
        if (operationRoles.isEmpty()) {
            LOG.warn("No Data-Index RBAC roles are configured, so every Data-Index GraphQL operation"
                    + " returns FORBIDDEN. Set '{}' to allow roles for the operations you want to expose.",
                            keyExample);
            return;
        }

        // This method only logs and never throws, so configuration problems do not stop startup.
        LOG.info("Data-Index RBAC active: {} operation(s) have roles configured; any operation without "
                + "configured roles returns FORBIDDEN.", operationRoles.size());
        for (Map.Entry<GraphQLOperation, Set<String>> entry : operationRoles.entrySet()) {
            LOG.info("  {} -> {}", entry.getKey().getOperationName(), entry.getValue());
        }
        // Operations without roles are listed only at debug level, so the info output shows just
        // the granted ones.
        for (GraphQLOperation op : GraphQLOperation.values()) {
            if (!operationRoles.containsKey(op)) {
                LOG.debug("Data-Index operation '{}' has no configured roles; it returns FORBIDDEN.", op.getOperationName());
            }
        }
    }
}
