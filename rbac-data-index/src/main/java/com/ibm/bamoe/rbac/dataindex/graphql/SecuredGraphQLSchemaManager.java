package com.ibm.bamoe.rbac.dataindex.graphql;

import com.ibm.bamoe.rbac.dataindex.service.GraphQLPermissionService;
import com.ibm.bamoe.rbac.permissions.model.GraphQLOperation;

import graphql.schema.DataFetchingEnvironment;
import graphql.schema.FieldCoordinates;
import graphql.schema.GraphQLCodeRegistry;
import graphql.schema.GraphQLObjectType;
import graphql.schema.GraphQLScalarType;
import graphql.schema.GraphQLSchema;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import org.kie.kogito.auth.IdentityProvider;
import org.kie.kogito.index.addon.graphql.GraphQLAddonSchemaManagerImpl;
import org.kie.kogito.index.api.KogitoRuntimeClient;
import org.kie.kogito.index.model.Job;
import org.kie.kogito.index.model.ProcessDefinition;
import org.kie.kogito.index.model.ProcessInstance;
import org.kie.kogito.index.model.UserTaskInstance;
import org.kie.kogito.index.storage.DataIndexStorageService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Secured version of GraphQLAddonSchemaManagerImpl that enforces role-based access control.
 *
 * <p>Permission checks are performed inline for the GraphQL read and mutation operations using
 * the {@link GraphQLPermissionService} and operations listed in {@link GraphQLOperation}.</p>
 *
 * <p><b>Mutation wrapping:</b> the user task update, comment and attachment mutations are rewired in the
 * schema's code registry with data fetchers that check permission before delegating.</p>
 *
 * <p>{@code userTaskInstances} results are additionally filtered per task for callers without
 * impersonation access.</p>
 */
public class SecuredGraphQLSchemaManager extends GraphQLAddonSchemaManagerImpl {

    private static final Logger LOG = LoggerFactory.getLogger(SecuredGraphQLSchemaManager.class);

    private final GraphQLPermissionService permissionService;
    private final IdentityProvider identityProvider;

    // No-arg constructor; leaves permission checks disabled
    protected SecuredGraphQLSchemaManager() {
        // Both fields stay null: checkPermission returns early, so nothing is denied through an
        // instance built this way.
        this.permissionService = null;
        this.identityProvider = null;
    }

    public SecuredGraphQLSchemaManager(DataIndexStorageService cacheService,
            GraphQLScalarType dateTimeScalarType,
            KogitoRuntimeClient dataIndexApiExecutor,
            GraphQLPermissionService permissionService,
            IdentityProvider identityProvider) {
        // The data index injects its own fields; only the API executor has a setter.
        setDataIndexApiExecutor(dataIndexApiExecutor);
        this.permissionService = permissionService;
        this.identityProvider = identityProvider;
    }

    /**
     * Builds the base schema and, when it exposes the user task update mutation, rewires the user task
     * mutation fetchers with permission checks.
     */
    @Override
    public GraphQLSchema createSchema() {

        // Only the code registry is replaced below; the types and fields of the base schema stay
        // as built.
        GraphQLSchema base = super.createSchema();
        GraphQLObjectType mutationType = base.getMutationType();

        // All seven user task mutations depend on this one field: without it none are rewired,
        // even if the comment or attachment mutations exist.
        if (mutationType == null || mutationType.getField(GraphQLOperation.USER_TASK_INSTANCE_UPDATE.getOperationName()) == null) {
            return base;
        }

        // transform yields a new registry; the fetchers registered here replace whatever the base
        // registered at the same field coordinates.
        GraphQLCodeRegistry updatedRegistry = base.getCodeRegistry().transform(rb -> {

            // The backing fetchers call the super implementations directly, so the only permission
            // check on these mutations is the one secureMutation adds.
            secureMutation(rb,
                    mutationType,
                    GraphQLOperation.USER_TASK_INSTANCE_UPDATE,
                    env -> super.updateUserTaskInstance(env));

            // Comment and attachment mutations
            secureMutation(rb,
                    mutationType,
                    GraphQLOperation.USER_TASK_INSTANCE_COMMENT_CREATE,
                    env -> super.createTaskInstanceComment(env));
            secureMutation(rb,
                    mutationType,
                    GraphQLOperation.USER_TASK_INSTANCE_COMMENT_UPDATE,
                    env -> super.updateUserTaskComment(env));
            secureMutation(rb,
                    mutationType,
                    GraphQLOperation.USER_TASK_INSTANCE_COMMENT_DELETE,
                    env -> super.deleteUserTaskComment(env));
            secureMutation(rb,
                    mutationType,
                    GraphQLOperation.USER_TASK_INSTANCE_ATTACHMENT_CREATE,
                    env -> super.createTaskInstanceAttachment(env));
            secureMutation(rb,
                    mutationType,
                    GraphQLOperation.USER_TASK_INSTANCE_ATTACHMENT_UPDATE,
                    env -> super.updateUserTaskAttachment(env));
            secureMutation(rb,
                    mutationType,
                    GraphQLOperation.USER_TASK_INSTANCE_ATTACHMENT_DELETE,
                    env -> super.deleteUserTaskAttachment(env));
        });

        // The schema is rebuilt around the new registry; without this step the secured fetchers
        // would not take effect.
        return base.transform(sb -> sb.codeRegistry(updatedRegistry));
    }

