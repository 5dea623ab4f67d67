/*
 * Builds the GraphQL permission service once, when the bean is constructed: properties under the
 * data-index prefix are copied with their raw values, parsed into role sets per GraphQL operation
 * and handed to the validator, then joined with the impersonation roles read from a separate
 * comma-separated property. The producer method only hands out that prebuilt instance, so
 * configuration is read a single time.
 */
package com.ibm.bamoe.rbac.dataindex.quarkus;

import com.ibm.bamoe.rbac.dataindex.config.DataIndexRbacConfigKeys;
import com.ibm.bamoe.rbac.dataindex.config.DataIndexRbacConfigParser;
import com.ibm.bamoe.rbac.dataindex.config.DataIndexRbacConfigValidator;
import com.ibm.bamoe.rbac.dataindex.service.GraphQLPermissionService;
import com.ibm.bamoe.rbac.permissions.model.GraphQLOperation;

import io.smallrye.config.SmallRyeConfig;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.enterprise.inject.Produces;
import jakarta.inject.Inject;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Quarkus CDI producer that parses bamoe.data-index.* properties
 * at startup and produces the GraphQLPermissionService bean.
 */
@ApplicationScoped
public class QuarkusDataIndexRbacConfigProducer {

    private static final Logger LOG = LoggerFactory.getLogger(QuarkusDataIndexRbacConfigProducer.class);

    private final GraphQLPermissionService permissionService;

    @Inject
    public QuarkusDataIndexRbacConfigProducer(SmallRyeConfig config) {
        // Collect all bamoe.data-index.* properties
        Map<String, String> properties = new HashMap<>();
        for (String name : config.getPropertyNames()) {
            // Prefix filtering limits the parser's input to data-index keys; all other
            // configuration properties are ignored.
            if (name.startsWith(DataIndexRbacConfigKeys.DATA_INDEX_CONFIG_PREFIX)) {
                properties.put(name, config.getRawValue(name));
            }
        }

        // Parse operation roles
        DataIndexRbacConfigParser parser = new DataIndexRbacConfigParser();
        Map<GraphQLOperation, Set<String>> operationRoles = parser.parseOperationRoles(properties);

        DataIndexRbacConfigValidator validator = new DataIndexRbacConfigValidator();
        // Validation runs before the service exists, so if it throws, construction of this bean
        // fails.
        validator.validateAtStartup(operationRoles);

        Set<String> impersonationRoles = parseImpersonationRoles(config);
        this.permissionService = new GraphQLPermissionService(operationRoles, impersonationRoles);
    }

    @Produces
    @ApplicationScoped
    public GraphQLPermissionService graphQLPermissionService() {
        // Returns the instance built in the constructor; no configuration is reread here.
        return permissionService;
    }

    /**
     * Parse kogito.security.auth.impersonation.allowed-for-roles for impersonation access.
     */
    private Set<String> parseImpersonationRoles(SmallRyeConfig config) {
        String value = config.getRawValue(DataIndexRbacConfigKeys.KOGITO_IMPERSONATION_ALLOWED_ROLES);
        // A missing or blank property gives an empty set and skips the log line.
        if (value == null || value.isBlank()) {
            return Collections.emptySet();
        }
        // Entries are trimmed, empty ones dropped and duplicates merged, so " admin, ,ops,admin"
        // gives {admin, ops}.
        Set<String> roles = Arrays.stream(value.split(","))
                .map(String::trim)
                .filter(s -> !s.isEmpty())
                .collect(Collectors.toSet());
        LOG.info("Impersonation roles configured: {}", roles);
        return roles;
    }
}
