package com.ibm.bamoe.rbac.api.model;

import java.util.List;

/**
 * Body of the {@code /me} response: the user name, the user's roles and the sorted permission values.
 */
public record RbacIdentityResponse(String username, List<String> roles, List<String> permissions) {

    public static RbacIdentityResponse of(String username, List<String> roles, List<String> permissions) {
        return new RbacIdentityResponse(username, roles, permissions);
    }
}