    /**
     * Registers a mutation data fetcher that checks permission for the operation before delegating.
     * Does nothing when the mutation type has no field for the operation.
     *
     * @param rb the code registry builder
     * @param mutationType the declared Mutation root type
     * @param operation the operation whose name must match a field on {@code mutationType}
     * @param backingFetcher produces the GraphQL result without securing it, e.g.
     *        {@code super::updateUserTaskInstance}
     */
    void secureMutation(GraphQLCodeRegistry.Builder rb,
            GraphQLObjectType mutationType,
            GraphQLOperation operation,
            Function<DataFetchingEnvironment, CompletableFuture<String>> backingFetcher) {

        // The operation name doubles as the mutation field name, so the enum value must match the
        // schema's field exactly.
        String fieldName = operation.getOperationName();

        // A mutation the schema does not declare is skipped instead of getting a fetcher for a
        // field that does not exist.
        if (mutationType.getField(fieldName) == null) {
            return;
        }

        rb.dataFetcher(FieldCoordinates.coordinates(mutationType.getName(), fieldName),
                (DataFetchingEnvironment env) -> {
                    // Throws before the backing fetcher runs, so a denied call never reaches the
                    // runtime client; the exception leaves the fetcher and the GraphQL engine's
                    // exception handling reports it.
                    checkPermission(operation);

                    return backingFetcher.apply(env);
                });
    }

    // ===== Operation-Level Permission Checks (Inline) =====

    @Override
    protected java.util.Collection<ProcessInstance> getProcessInstancesValues(DataFetchingEnvironment env) {
        // Each read checks first and only then delegates, so no storage query runs for a denied
        // caller.
        checkPermission(GraphQLOperation.PROCESS_INSTANCES);
        return super.getProcessInstancesValues(env);
    }

    @Override
    protected java.util.Collection<ProcessDefinition> getProcessDefinitionsValues(DataFetchingEnvironment env) {
        checkPermission(GraphQLOperation.PROCESS_DEFINITIONS);
        return super.getProcessDefinitionsValues(env);
    }

    @Override
    protected java.util.Collection<UserTaskInstance> getUserTaskInstancesValues(DataFetchingEnvironment env) {
        checkPermission(GraphQLOperation.USER_TASK_INSTANCES);
        // Order matters: check, then fetch, then filter per task, so only permitted callers fetch
        // and even they see only their visible tasks.
        Collection<UserTaskInstance> tasks = super.getUserTaskInstancesValues(env);
        return filterUserTasks(tasks);
    }

    @Override
    protected java.util.Collection<Job> getJobsValues(DataFetchingEnvironment env) {
        checkPermission(GraphQLOperation.JOBS);
        return super.getJobsValues(env);
    }

    @Override
    protected long countProcessInstances(DataFetchingEnvironment env) {
        checkPermission(GraphQLOperation.COUNT_PROCESS_INSTANCES);
        return super.countProcessInstances(env);
    }

    @Override
    protected long countUserTaskInstances(DataFetchingEnvironment env) {
        checkPermission(GraphQLOperation.COUNT_USER_TASK_INSTANCES);
        return super.countUserTaskInstances(env);
    }

    // ===== Mutation Operation-Level Permission Checks =====

    @Override
    public java.util.concurrent.CompletableFuture<String> abortProcessInstance(DataFetchingEnvironment env) {
        // These public mutations are secured by overriding them; the user task mutations are
        // secured through the code registry in createSchema instead.
        checkPermission(GraphQLOperation.PROCESS_INSTANCE_ABORT);
        return super.abortProcessInstance(env);
    }

    @Override
    public java.util.concurrent.CompletableFuture<String> retryProcessInstance(DataFetchingEnvironment env) {
        checkPermission(GraphQLOperation.PROCESS_INSTANCE_RETRY);
        return super.retryProcessInstance(env);
    }

    @Override
    public java.util.concurrent.CompletableFuture<String> skipProcessInstance(DataFetchingEnvironment env) {
        checkPermission(GraphQLOperation.PROCESS_INSTANCE_SKIP);
        return super.skipProcessInstance(env);
    }

