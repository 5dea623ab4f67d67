package com.ibm.bamoe.rbac.config;

import com.ibm.bamoe.rbac.api.RbacConfigKeys;
import com.ibm.bamoe.rbac.permissions.model.RbacPermission;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses raw role-permission config i.e. bamoe.rbac.permissions.&lt;role&gt; = perm1,perm2
 * 
 * Validates and parses the raw property entries into structured data
 */
public class RbacConfigParser {

    private static final Logger LOGGER = LoggerFactory.getLogger(RbacConfigParser.class);

    /**
     * Parses raw properties into a unmodifiable map of role to permissions.
     * Each role maps to an unmodifiable set of RbacPermission values.
     *
     * @param properties the raw config properties containing bamoe.rbac.permissions.* entries
     * @return unmodifiable map of role to unmodifiable set of permissions
     */
    public Map<String, Set<RbacPermission>> parseRolePermissions(Map<String, String> properties) {
        Map<String, Set<RbacPermission>> rolePermissions = new HashMap<>();

        for (Map.Entry<String, String> entry : properties.entrySet()) {
            String key = entry.getKey();
            if (!key.startsWith(RbacConfigKeys.RBAC_PERMISSIONS_PREFIX)) {
                continue;
            }

            // The role is everything after the prefix, so "bamoe.rbac.permissions.admin" yields
            // "admin". A key that is exactly the prefix gives an empty role and is skipped.
            String role = key.substring(RbacConfigKeys.RBAC_PERMISSIONS_PREFIX.length());
            if (role.isEmpty()) {
                LOGGER.warn("Empty role name in RBAC config key: {}", key);
                continue;
            }

            // A value like "a, ,b," splits into "a", " ", "b". Trimming and dropping blanks leaves
            // "a" and "b", and the set collapses duplicates.
            Set<RbacPermission> permissions = Arrays.stream(entry.getValue().split(","))
                    .map(String::trim)
                    .filter(s -> !s.isEmpty())
                    .map(permValue -> {
                        if (!RbacPermission.isValid(permValue)) {
                            LOGGER.warn("Unknown RBAC permission '{}' for role '{}'. Ignoring.",
                                    permValue, role);
                            // Unknown values become null and are removed by the next filter, so
                            // one bad entry drops only itself, not the whole role.
                            return null;
                        }
                        return RbacPermission.fromValue(permValue);
                    })
                    .filter(Objects::nonNull)
                    .collect(Collectors.toSet());

            // A role whose entries were all blank or unknown is still stored, with an empty set.
            // The startup validator warns about such roles.
            rolePermissions.put(role, Collections.unmodifiableSet(permissions));
        }

        return Collections.unmodifiableMap(rolePermissions);
    }
}
