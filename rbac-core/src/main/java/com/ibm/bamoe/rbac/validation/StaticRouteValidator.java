package com.ibm.bamoe.rbac.validation;

import com.ibm.bamoe.rbac.permissions.model.RbacPermission;
import com.ibm.bamoe.rbac.validation.model.RoutePermissionMapping;
import com.ibm.bamoe.rbac.validation.model.ValidationResult;

import java.util.List;

/**
 * Validates static (non-generated) JAX-RS {@code @Route} permissions by
 * checking each registered route's security configuration.
 * <p>
 * For a given permission, all routes in {@link RoutePermissionMapping} that
 * require it are checked. The permission is only granted if <strong>every</strong>
 * required route is secured for at least one of the user's roles (AND requirement).
 */
public abstract class StaticRouteValidator {

    /**
     * Returns {@code true} if the given route is secured for the given role.
     * The default implementation returns {@code false}.
     *
     * @param method the HTTP method as it appears in the route mapping
     * @param pathPattern the route template with all path parameters replaced by
     *                    {@code *} wildcards (e.g. {@code /rbac/me} or {@code /*\/*})
     * @param role the role being evaluated (e.g. {@code "user"})
     */
    protected boolean isRouteSecuredForRole(String method, String pathPattern, String role) {
        // With this default no route counts as secured. Any permission that has required routes is
        // therefore refused unless a subclass overrides this.
        return false;
    }

    /**
     * Validates that every route in the permission mapping is secured for at least
     * one of the user's roles.
     *
     * @param permission the permission being validated
     * @param userRoles the user's roles
     * @return {@link ValidationResult#valid()} if every required route is secured;
     *         {@link ValidationResult#invalid(String)} with a reason otherwise
     */
    public ValidationResult validate(RbacPermission permission, List<String> userRoles) {
        List<RoutePermissionMapping.RouteRequirement> requirements =
                RoutePermissionMapping.REQUIRED_ROUTES.get(permission);

        // A permission with no entry, or an empty list, in the mapping passes this check.
        if (requirements == null || requirements.isEmpty()) {
            return ValidationResult.valid();
        }

        for (RoutePermissionMapping.RouteRequirement req : requirements) {
            // One role securing the route is enough. With no user roles, every required route
            // fails.
            boolean secured = userRoles.stream()
                    .anyMatch(role -> isRouteSecuredForRole(req.method(), req.pathPattern(), role));
            // The first unsecured route ends the loop, and only its method and path appear in the
            // reason.
            if (!secured) {
                return ValidationResult.invalid(
                        "Route " + req.method() + " " + req.pathPattern()
                                + " is not secured for any of the user's roles: " + userRoles);
            }
        }

        return ValidationResult.valid();
    }

}
