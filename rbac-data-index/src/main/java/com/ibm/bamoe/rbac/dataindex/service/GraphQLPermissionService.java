package com.ibm.bamoe.rbac.dataindex.service;

import com.ibm.bamoe.rbac.dataindex.config.DataIndexRbacConfigKeys;
import com.ibm.bamoe.rbac.dataindex.model.GraphQLPermissionDeniedException;
import com.ibm.bamoe.rbac.permissions.model.GraphQLOperation;
import com.ibm.bamoe.rbac.permissions.model.RbacPermission;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Centralizes permission checks for GraphQL Operations.
 * Defines which roles are allowed to access specific operations based on configuration.
 * It also provides a mapping of high-level <code>RbacPermission</code> constants
 * to specific <code>GraphQLOperation</code> instances.
 */
public class GraphQLPermissionService {

    private static final Logger LOG = LoggerFactory.getLogger(GraphQLPermissionService.class);

    private final Map<GraphQLOperation, Set<String>> operationRoles;
    private final Set<String> impersonationRoles;

    private static final Map<RbacPermission, List<GraphQLOperation>> PERMISSION_TO_GQL_OPS = Map.of(
        RbacPermission.PROCESS_INSTANCES_VIEW, List.of(
            GraphQLOperation.PROCESS_INSTANCES,
            GraphQLOperation.COUNT_PROCESS_INSTANCES
        ),
        RbacPermission.PROCESS_INSTANCES_UPDATE, List.of(
            GraphQLOperation.PROCESS_INSTANCE_ABORT,
            GraphQLOperation.PROCESS_INSTANCE_RETRY,
            GraphQLOperation.PROCESS_INSTANCE_SKIP,
            GraphQLOperation.PROCESS_INSTANCE_UPDATE_VARIABLES,
            GraphQLOperation.PROCESS_INSTANCE_RESCHEDULE_SLA_TIMER,
            GraphQLOperation.NODE_INSTANCE_TRIGGER,
            GraphQLOperation.NODE_INSTANCE_CANCEL,
            GraphQLOperation.NODE_INSTANCE_RETRIGGER,
            GraphQLOperation.NODE_INSTANCE_RESCHEDULE_SLA_TIMER
        ),
        RbacPermission.PROCESS_DEFINITIONS_VIEW, List.of(
            GraphQLOperation.PROCESS_DEFINITIONS,
            GraphQLOperation.COUNT_PROCESS_DEFINITIONS
        ),
        RbacPermission.JOBS_VIEW, List.of(
            GraphQLOperation.JOBS,
            GraphQLOperation.COUNT_JOBS
        ),
        RbacPermission.JOBS_UPDATE, List.of(
            GraphQLOperation.JOB_CANCEL,
            GraphQLOperation.JOB_RESCHEDULE
        ),
        RbacPermission.TASKS_VIEW, List.of(
            GraphQLOperation.USER_TASK_INSTANCES,
            GraphQLOperation.COUNT_USER_TASK_INSTANCES
        ),
        RbacPermission.TASKS_UPDATE, List.of(
            GraphQLOperation.USER_TASK_INSTANCE_UPDATE,
            GraphQLOperation.USER_TASK_INSTANCE_COMMENT_CREATE,
            GraphQLOperation.USER_TASK_INSTANCE_COMMENT_UPDATE,
            GraphQLOperation.USER_TASK_INSTANCE_COMMENT_DELETE,
            GraphQLOperation.USER_TASK_INSTANCE_ATTACHMENT_CREATE,
            GraphQLOperation.USER_TASK_INSTANCE_ATTACHMENT_UPDATE,
            GraphQLOperation.USER_TASK_INSTANCE_ATTACHMENT_DELETE
        )
    );

    public GraphQLPermissionService(Map<GraphQLOperation, Set<String>> operationRoles) {
        this(operationRoles, Collections.emptySet());
    }

    public GraphQLPermissionService(Map<GraphQLOperation, Set<String>> operationRoles, Set<String> impersonationRoles) {
        this.operationRoles = operationRoles;
        this.impersonationRoles = impersonationRoles;
    }

