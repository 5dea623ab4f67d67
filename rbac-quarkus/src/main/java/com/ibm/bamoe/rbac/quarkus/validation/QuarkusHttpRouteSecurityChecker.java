package com.ibm.bamoe.rbac.quarkus.validation;

import com.ibm.bamoe.rbac.api.RbacConfigKeys;

import io.smallrye.config.SmallRyeConfig;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Quarkus-specific implementation of route security verification.
 *
 * <p>Reads Quarkus HTTP security configuration from the MicroProfile
 * configuration sources to determine whether a given HTTP route requires
 * a specific role.
 *
 * <p>Configuration properties inspected:
 * <ul>
 *   <li>{@code quarkus.http.auth.permission.*.paths} — protected paths</li>
 *   <li>{@code quarkus.http.auth.permission.*.methods} — allowed HTTP methods</li>
 *   <li>{@code quarkus.http.auth.permission.*.policy} — security policy name</li>
 *   <li>{@code quarkus.http.auth.policy.*.roles-allowed} — roles allowed by a policy</li>
 *   <li>{@code quarkus.http.root-path} — root path prefix</li>
 * </ul>
 *
 * <p>A {@code deny} policy or a role policy that does not allow the role on any
 * matching permission makes the route count as not secured for that role.
 *
 */
class QuarkusHttpRouteSecurityChecker {

    /**
     * Configuration is read on every check rather than cached here.
     */
    private final SmallRyeConfig config;

    QuarkusHttpRouteSecurityChecker(SmallRyeConfig config) {
        this.config = config;
    }

    /**
     * Checks whether the given HTTP method and path pattern are protected
     * by a security policy that requires the specified role.
     *
     * <p>Every permission covering the route is inspected. The route is
     * secured only if at least one non-permit policy matches and none of
     * the matching policies denies access or excludes the role.
     *
     * @param method HTTP method (e.g., "GET", "POST")
     * @param pathPattern the HTTP route path pattern to check
     * @param role the role to check for
     * @return {@code true} if the route is secured for the given role
     */
    boolean isRouteSecuredForRole(String method, String pathPattern, String role) {
        // Read root path once — it does not depend on the permission
        String rootPath = config.getOptionalValue("quarkus.http.root-path", String.class)
                .orElse("");
        // Normalize root path to not end with "/"
        if (rootPath.endsWith("/")) {
            // "/app/" becomes "/app"; a bare "/" becomes empty, so no prefix is stripped later.
            rootPath = rootPath.substring(0, rootPath.length() - 1);
        }

        // Stays false if every covering permission is permit or has no policy, so such routes
        // count as not secured.
        boolean anySecurityPolicyMatched = false;

        // Iterate over all quarkus.http.auth.permission.<name> entries
        Set<String> permissionNames = findPermissionNames();

        for (String permName : permissionNames) {
            // Check paths
            String pathsValue = config.getOptionalValue(
                            RbacConfigKeys.QUARKUS_HTTP_AUTH_PERMISSION_PREFIX + permName + ".paths", String.class)
                    .orElse(null);
            if (pathsValue == null) {
                continue;
            }

            // Only count this permission if it actually covers the target route.
            if (!pathCovers(pathsValue, pathPattern, rootPath)) {
                continue;
            }

            // Check methods if specified
            String methodsValue = config.getOptionalValue(
                            RbacConfigKeys.QUARKUS_HTTP_AUTH_PERMISSION_PREFIX + permName + ".methods", String.class)
                    .orElse(null);
            // A permission with no methods applies to every method.
            if (methodsValue != null && !methodMatches(methodsValue, method)) {
                continue;
            }

            // Get the policy name
            String policyName = config.getOptionalValue(
                            RbacConfigKeys.QUARKUS_HTTP_AUTH_PERMISSION_PREFIX + permName + ".policy", String.class)
                    .orElse(null);

            if (policyName == null || "permit".equals(policyName)) {
                // permit-all doesn't impose role restrictions
                continue;
            }

            // Any non-permit policy counts, including ones that only require authentication.
            anySecurityPolicyMatched = true;

            // A deny on any covering permission makes the result false regardless of the others.
            if ("deny".equals(policyName)) {
                return false;
            }

            // A route covered only by these policies counts as secured for every role.
            if ("authenticated".equals(policyName) || "deny-if-unauthenticated".equals(policyName)) {
                // these only require authentication, not a specific role
                continue;
            }

            // Check if the role is allowed by the named policy
            String policyRolesAllowed = config.getOptionalValue(
                            RbacConfigKeys.QUARKUS_HTTP_AUTH_POLICY_PREFIX + policyName + ".roles-allowed", String.class)
                    .orElse(null);

            // A custom policy name with no roles-allowed entry is treated as excluding the role.
            if (policyRolesAllowed == null) {
                // Named policy without roles-allowed
                return false;
            }

            boolean roleFound = false;
            for (String allowedRole : policyRolesAllowed.split(",")) {
                allowedRole = allowedRole.trim();
                // "**" admits any role; otherwise matching is exact and case-sensitive after
                // trimming.
                if (allowedRole.equals(role) || "**".equals(allowedRole)) {
                    roleFound = true;
                    break;
                }
            }
            // Every role-based covering permission must admit the role; one that does not makes
            // the route not secured.
            if (!roleFound) {
                return false;
            }
        }

        return anySecurityPolicyMatched;
    }

