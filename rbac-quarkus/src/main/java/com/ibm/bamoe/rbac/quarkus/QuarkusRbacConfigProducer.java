package com.ibm.bamoe.rbac.quarkus;

import com.ibm.bamoe.rbac.api.RbacConfigKeys;
import com.ibm.bamoe.rbac.api.service.RbacPermissionService;
import com.ibm.bamoe.rbac.config.RbacConfigParser;
import com.ibm.bamoe.rbac.config.RbacConfigValidator;
import com.ibm.bamoe.rbac.permissions.model.RbacPermission;
import com.ibm.bamoe.rbac.service.RbacPermissionServiceImpl;

import io.smallrye.config.SmallRyeConfig;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.enterprise.inject.Produces;
import jakarta.inject.Inject;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Quarkus CDI producer for the RBAC permission service.
 *
 * <p>This producer reads the {@code bamoe.rbac.permissions.*} properties
 * from the MicroProfile configuration sources backed by SmallRye Config.
 *
 * <p>The producer:
 * <ol>
 *   <li>Parses the raw configuration via {@link RbacConfigParser}</li>
 *   <li>Validates the parsed configuration via {@link RbacConfigValidator}</li>
 *   <li>Produces a {@link RbacPermissionService} bean for CDI injection</li>
 * </ol>
 */
@ApplicationScoped
public class QuarkusRbacConfigProducer {

    private static final Logger LOGGER = LoggerFactory.getLogger(QuarkusRbacConfigProducer.class);

    /**
     * The same map instance is handed to the service and returned by getRolePermissions.
     */
    private final Map<String, Set<RbacPermission>> rolePermissions;
    private final RbacPermissionService permissionService;

    @Inject
    public QuarkusRbacConfigProducer(SmallRyeConfig config) {
        RbacConfigParser parser = new RbacConfigParser();

        // Collect all bamoe.rbac.permissions.* properties from SmallRyeConfig.
        // We iterate over all known property names and filter by prefix.
        Map<String, String> rbacProperties = new HashMap<>();
        // Only names starting with the full prefix, trailing dot included, are kept; a property
        // whose value is not present is skipped rather than stored as null.
        for (String propertyName : config.getPropertyNames()) {
            if (propertyName.startsWith(RbacConfigKeys.RBAC_PERMISSIONS_PREFIX)) {
                config.getOptionalValue(propertyName, String.class)
                        .ifPresent(value -> rbacProperties.put(propertyName, value));
            }
        }

        // Parse the configuration
        this.rolePermissions = parser.parseRolePermissions(rbacProperties);

        // Validate references
        RbacConfigValidator validator = new RbacConfigValidator();
        // Validation runs on the parsed map before the service is built from it, so an exception
        // here stops the bean from being constructed.
        validator.validateAtStartup(this.rolePermissions);

        // Create the permission service
        this.permissionService = new RbacPermissionServiceImpl(this.rolePermissions);

        LOGGER.debug("RBAC config producer initialized with {} role(s)", this.rolePermissions.size());
    }

    /** No-arg constructor for CDI proxying. */
    QuarkusRbacConfigProducer() {
        // Proxy instances carry an empty, unmodifiable map and a service with no roles.
        this.rolePermissions = Map.of();
        this.permissionService = new RbacPermissionServiceImpl(this.rolePermissions);
    }

    /**
     * Accessor for the resolved role-permissions map.
     *
     * @return role-name → permissions map
     */
    public Map<String, Set<RbacPermission>> getRolePermissions() {
        return rolePermissions;
    }

    /**
     * Produces the {@link RbacPermissionService} bean.
     *
     * @return the RBAC permission service
     */
    @Produces
    @ApplicationScoped
    public RbacPermissionService rbacPermissionService() {
        // Every call returns the instance built in the constructor.
        return permissionService;
    }
}
