/*
 * Runs real GraphQL queries through the RBAC instrumentation over a three-field schema with fixed
 * data. It checks that an operation is denied unless the caller holds one of its configured roles,
 * and that user task lists are cut down per user. ProcessInstances allows role a,
 * UserTaskInstances a or g, Jobs nothing, and role imp sees every task.
 */
package com.ibm.bamoe.rbac.dataindex.graphql;

import com.ibm.bamoe.rbac.dataindex.service.GraphQLPermissionService;

import graphql.ExecutionResult;
import graphql.GraphQL;
import graphql.schema.idl.RuntimeWiring;
import graphql.schema.idl.SchemaGenerator;
import graphql.schema.idl.SchemaParser;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.kie.kogito.auth.IdentityProviders;
import org.kie.kogito.index.model.UserTaskInstance;

import static com.ibm.bamoe.rbac.permissions.model.GraphQLOperation.PROCESS_INSTANCES;
import static com.ibm.bamoe.rbac.permissions.model.GraphQLOperation.USER_TASK_INSTANCES;
import static org.assertj.core.api.Assertions.assertThat;

class RbacGraphQLInstrumentationTest {

    private static final GraphQLPermissionService PERMISSIONS = new GraphQLPermissionService(
            Map.of(PROCESS_INSTANCES, Set.of("a"), USER_TASK_INSTANCES, Set.of("a", "g")), Set.of("imp"));

    /**
     * Five tasks that differ in owner, potential users, groups and exclusions; the filter must
     * keep this list order.
     */
    private static final List<UserTaskInstance> TASKS = List.of(
            task("excludedOwner", "bob", Set.of(), Set.of(), Set.of("bob")),
            task("blankOwner", " ", Set.of("bob"), Set.of(), Set.of()),
            task("ownedByCarol", "carol", Set.of("bob"), Set.of("g"), Set.of()),
            task("group", null, Set.of(), Set.of("g"), Set.of()),
            task("ownedByBob", "bob", Set.of(), Set.of(), Set.of()));

    private static UserTaskInstance task(String name, String owner, Set<String> users, Set<String> groups, Set<String> excluded) {
        UserTaskInstance task = new UserTaskInstance();
        task.setName(name);
        task.setActualOwner(owner);
        task.setPotentialUsers(users);
        task.setPotentialGroups(groups);
        task.setExcludedUsers(excluded);
        return task;
    }

    /**
     * A new GraphQL engine is built per call, so each query carries its own user and roles into
     * the instrumentation. ProcessInstances and Jobs resolve to 1, and UserTaskInstances resolves
     * to the five tasks.
     */
    private static ExecutionResult execute(String query, String user, String... roles) {
        RuntimeWiring wiring = RuntimeWiring.newRuntimeWiring().type("Query", b -> b
                .dataFetcher("ProcessInstances", env -> 1)
                .dataFetcher("Jobs", env -> 1)
                .dataFetcher("UserTaskInstances", env -> TASKS)).build();
        GraphQL graphQL = GraphQL.newGraphQL(new SchemaGenerator().makeExecutableSchema(new SchemaParser().parse(
                "type Query { ProcessInstances: Int Jobs: Int UserTaskInstances: [Task] } type Task { name: String }"), wiring))
                .instrumentation(new RbacGraphQLInstrumentation(PERMISSIONS, IdentityProviders.of(user, roles)))
                .build();
        return graphQL.execute(query);
    }

    @Test
    void deniesWithoutAMatchingRoleAndWithoutConfiguredRoles() {
        assertThat(execute("{ ProcessInstances }", "u", "x", "a").toSpecification()).isEqualTo(Map.of("data", Map.of("ProcessInstances", 1)));

        // Role x alone is denied, so the field comes back null next to one error whose extensions
        // name the operation and the process-instances:view permission.
        Map<String, Object> denied = execute("{ ProcessInstances }", "u", "x").toSpecification();
        assertThat(denied.get("data")).isEqualTo(Collections.singletonMap("ProcessInstances", null));
        assertThat(((List<Map<String, Object>>) denied.get("errors")).get(0).get("extensions")).isEqualTo(Map.of(
                "code", "FORBIDDEN", "operation", "ProcessInstances", "requiredPermission", "process-instances:view",
                "classification", "FORBIDDEN"));
        // Jobs has no configured roles: denied to everyone
        assertThat(execute("{ Jobs }", "u", "a", "imp").getErrors()).hasSize(1);
    }

    /**
     * bob sees the blank-owner task that lists him and the one he owns, but not the one whose
     * exclusions name him or the one carol owns. carol sees her own task and the ownerless one for
     * group g. dan with imp sees all five in order.
     */
    @ParameterizedTest
    @CsvSource({
            "bob, a, 'blankOwner,ownedByBob'",
            "carol, g, 'ownedByCarol,group'",
            "dan, imp;a, 'excludedOwner,blankOwner,ownedByCarol,group,ownedByBob'"
    })
    void filtersUserTasksByUserUnlessImpersonating(String user, String roles, String visible) {
        // Roles are split on ';' because the CSV source already uses commas.
        Map<String, Object> data = execute("{ UserTaskInstances { name } }", user, roles.split(";")).getData();
        assertThat((List<Map<String, Object>>) data.get("UserTaskInstances"))
                .extracting(t -> t.get("name")).containsExactly((Object[]) visible.split(","));
    }
}
