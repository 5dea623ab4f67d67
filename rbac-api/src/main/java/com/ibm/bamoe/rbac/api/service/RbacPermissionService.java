/*
 * Declares how a collection of role names resolves to one permission set, and exposes each role's
 * permissions as a map.
 */
package com.ibm.bamoe.rbac.api.service;

import com.ibm.bamoe.rbac.permissions.model.RbacPermission;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public interface RbacPermissionService {

    Set<RbacPermission> resolvePermissions(Collection<String> roles);

    Map<String, Set<RbacPermission>> getRolePermissions();
}