    @Override
    public java.util.concurrent.CompletableFuture<String> updateProcessInstanceVariables(DataFetchingEnvironment env) {
        checkPermission(GraphQLOperation.PROCESS_INSTANCE_UPDATE_VARIABLES);
        return super.updateProcessInstanceVariables(env);
    }

    @Override
    public java.util.concurrent.CompletableFuture<String> triggerNodeInstance(DataFetchingEnvironment env) {
        checkPermission(GraphQLOperation.NODE_INSTANCE_TRIGGER);
        return super.triggerNodeInstance(env);
    }

    @Override
    public java.util.concurrent.CompletableFuture<String> cancelNodeInstance(DataFetchingEnvironment env) {
        checkPermission(GraphQLOperation.NODE_INSTANCE_CANCEL);
        return super.cancelNodeInstance(env);
    }

    @Override
    public java.util.concurrent.CompletableFuture<String> retriggerNodeInstance(DataFetchingEnvironment env) {
        checkPermission(GraphQLOperation.NODE_INSTANCE_RETRIGGER);
        return super.retriggerNodeInstance(env);
    }

    @Override
    public java.util.concurrent.CompletableFuture<String> cancelJob(DataFetchingEnvironment env) {
        checkPermission(GraphQLOperation.JOB_CANCEL);
        return super.cancelJob(env);
    }

    @Override
    public java.util.concurrent.CompletableFuture<String> rescheduleJob(DataFetchingEnvironment env) {
        checkPermission(GraphQLOperation.JOB_RESCHEDULE);
        return super.rescheduleJob(env);
    }

    // ===== Helpers =====

    /**
     * Checks the current user's roles against the roles configured for the given operation; the
     * permission service throws {@code GraphQLPermissionDeniedException} when they do not match.
     *
     * @param operation the GraphQL operation to check
     */
    protected void checkPermission(GraphQLOperation operation) {
        // The identity provider is consulted only when a permission service is present.
        if (permissionService == null) {
            return; // No security enabled
        }

        // Roles are read on every call, so each check uses the identity of the current request.
        Collection<String> roles = identityProvider.getRoles();
        permissionService.checkPermission(operation, roles);
    }

    /**
     * Filter userTaskInstances results based on the current user's visibility rights.
     * Users with impersonation access see all tasks.
     *
     * <p>See {@link GraphQLPermissionService#hasImpersonateAccess} for implementation details.</p>
     */
    private Collection<UserTaskInstance> filterUserTasks(Collection<UserTaskInstance> tasks) {

        // Null or empty results, and any results with security disabled (no permission service),
        // come back as they are, without any identity lookup.
        if (tasks == null || tasks.isEmpty() || permissionService == null) {
            return tasks;
        }

        final Collection<String> userRoles = identityProvider.getRoles();

        // Impersonation skips per-task filtering completely and returns every task.
        if (permissionService.hasImpersonateAccess(userRoles)) {
            return tasks;
        }

        final String userName = identityProvider.getName();

        // toList keeps the original order and returns an unmodifiable list.
        List<UserTaskInstance> filtered = tasks.stream()
                .filter(task -> isTaskVisibleToUser(task, userName, userRoles))
                .toList();

        if (filtered.size() != tasks.size()) {
            LOG.debug("Filtered UserTaskInstances for user '{}': {} of {} tasks visible.",
                    userName, filtered.size(), tasks.size());
        }
        return filtered;
    }

    /**
     * Decides if the {@link UserTaskInstance} is visible to the caller.
     *
     * <p>A task is hidden when the user is excluded by name. A task with an actual owner is shown only to
     * that owner; otherwise it is shown to potential users and to users holding a role that matches a
     * potential group.</p>
     */
    private static boolean isTaskVisibleToUser(UserTaskInstance task, String userName, Collection<String> userRoles) {

        // Exclusion wins over everything else, including being the actual owner.
        Set<String> excludedUsers = nullSafe(task.getExcludedUsers());
        if (userName != null && excludedUsers.contains(userName)) {
            return false;
        }

        // A task with an actual owner is visible only to that owner
        String actualOwner = task.getActualOwner();
        // A blank owner counts as unowned. An owned task is decided here alone, and a null user
        // name never matches an owner.
        if (actualOwner != null && !actualOwner.isBlank()) {
            return actualOwner.equals(userName);
        }

        Set<String> potentialUsers = nullSafe(task.getPotentialUsers());
        if (userName != null && potentialUsers.contains(userName)) {
            return true;
        }

        Set<String> potentialGroups = nullSafe(task.getPotentialGroups());
        // Potential groups are compared with role names; empty groups or no roles leave the task
        // hidden.
        return !Collections.disjoint(potentialGroups, userRoles);
    }

    private static Set<String> nullSafe(Set<String> source) {
        // A missing set is treated as empty, so the visibility checks need no null tests.
        return source != null ? source : Collections.emptySet();
    }
}
