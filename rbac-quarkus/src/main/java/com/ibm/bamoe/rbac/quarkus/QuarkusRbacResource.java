package com.ibm.bamoe.rbac.quarkus;

import com.ibm.bamoe.rbac.api.RbacConfigKeys;
import com.ibm.bamoe.rbac.api.model.RbacIdentityResponse;
import com.ibm.bamoe.rbac.api.service.RbacPermissionService;
import com.ibm.bamoe.rbac.resources.BaseRbacResource;
import com.ibm.bamoe.rbac.validation.RbacPolicyValidator;

import io.quarkus.security.Authenticated;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.inject.Inject;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Response;

import org.kie.kogito.auth.IdentityProvider;

/**
 * REST resource that exposes the RBAC identity and permissions endpoint at
 * {@code GET /me}.
 *
 * <p>The response describes the authenticated subject and the permissions
 * granted through the subject's roles, as configured via
 * {@code bamoe.rbac.permissions.*} properties.
 */
@ApplicationScoped
@Path(RbacConfigKeys.RBAC_IDENTITY_ENDPOINT)
@Produces("application/json")
@Authenticated
public class QuarkusRbacResource extends BaseRbacResource<Response> {

    private final IdentityProvider identityProvider;
    private final QuarkusRbacPolicyValidatorProducer validatorProducer;

    /** No-arg constructor for CDI proxying. */
    public QuarkusRbacResource() {
        // Proxy instances pass a null permission service and hold no identity provider or
        // validator producer.
        super(null);
        this.identityProvider = null;
        this.validatorProducer = null;
    }

    @Inject
    public QuarkusRbacResource(RbacPermissionService permissionService,
            IdentityProvider identityProvider,
            QuarkusRbacPolicyValidatorProducer validatorProducer) {
        super(permissionService);
        this.identityProvider = identityProvider;
        this.validatorProducer = validatorProducer;
    }

    /**
     * Returns the RBAC identity and permissions for the current authenticated
     * principal.
     *
     * @return the HTTP response with the RBAC identity
     */
    @GET
    public Response getMe() {
        // The subject comes from the injected IdentityProvider; the class-level @Authenticated
        // keeps unauthenticated callers from reaching this method.
        return getRbacInfo(identityProvider);
    }

    @Override
    protected RbacPolicyValidator getPolicyValidator() {
        // The producer is null only on the proxy; a null result also means validation is disabled.
        return validatorProducer != null ? validatorProducer.getValidator() : null;
    }

    @Override
    protected Response buildOkResponse(RbacIdentityResponse response) {
        // Always 200, with the identity as the JSON body.
        return Response.ok(response).build();
    }
}
