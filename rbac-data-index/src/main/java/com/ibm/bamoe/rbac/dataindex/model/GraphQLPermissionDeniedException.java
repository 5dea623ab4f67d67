/*
 * Reports a GraphQL access-denied failure both as an unchecked exception and as a GraphQL error
 * entry. The constructor builds the message once from the operation name and optional permission,
 * and stores an ordered, read-only copy of the roles. The error type and extensions are rebuilt
 * from the same fields on each call.
 */
package com.ibm.bamoe.rbac.dataindex.model;

import graphql.ErrorClassification;
import graphql.GraphQLError;
import graphql.language.SourceLocation;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Thrown when a caller's roles do not grant access to the requested GraphQL
 * operation. Implements {@link GraphQLError} so it can be reported as a
 * GraphQL error entry with a FORBIDDEN classification.
 */
public class GraphQLPermissionDeniedException extends RuntimeException implements GraphQLError {

    /**
     * GraphQL error classification for permission errors.
     */
    private enum ForbiddenClassification implements ErrorClassification {
        /**
         * This is the only constant. Its name is also the specification value returned below.
         */
        FORBIDDEN;

        @Override
        public Object toSpecification(GraphQLError error) {
            return name();
        }
    }

    private final String operationName;
    private final String requiredPermission;
    private final Set<String> requiredRoles;

    public GraphQLPermissionDeniedException(String operationName, String requiredPermission,
                                             Collection<String> requiredRoles) {
        super(buildMessage(operationName, requiredPermission));
        this.operationName = operationName;
        this.requiredPermission = requiredPermission;
        // Copying into a LinkedHashSet keeps the caller's order and drops duplicates, so [admin,
        // ops, admin] becomes [admin, ops]. A null collection becomes an empty set, so the getter
        // never returns null.
        this.requiredRoles = requiredRoles != null
                ? Collections.unmodifiableSet(new LinkedHashSet<>(requiredRoles))
                : Collections.emptySet();
    }

    private static String buildMessage(String operationName, String requiredPermission) {
        // If the permission is null, the message leaves out the "Required permission" clause. A
        // null operation name is still printed as "null".
        if (requiredPermission != null) {
            return "Access denied for GraphQL operation '" + operationName + "'. Required permission: '"
                    + requiredPermission + "'.";
        }
        return "Access denied for GraphQL operation '" + operationName + "'.";
    }

    public String getOperationName() {
        return operationName;
    }

    public String getRequiredPermission() {
        return requiredPermission;
    }

    public Set<String> getRequiredRoles() {
        return requiredRoles;
    }

    @Override
    public List<SourceLocation> getLocations() {
        return null;
    }

    @Override
    public ErrorClassification getErrorType() {
        return ForbiddenClassification.FORBIDDEN;
    }

    @Override
    public Map<String, Object> getExtensions() {
        // A new map is built on each call, with keys in insertion order and code first. Null
        // fields are left out rather than stored as null values.
        Map<String, Object> ext = new LinkedHashMap<>();
        ext.put("code", "FORBIDDEN");
        if (operationName != null) {
            ext.put("operation", operationName);
        }
        if (requiredPermission != null) {
            ext.put("requiredPermission", requiredPermission);
        }
        return ext;
    }
}
