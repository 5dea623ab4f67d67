package com.ibm.bamoe.rbac.validation.model;

import com.ibm.bamoe.rbac.permissions.model.RbacPermission;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Defines the REQUIRED minimum set of routes for each permission.
 */
public final class RoutePermissionMapping {

    /**
     * A route with HTTP method + path pattern.
     */
    public record RouteRequirement(String method, String pathPattern) {}

    private static void addRoute(Map<RbacPermission, List<RouteRequirement>> map, RbacPermission permission, RouteRequirement route) {
        // Creates the list on a permission's first route; later routes append in call order,
        // duplicates included.
        map.computeIfAbsent(permission, k -> new ArrayList<>()).add(route);
    }

    /**
     * Required routes per permission, as unmodifiable lists in an unmodifiable map.
     */
    public static final Map<RbacPermission, List<RouteRequirement>> REQUIRED_ROUTES;

    static {
        // EnumMap iterates in enum declaration order, whatever the insertion order.
        Map<RbacPermission, List<RouteRequirement>> map = new EnumMap<>(RbacPermission.class);
        // pim:view — GET plan
        addRoute(map, RbacPermission.PIM_VIEW, new RouteRequirement("GET", "/pim/plan/*"));
        // pim:view — GET plans list
        addRoute(map, RbacPermission.PIM_VIEW, new RouteRequirement("GET", "/pim/plans"));
        // pim:update — migration & plan CRUD
        addRoute(map, RbacPermission.PIM_UPDATE, new RouteRequirement("POST", "/pim/migration"));
        addRoute(map, RbacPermission.PIM_UPDATE, new RouteRequirement("POST", "/pim/plan"));
        addRoute(map, RbacPermission.PIM_UPDATE, new RouteRequirement("DELETE", "/pim/plan/*"));
        // Process SVG endpoint — shared by PIM update, process definition execute and process instance view
        RouteRequirement svgRoute = new RouteRequirement("GET", "/svg/processes/*");
        // One record is shared by three permissions; records compare by value, so sharing changes
        // no equality check.
        addRoute(map, RbacPermission.PIM_UPDATE, svgRoute);
        addRoute(map, RbacPermission.PROCESS_DEFINITIONS_EXECUTE, svgRoute);
        addRoute(map, RbacPermission.PROCESS_INSTANCES_VIEW, svgRoute);
        // Permissions with no required routes get no key, so lookups return null rather than an
        // empty list.
        Map<RbacPermission, List<RouteRequirement>> frozen = new EnumMap<>(RbacPermission.class);
        // Lists are wrapped, not copied; the mutable lists stay local to this block, so callers
        // cannot change them.
        map.forEach((k, v) -> frozen.put(k, Collections.unmodifiableList(v)));
        REQUIRED_ROUTES = Collections.unmodifiableMap(frozen);
    }

    private RoutePermissionMapping() {}
}
