/*
 * Serves a JSON GET endpoint at the configured RBAC identity path that reports RBAC information
 * for the caller. A request without a principal gets 401 with an empty body. Otherwise the
 * inherited getRbacInfo builds the answer from the injected identity provider. This class supplies
 * the Spring response type through buildOkResponse.
 */
package com.ibm.bamoe.rbac.springboot;

import com.ibm.bamoe.rbac.api.RbacConfigKeys;
import com.ibm.bamoe.rbac.api.model.RbacIdentityResponse;
import com.ibm.bamoe.rbac.api.service.RbacPermissionService;
import com.ibm.bamoe.rbac.resources.BaseRbacResource;
import com.ibm.bamoe.rbac.validation.RbacPolicyValidator;

import java.security.Principal;

import org.kie.kogito.auth.IdentityProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(RbacConfigKeys.RBAC_IDENTITY_ENDPOINT)
public class SpringBootRbacController extends BaseRbacResource<ResponseEntity<Object>> {

    private final IdentityProvider identityProvider;

    /**
     * The bean is optional, so this field stays null when the context holds no
     * RbacPolicyValidator.
     */
    @Autowired(required = false)
    private RbacPolicyValidator policyValidator;

    @Autowired
    public SpringBootRbacController(
            RbacPermissionService permissionService,
            IdentityProvider identityProvider) {
        super(permissionService);
        this.identityProvider = identityProvider;
    }

    @GetMapping(produces = "application/json")
    public ResponseEntity<Object> getMe(Principal principal) {
        // Spring MVC resolves the Principal from the request, and it is null for unauthenticated
        // calls.
        if (principal == null) {
            return ResponseEntity.status(HttpStatus.UNAUTHORIZED).build();
        }
        return getRbacInfo(identityProvider);
    }

    /**
     * This can return null when no validator bean was injected, so callers must allow for that.
     */
    protected RbacPolicyValidator getPolicyValidator() {
        return policyValidator;
    }

    @Override
    protected ResponseEntity<Object> buildOkResponse(RbacIdentityResponse response) {
        // Wraps the response as a 200 body, which Spring serializes to JSON per the mapping.
        return ResponseEntity.ok(response);
    }
}
