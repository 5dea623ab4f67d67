package com.ibm.bamoe.rbac.config;

import com.ibm.bamoe.rbac.api.RbacConfigKeys;
import com.ibm.bamoe.rbac.permissions.model.RbacPermission;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Validates the parsed RBAC role-permission configuration at startup.
 * Logs warnings for missing or empty configuration and info for loaded roles.
 *
 */
public class RbacConfigValidator {

    private static final Logger LOGGER = LoggerFactory.getLogger(RbacConfigValidator.class);

    /**
     * Validates the parsed role-permission map and logs diagnostic information about the config.
     *
     * @param rolePermissions the parsed role to permissions map
     */
    public void validateAtStartup(Map<String, Set<RbacPermission>> rolePermissions) {
        // With an empty map this returns early, so neither the per-role warnings nor the summary
        // are logged.
        if (rolePermissions.isEmpty()) {
            LOGGER.warn("No RBAC permissions configured (no {}* properties found). "
                    + "All {} responses will return empty permissions.",
                    RbacConfigKeys.RBAC_PERMISSIONS_PREFIX, RbacConfigKeys.RBAC_IDENTITY_ENDPOINT);
            return;
        }

        for (Map.Entry<String, Set<RbacPermission>> entry : rolePermissions.entrySet()) {
            // An empty set means every listed entry was blank or unknown, so this role grants
            // nothing.
            if (entry.getValue().isEmpty()) {
                LOGGER.warn("Role '{}' has no valid permissions configured.", entry.getKey());
            }
        }

        LOGGER.info("RBAC configuration loaded: {} role(s) configured", rolePermissions.size());
        // Values are sorted so the log line does not depend on set iteration order.
        rolePermissions.forEach((role, perms) -> LOGGER.info("  Role '{}': {}",
                role, perms.stream().map(RbacPermission::getValue).sorted().collect(Collectors.joining(", "))));
    }
}
