package com.ibm.bamoe.rbac.service;

import com.ibm.bamoe.rbac.api.service.RbacPermissionService;
import com.ibm.bamoe.rbac.permissions.model.RbacPermission;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Resolves RBAC permissions from user roles using deployment-time configuration.
 * Collects permissions from ALL matching roles (unioning their permissions).
 */
public class RbacPermissionServiceImpl implements RbacPermissionService {

    private final Map<String, Set<RbacPermission>> rolePermissions;

    public RbacPermissionServiceImpl(Map<String, Set<RbacPermission>> rolePermissions) {
        this.rolePermissions = rolePermissions;
    }

    @Override
    public Set<RbacPermission> resolvePermissions(Collection<String> userRoles) {
        // Null or empty roles give an empty set without consulting the map.
        if (userRoles == null || userRoles.isEmpty()) {
            return Collections.emptySet();
        }

        Set<RbacPermission> resolved = new HashSet<>();

        // Permissions from every known role are unioned. Roles absent from the map add nothing.
        for (String role : userRoles) {
            Set<RbacPermission> perms = rolePermissions.get(role);
            if (perms != null) {
                resolved.addAll(perms);
            }
        }

        // The result is unmodifiable, so callers that need to change it must copy it first.
        return Collections.unmodifiableSet(resolved);
    }

    /**
     * Returns the configured role-to-permissions mapping as passed to the constructor.
     *
     * @return map of role names to their granted permissions
     */
    public Map<String, Set<RbacPermission>> getRolePermissions() {
        return rolePermissions;
    }
}
