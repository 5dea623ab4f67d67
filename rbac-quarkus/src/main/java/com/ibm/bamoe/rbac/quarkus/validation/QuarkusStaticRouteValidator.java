package com.ibm.bamoe.rbac.quarkus.validation;

import com.ibm.bamoe.rbac.validation.StaticRouteValidator;

import io.smallrye.config.SmallRyeConfig;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.inject.Inject;

/**
 * Quarkus CDI implementation of {@link StaticRouteValidator}.
 *
 * <p>Delegates route-security checks to {@link QuarkusHttpRouteSecurityChecker}
 * which reads {@code quarkus.http.auth.permission.*} and
 * {@code quarkus.http.auth.policy.*} configuration properties.
 *
 */
@ApplicationScoped
public class QuarkusStaticRouteValidator extends StaticRouteValidator {

    private final QuarkusHttpRouteSecurityChecker checker;

    /** No-arg constructor for CDI proxying. */
    QuarkusStaticRouteValidator() {
        this.checker = null;
    }

    @Inject
    public QuarkusStaticRouteValidator(SmallRyeConfig config) {
        // Each validator builds its own checker over the same config; the checker holds no other
        // state.
        this.checker = new QuarkusHttpRouteSecurityChecker(config);
    }

    @Override
    public boolean isRouteSecuredForRole(String method, String pathPattern, String role) {
        // The proxy instance has no checker and reports every route as not secured.
        if (checker == null) {
            return false;
        }
        return checker.isRouteSecuredForRole(method, pathPattern, role);
    }
}
