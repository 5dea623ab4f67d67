/*
 * Collects data-index RBAC settings from the Spring environment and builds one
 * GraphQLPermissionService from them. The constructor scans the property sources for prefixed
 * keys, parses them into a map from GraphQL operation to allowed roles, validates that map, and
 * adds a comma-separated impersonation role list. All of this runs once, before either bean method
 * is called. The instrumentation bean then receives a permission service and an IdentityProvider
 * from the container.
 */
package com.ibm.bamoe.rbac.dataindex.springboot;

import com.ibm.bamoe.rbac.dataindex.config.DataIndexRbacConfigKeys;
import com.ibm.bamoe.rbac.dataindex.config.DataIndexRbacConfigParser;
import com.ibm.bamoe.rbac.dataindex.config.DataIndexRbacConfigValidator;
import com.ibm.bamoe.rbac.dataindex.graphql.RbacGraphQLInstrumentation;
import com.ibm.bamoe.rbac.dataindex.service.GraphQLPermissionService;
import com.ibm.bamoe.rbac.permissions.model.GraphQLOperation;

import graphql.execution.instrumentation.Instrumentation;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.kie.kogito.auth.IdentityProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.EnumerablePropertySource;
import org.springframework.core.env.PropertySource;

/**
 * Auto-configuration for Data Index RBAC.
 *
 * <p>Reads RBAC configuration from Spring Environment at startup,
 * builds shared GraphQLPermissionService, and registers the RBAC instrumentation bean.
 */
@Configuration
public class SpringBootDataIndexRbacAutoConfiguration {

    private static final Logger LOG = LoggerFactory.getLogger(SpringBootDataIndexRbacAutoConfiguration.class);

    /**
     * Built once in the constructor and handed out unchanged by the bean method below.
     */
    private final GraphQLPermissionService permissionService;

    public SpringBootDataIndexRbacAutoConfiguration(ConfigurableEnvironment environment) {
        // Read RBAC config from Spring Environment
        Map<String, String> properties = new HashMap<>();
        // Only enumerable sources can list their names, so prefixed keys held by any other kind of
        // source are never seen by the parser.
        for (PropertySource<?> source : environment.getPropertySources()) {
            if (source instanceof EnumerablePropertySource<?> enumerable) {
                for (String name : enumerable.getPropertyNames()) {
                    if (name.startsWith(DataIndexRbacConfigKeys.DATA_INDEX_CONFIG_PREFIX)) {
                        // Sources come highest precedence first, so the first one to hold a key
                        // keeps it; a null value is stored as the string "null".
                        properties.putIfAbsent(name, String.valueOf(enumerable.getProperty(name)));
                    }
                }
            }
        }

        DataIndexRbacConfigParser parser = new DataIndexRbacConfigParser();
        Map<GraphQLOperation, Set<String>> operationRoles = parser.parseOperationRoles(properties);

        DataIndexRbacConfigValidator validator = new DataIndexRbacConfigValidator();
        // Validation runs on the parsed map before the permission service exists.
        validator.validateAtStartup(operationRoles);

        // Parse impersonation roles
        Set<String> impersonationRoles = parseImpersonationRoles(environment);

        this.permissionService = new GraphQLPermissionService(operationRoles, impersonationRoles);
    }

    @Bean
    public GraphQLPermissionService graphQLPermissionService() {
        // Returns the instance built in the constructor rather than creating a new one per call.
        return permissionService;
    }

    @Bean
    public Instrumentation rbacGraphQLInstrumentation(GraphQLPermissionService permissionService,
                                                       IdentityProvider identityProvider) {
        return new RbacGraphQLInstrumentation(permissionService, identityProvider);
    }

    private Set<String> parseImpersonationRoles(ConfigurableEnvironment environment) {
        // Unlike the prefix scan above, this is a direct lookup, which resolves the key across
        // every source, enumerable or not.
        String value = environment.getProperty(DataIndexRbacConfigKeys.KOGITO_IMPERSONATION_ALLOWED_ROLES);
        if (value == null || value.isBlank()) {
            // An absent or blank value gives an empty, immutable role set.
            return Collections.emptySet();
        }
        // Splits on commas, trims each part and drops empty parts. For example, " admin,
        // ,ops,admin" becomes {admin, ops}, because the set also removes the duplicate.
        Set<String> roles = Arrays.stream(value.split(","))
                .map(String::trim)
                .filter(s -> !s.isEmpty())
                .collect(Collectors.toSet());
        LOG.info("Impersonation roles configured: {}", roles);
        return roles;
    }
}
