/*
 * Checks that the GraphQL endpoint filters user tasks and refuses operations according to the
 * caller's roles. An instance is created on /rbac_tasks without credentials. Then alice, bob and
 * carol query with basic auth, each using the user name as the password. A refused operation must
 * leave its data null and report code, operation and required permission in the error extensions.
 */
package org.acme;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import io.quarkus.test.junit.QuarkusTest;
import io.restassured.response.ValidatableResponse;

import static io.restassured.RestAssured.given;
import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.nullValue;

@QuarkusTest
class RbacDataIndexGraphQLTest {

    private static ValidatableResponse query(String user, String query) {
        // Status 200 is expected even for refused operations; the refusal appears only in the
        // body's errors.
        return given().auth().preemptive().basic(user, user).contentType("application/json")
                .body(Map.of("query", query)).post("/graphql").then().statusCode(200);
    }

    private static List<String> taskNames(String user, String processInstanceId) {
        // The GPath findAll keeps only tasks of this instance, so instances created by other tests
        // do not change the lists.
        return query(user, "{ UserTaskInstances { name processInstanceId } }").extract()
                .path("data.UserTaskInstances.findAll { it.processInstanceId == '" + processInstanceId + "' }.name");
    }

    @Test
    void operationsAndUserTasksFollowTheCallersRoles() {
        String id = given().contentType("application/json").body("{}").post("/rbac_tasks").then().statusCode(201)
                .extract().path("id");

        assertThat(taskNames("alice", id)).containsExactlyInAnyOrder("Review", "Approve"); // impersonation
        assertThat(taskNames("bob", id)).containsExactly("Review"); // potential user and owner
        assertThat(taskNames("carol", id)).containsExactly("Approve"); // group
        // bob must see the instance, while carol below is refused the same query.
        query("bob", "{ ProcessInstances { id } }").body("data.ProcessInstances.id", hasItem(id));

        query("carol", "{ ProcessInstances { id } }")
                .body("data.ProcessInstances", nullValue())
                .body("errors[0].extensions.code", equalTo("FORBIDDEN"))
                .body("errors[0].extensions.operation", equalTo("ProcessInstances"))
                .body("errors[0].extensions.requiredPermission", equalTo("process-instances:view"));
        // no roles configured: denied to everyone
        query("alice", "{ Jobs { id } }").body("errors[0].extensions.code", equalTo("FORBIDDEN"));
    }
}