    /**
     * Finds all permission names by scanning the configuration for
     * {@code quarkus.http.auth.permission.<name>.*} property keys.
     */
    private Set<String> findPermissionNames() {
        // Insertion order keeps config iteration order and collapses the several keys of one
        // permission into one name.
        Set<String> names = new LinkedHashSet<>();
        String prefix = RbacConfigKeys.QUARKUS_HTTP_AUTH_PERMISSION_PREFIX;
        for (String key : config.getPropertyNames()) {
            if (key.startsWith(prefix)) {
                String rest = key.substring(prefix.length());
                int dotIndex = rest.indexOf('.');
                // dotIndex > 0 skips a key with an empty name or with nothing after the name.
                if (dotIndex > 0) {
                    names.add(rest.substring(0, dotIndex));
                }
            }
        }
        return names;
    }

    /**
     * Determines if any of the configured paths covers the target route.
     * Handles exact matches, wildcard patterns (e.g. /api/*), root path
     * prefix stripping, and segment-based matching (where {@code *}
     * segments match any value).
     */
    private boolean pathCovers(String configuredPaths, String targetPath, String rootPath) {
        for (String cp : configuredPaths.split(",")) {
            cp = cp.trim();

            // Strip root path prefix if present
            if (!rootPath.isEmpty() && cp.startsWith(rootPath)) {
                cp = cp.substring(rootPath.length());
                if (cp.isEmpty()) {
                    cp = "/";
                }
            }

            // Exact match
            if (cp.equals(targetPath)) {
                return true;
            }

            // Wildcard pattern (e.g. /api/*)
            if (cp.endsWith("/*")) {
                // Split both the configured prefix and the target path into segments
                // so that * segments in the prefix match any value at that position.
                String[] prefixSegs = cp.substring(0, cp.length() - 2).split("/", -1);
                String[] targetSegs = targetPath.split("/", -1);
                // The target must have more segments than the prefix for the wildcard
                // to be meaningful (the wildcard covers at least one extra segment).
                if (targetSegs.length > prefixSegs.length) {
                    // Only the prefix positions are compared; any number of trailing segments is
                    // accepted.
                    if (segmentsMatch(prefixSegs, targetSegs, prefixSegs.length)) {
                        return true;
                    }
                }
            }

            // Segment-based match: both paths are split into segments and
            // compared segment by segment, with * matching any single segment.
            if (segmentPatternCovers(cp, targetPath)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks whether two path patterns match at segment level, treating
     * {@code *} as a wildcard for a single segment.
     */
    private boolean segmentsMatch(String[] configuredSegs, String[] targetSegs, int count) {
        for (int i = 0; i < count; i++) {
            // Both callers pass a count that fits both arrays, so index i is always in range.
            if (!configuredSegs[i].equals("*")
                    && !configuredSegs[i].equals(targetSegs[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks whether the configured path pattern covers the target route
     * at segment level. Segments are split on {@code /}; both paths must
     * have the same number of segments, and a configured {@code *} segment
     * matches any corresponding segment in the route path.
     */
    private boolean segmentPatternCovers(String configuredPath, String targetPath) {
        String[] configuredSegs = configuredPath.split("/", -1);
        // The -1 limit keeps trailing empty segments, so "/a/" has three segments and does not
        // match "/a".
        String[] targetSegs = targetPath.split("/", -1);
        // Same number of segments required
        if (configuredSegs.length != targetSegs.length) {
            return false;
        }
        // All segments must match; * in configured pattern matches anything
        return segmentsMatch(configuredSegs, targetSegs, configuredSegs.length);
    }

    /**
     * Checks whether the allowed methods contain the given method.
     */
    private boolean methodMatches(String allowedMethods, String method) {
        for (String m : allowedMethods.split(",")) {
            // Comparison ignores case and surrounding spaces, so "get, post" admits "GET".
            if (method.equalsIgnoreCase(m.trim())) {
                return true;
            }
        }
        return false;
    }
}
