package com.ibm.bamoe.rbac.resources;

import com.ibm.bamoe.rbac.api.model.RbacIdentityResponse;
import com.ibm.bamoe.rbac.api.service.RbacPermissionService;
import com.ibm.bamoe.rbac.permissions.model.RbacPermission;
import com.ibm.bamoe.rbac.validation.RbacPolicyValidator;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.kie.kogito.auth.IdentityProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract base for RBAC resource implementations. Generic over {@code T}, the
 * response type specific to the JAX-RS framework layer (javax or jakarta).
 *
 * <h3>Processing pipeline</h3>
 * <ol>
 *   <li>Gets the {@link IdentityProvider} from the security layer</li>
 *   <li>Extracts username and roles uniformly</li>
 *   <li>Resolves permissions via {@link RbacPermissionService}</li>
 *   <li>Delegates to {@link #getPolicyValidator()} for backend-enforced route/impersonation filtering (if not null value)</li>
 *   <li>Passes the {@link RbacIdentityResponse} to the subclass for response construction</li>
 * </ol>
 *
 * @param <T> the framework-specific JAX-RS response type (e.g. {@code jakarta.ws.rs.core.Response})
 *
 */
public abstract class BaseRbacResource<T> {

    private static final Logger LOGGER = LoggerFactory.getLogger(BaseRbacResource.class);

    /** Resolves a list of permissions from config based on roles. */
    protected final RbacPermissionService permissionService;

    /**
     * Creates a fully-configured base resource handler.
     *
     * @param permissionService resolves roles to permissions
     */
    protected BaseRbacResource(RbacPermissionService permissionService) {
        this.permissionService = permissionService;
    }

    /**
     * Returns an optional {@link RbacPolicyValidator} for backend route/impersonation
     * validation. Override to enable filtering based on actual JAX-RS route
     * registrations and Kogito auth config. Default returns {@code null} (disabled).
     */
    protected com.ibm.bamoe.rbac.validation.RbacPolicyValidator getPolicyValidator() {
        return null;
    }

    /**
     * Returns RBAC identity/permissions for the given identity provider.
     *
     * @param identityProvider the identity from the security layer
     * @return framework-specific response containing username, roles, and permissions
     */
    protected T getRbacInfo(IdentityProvider identityProvider) {
        String username = identityProvider.getName();
        // Copied into a list because the validators take a List, and the same roles go into the
        // response.
        List<String> roles = new ArrayList<>(identityProvider.getRoles());

        // Copied into a set owned here, independent of the set the service returns.
        Set<RbacPermission> resolvedPermissions = new LinkedHashSet<>(
                permissionService.resolvePermissions(roles));

        // When no validator is supplied, every permission resolved from configuration is returned
        // without filtering.
        com.ibm.bamoe.rbac.validation.RbacPolicyValidator validator = getPolicyValidator();
        Set<RbacPermission> finalPermissions;
        if (validator != null) {
            finalPermissions = validator.validatePermissions(resolvedPermissions, roles);
            // The validator returns a subset of the candidates, so a smaller size means at least
            // one permission was removed. An equal size means none were.
            if (finalPermissions.size() < resolvedPermissions.size()) {
                // removeAll works on a copy so resolvedPermissions stays intact. The difference is
                // only logged.
                Set<RbacPermission> filtered = new LinkedHashSet<>(resolvedPermissions);
                filtered.removeAll(finalPermissions);
                LOGGER.debug("Filtered {} permission(s) for user '{}' after backend validation: {}",
                        filtered.size(), username,
                        filtered.stream().map(RbacPermission::getValue).toList());
            }
        } else {
            finalPermissions = resolvedPermissions;
        }

        // Sorted by value so the response order is stable whatever set order the service or
        // validator produced.
        List<String> permissionValues = finalPermissions.stream()
                .map(RbacPermission::getValue)
                .sorted()
                .collect(Collectors.toList());

        LOGGER.debug("User '{}' with roles {} resolved permissions: {}", username, roles, permissionValues);

        RbacIdentityResponse rbacIdentityResponse = RbacIdentityResponse.of(username, roles, permissionValues);

        // Delegate response construction to the framework-specific subclass
        return buildOkResponse(rbacIdentityResponse);
    }

    /**
     * Builds a framework-specific HTTP 200 response from the resolved identity data.
     *
     * @param response the assembled identity response
     * @return the framework-specific response object
     */
    protected abstract T buildOkResponse(RbacIdentityResponse response);
}
