package com.ibm.bamoe.rbac.dataindex.config;

import com.ibm.bamoe.rbac.permissions.model.GraphQLOperation;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses Data-Index RBAC configuration from the bamoe.data-index.* properties.
 *
 * <p><b>Configuration format:</b>
 * {@code bamoe.data-index.<operation>.roles = role1,role2,...}
 *
 * <p>Each property maps a GraphQL operation name to a comma-separated list of roles
 * that the user must have (at least one) to execute that operation.</p>
 */
public class DataIndexRbacConfigParser {

    private static final Logger LOG = LoggerFactory.getLogger(DataIndexRbacConfigParser.class);

    /**
     * Parse per-operation role configuration from a map of properties.
     */
    public Map<GraphQLOperation, Set<String>> parseOperationRoles(Map<String, String> properties) {
        Map<GraphQLOperation, Set<String>> operationRoles = new HashMap<>();

        for (Map.Entry<String, String> entry : properties.entrySet()) {
            String key = entry.getKey();

            // Keys under the prefix that lack the roles suffix are skipped without any log; only
            // unknown operations and empty role lists are warned about.
            if (!key.startsWith(DataIndexRbacConfigKeys.DATA_INDEX_CONFIG_PREFIX)
                    || !key.endsWith(DataIndexRbacConfigKeys.DATA_INDEX_CONFIG_SUFFIX)) {
                continue;
            }

            // Keeps only the text between prefix and suffix, e.g.
            // "bamoe.data-index.processInstances.roles" gives "processInstances".
            String operationName = key.substring(
                    DataIndexRbacConfigKeys.DATA_INDEX_CONFIG_PREFIX.length(),
                    key.length() - DataIndexRbacConfigKeys.DATA_INDEX_CONFIG_SUFFIX.length());

            GraphQLOperation operation = GraphQLOperation.fromOperationName(operationName);
            if (operation == null) {
                LOG.warn("Unknown GraphQL operation '{}' in config key '{}'. Ignoring.", operationName, key);
                continue;
            }

            // " a, b,,a " becomes {a, b}: entries are trimmed, blanks are dropped and duplicates
            // collapse.
            Set<String> roles = Arrays.stream(entry.getValue().split(","))
                    .map(String::trim)
                    .filter(s -> !s.isEmpty())
                    .collect(Collectors.toSet());

            // A value made only of commas or spaces leaves the operation unmapped, which denies
            // it, instead of failing startup.
            if (roles.isEmpty()) {
                LOG.warn("Empty roles for operation '{}' in config key '{}'. Ignoring.", operationName, key);
                continue;
            }

            operationRoles.put(operation, Collections.unmodifiableSet(roles));
        }

        // Callers get read-only views; the map is empty when no key matches.
        return Collections.unmodifiableMap(operationRoles);
    }
}
