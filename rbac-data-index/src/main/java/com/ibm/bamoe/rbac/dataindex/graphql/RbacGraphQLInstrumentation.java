package com.ibm.bamoe.rbac.dataindex.graphql;

import com.ibm.bamoe.rbac.dataindex.model.GraphQLPermissionDeniedException;
import com.ibm.bamoe.rbac.dataindex.service.GraphQLPermissionService;
import com.ibm.bamoe.rbac.permissions.model.GraphQLOperation;

import graphql.ErrorClassification;
import graphql.GraphQLError;
import graphql.GraphqlErrorBuilder;
import graphql.execution.DataFetcherResult;
import graphql.execution.instrumentation.InstrumentationState;
import graphql.execution.instrumentation.SimplePerformantInstrumentation;
import graphql.execution.instrumentation.parameters.InstrumentationFieldFetchParameters;
import graphql.schema.DataFetcher;
import graphql.schema.DataFetchingEnvironment;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.kie.kogito.auth.IdentityProvider;
import org.kie.kogito.index.model.UserTaskInstance;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link graphql.execution.instrumentation.Instrumentation Instrumentation} that enforces RBAC permission checks on
 * Data Index GraphQL operations whilst a request is executing: providing GraphQL operation-level authorization as well
 * as task-level filtering for {@code userTaskInstances}.
 *
 * <p><b>Activation:</b> {@link GraphQLPermissionService#isProtected} is the gate. Fields whose operation is not
 * protected are passed through unchanged.</p>
 *
 * <p><b>Error delivery:</b> a denied operation yields a result carrying a FORBIDDEN GraphQL error instead of
 * the data.</p>
 */
public class RbacGraphQLInstrumentation extends SimplePerformantInstrumentation {

    private static final Logger LOG = LoggerFactory.getLogger(RbacGraphQLInstrumentation.class);

    private final GraphQLPermissionService permissionService;
    private final IdentityProvider identityProvider;

    /**
     * BAMOE-specific GraphQL error classification used as the {@code errorType} of RBAC permission
     * denial errors, so they can be told apart from parse/validation errors.
     */
    private enum BamoeErrorClassification implements ErrorClassification {

        /**
         * Reported as the errorType "FORBIDDEN", which keeps these denials apart from parse and
         * validation errors.
         */
        FORBIDDEN;

        @Override
        public Object toSpecification(GraphQLError error) {
            return this.name();
        }
    }

    public RbacGraphQLInstrumentation(GraphQLPermissionService permissionService, IdentityProvider identityProvider) {
        this.permissionService = permissionService;
        this.identityProvider = identityProvider;
    }

    /**
     * Wrap any GraphQL field fetcher whose operation is protected with an RBAC permission check.
     *
     * <p>For {@code userTaskInstances}, the result is additionally filtered per task when the caller
     * has no impersonation access.</p>
     *
     * @param dataFetcher the original data fetcher
     * @param parameters instrumentation parameters
     * @param state instrumentation state
     * @return wrapped data fetcher with permission check
     */
    @Override
    public DataFetcher<?> instrumentDataFetcher(DataFetcher<?> dataFetcher,
            InstrumentationFieldFetchParameters parameters,
            InstrumentationState state) {

        // Only the field name is matched, so a field with an operation's name is checked wherever
        // it appears, whatever its parent type.
        String fieldName = parameters.getEnvironment().getFieldDefinition().getName();
        GraphQLOperation operation = GraphQLOperation.fromOperationName(fieldName);

        // Unknown names and unprotected operations get the original fetcher back, with no per-call
        // overhead.
        if (operation != null && permissionService.isProtected(operation)) {
            return env -> {

                // Resolve roles once per call, for both the permission check and task filtering.
                Collection<String> userRoles = identityProvider.getRoles();

                // Always enforce permission check for protected operations
                try {
                    // Runs before the delegate, so a denied caller never triggers the fetch. Only
                    // GraphQLPermissionDeniedException becomes a field error; other exceptions
                    // propagate.
                    permissionService.checkPermission(operation, userRoles);
                } catch (GraphQLPermissionDeniedException e) {
                    // Return a result carrying a structured FORBIDDEN error instead of the data.
                    return DataFetcherResult.newResult().error(buildForbiddenError(env, e)).build();
                }

                // Execute the original query
                Object result = dataFetcher.get(env);

                // Filter userTaskInstances unless the caller has impersonation access.
                return (operation == GraphQLOperation.USER_TASK_INSTANCES
                        && !permissionService.hasImpersonateAccess(userRoles))
                                ? filterTasksForUser(result, identityProvider.getName(), userRoles)
                                : result;
            };
        }

        // Not protected → unchanged passthrough.
        return dataFetcher;
    }

    /**
     * Builds a BAMOE classified {@code GraphQLError} for a permission-denied case.
     *
     * <p>The {@code extensions} block carries:</p>
     * <ul>
     * <li>{@code code} = {@code "FORBIDDEN"}</li>
     * <li>{@code operation} — the GraphQL operation that was rejected, when known</li>
     * <li>{@code requiredPermission} — the permission that would satisfy it, when known</li>
     * </ul>
     *
     * @param env the data-fetching environment (used to locate the error source)
     * @param e the permission-denied exception carrying operation + required-permission context
     * @return a located, classified {@code GraphQLError}
     */
    private static GraphQLError buildForbiddenError(DataFetchingEnvironment env, GraphQLPermissionDeniedException e) {

        // LinkedHashMap keeps "code" first in the serialized extensions; the optional keys are
        // left out rather than sent as null.
        Map<String, Object> extensions = new LinkedHashMap<>();
        extensions.put("code", "FORBIDDEN");
        if (e.getOperationName() != null) {
            extensions.put("operation", e.getOperationName());
        }
        if (e.getRequiredPermission() != null) {
            extensions.put("requiredPermission", e.getRequiredPermission());
        }

        // newError(env) takes the location and path from the field being fetched, so the error
        // points at the denied field.
        return GraphqlErrorBuilder.newError(env)
                .errorType(BamoeErrorClassification.FORBIDDEN)
                .message(e.getMessage())
                .extensions(extensions)
                .build();
    }

    /**
     * Filter a {@code userTaskInstances} result so the caller only sees tasks visible to them.
     * Collections are filtered into a new list; any other result is returned unchanged.
     *
     * @param result the raw GraphQL result
     * @param userName the caller's user name, may be {@code null}
     * @param userRoles the caller's roles
     */
    private Object filterTasksForUser(Object result, String userName, Collection<String> userRoles) {

        // Builds a new list in the original order and leaves the delegate's collection unchanged;
        // a result that is not a Collection is not filtered.
        if (result instanceof Collection<?> tasks) {
            List<Object> filtered = tasks.stream()
                    .filter(task -> isTaskVisibleToUser(task, userName, userRoles))
                    .collect(Collectors.toList());
            if (filtered.size() != tasks.size()) {
                LOG.debug("Filtered UserTaskInstances for user '{}': {} of {} tasks visible.",
                        userName, filtered.size(), tasks.size());
            }
            return filtered;
        }
        return result;
    }

    /** Decides whether a task is visible to the caller; anything that is not a {@link UserTaskInstance} is denied. */
    private static boolean isTaskVisibleToUser(Object taskInstance, String userName, Collection<String> userRoles) {

        // Exclusion is checked before ownership, so an excluded user is denied even when they are
        // the actual owner.
        if (taskInstance instanceof UserTaskInstance uti) {

            Set<String> excludedUsers = nullSafe(uti.getExcludedUsers());

            // Excluded users never see the task
            if (userName != null && excludedUsers.contains(userName)) {
                return false;
            }

            // A task with an actual owner is visible only to that owner
            String actualOwner = uti.getActualOwner();
            // A blank owner counts as unowned. An owned task is decided here alone: potential
            // users and groups cannot make it visible to anyone else, and a null user name never
            // matches an owner.
            if (actualOwner != null && !actualOwner.isBlank()) {
                return actualOwner.equals(userName);
            }

            // No actual owner, but the user is listed as a potential user
            Set<String> potentialUsers = nullSafe(uti.getPotentialUsers());
            if (userName != null && potentialUsers.contains(userName)) {
                return true;
            }

            // No actual owner, but one of the user's roles is a potential group
            Set<String> potentialGroups = nullSafe(uti.getPotentialGroups());
            // False when either the task has no potential groups or the caller has no roles.
            return !Collections.disjoint(potentialGroups, userRoles);
        } else {
            // Null elements and non-task objects are dropped from the result rather than passed
            // through.
            LOG.warn("Expected UserTaskInstance but got '{}'; denying for safety.",
                    taskInstance == null ? "null" : taskInstance.getClass().getName());
            return false;
        }
    }

    private static Set<String> nullSafe(Set<String> source) {
        // Treats a missing set as empty, so the checks above need no null tests.
        return source != null ? source : Collections.emptySet();
    }
}