    /**
     * Checks if the current user has permission to execute the operation.
     * Throws {@link GraphQLPermissionDeniedException} if not allowed.
     */
    public void checkPermission(GraphQLOperation operation, Collection<String> userRoles) {
        Set<String> requiredRoles = operationRoles.get(operation);

        // If no roles are configured for an operation, access is denied by default (Secure by Default).
        if (requiredRoles == null || requiredRoles.isEmpty()) {
            LOG.warn("Access denied: operation '{}' has no configured roles. Set '{}' to allow access.",
                    operation.getOperationName(), DataIndexRbacConfigKeys.dataIndexOperationKey(operation));
            throw new GraphQLPermissionDeniedException(
                    operation.getOperationName(),
                    getRequiredPermissionFor(operation),
                    Collections.emptySet());
        }

        boolean hasPermission = userRoles.stream().anyMatch(requiredRoles::contains);
        if (!hasPermission) {
            LOG.warn("Access denied: user with roles {} attempted operation '{}' which requires one of: {}",
                    userRoles, operation.getOperationName(), requiredRoles);
            
            throw new GraphQLPermissionDeniedException(
                    operation.getOperationName(),
                    getRequiredPermissionFor(operation),
                    requiredRoles);
        }
    }

    /**
     * Reverse lookup: finds the RbacPermission associated with a GraphQLOperation
     * defined in the mapping. Used to populate error details.
     */
    private static String getRequiredPermissionFor(GraphQLOperation operation) {
        return PERMISSION_TO_GQL_OPS.entrySet().stream()
                .filter(e -> e.getValue().contains(operation))
                .map(e -> e.getKey().getValue())
                .findFirst()
                .orElse(null);
    }

    /**
     * Checks if an operation is protected. Every non-null operation is.
     */
    public boolean isProtected(GraphQLOperation operation) {
        return operation != null;
    }

    /**
     * Returns true if the user has permission to use Impersonation.
     */
    public boolean hasImpersonateAccess(Collection<String> userRoles) {
        if (impersonationRoles.isEmpty()) {
            return false;
        }
        return userRoles.stream().anyMatch(impersonationRoles::contains);
    }

    /**
     * Checks if a high-level permission is satisfied by the current configuration.
     * A permission is granted if ALL of the GraphQL operations it maps to are
     * permitted for at least one of the given user roles (or if there are no
     * specific restrictions configured for the underlying operations).
     *
     * @param permission The high-level RBAC permission to check.
     * @param userRoles The roles assigned to the current user.
     * @return true if the permission is granted, false otherwise.
     */
    public boolean hasPermission(RbacPermission permission, Collection<String> userRoles) {
        List<GraphQLOperation> requiredOps = PERMISSION_TO_GQL_OPS.get(permission);

        if (requiredOps == null || requiredOps.isEmpty()) {
            // If no GQL operations are mapped, assume no specific constraint.
            return true;
        }

        // If no operation roles are configured at all, permissions are best-effort/relaxed.
        if (operationRoles.isEmpty()) {
            LOG.debug("No {}* config found. Skipping GraphQL check for '{}'.",
                    DataIndexRbacConfigKeys.DATA_INDEX_CONFIG_PREFIX, permission.getValue());
            return true;
        }

        // A permission is granted if the user has one of the roles required for *each* of the underlying GraphQL operations.
        for (GraphQLOperation op : requiredOps) {
            Set<String> allowedRoles = operationRoles.get(op);

            // If the specific operation has no configured roles, we treat it as a warning and continue.
            if (allowedRoles == null || allowedRoles.isEmpty()) {
                LOG.warn("GraphQL operation '{}' has no role policy. Permission '{}' may be insecure.",
                        op.getOperationName(), permission.getValue());
                continue;
            }

            // If the user has NONE of the allowed roles for an operation, the permission is denied.
            boolean userLacksAccess = userRoles.stream().noneMatch(allowedRoles::contains);
            if (userLacksAccess) {
                LOG.debug("Permission '{}' denied: operation '{}' not accessible for roles {}.",
                        permission.getValue(), op.getOperationName(), userRoles);
                return false;
            }
        }

        return true;
    }
}
