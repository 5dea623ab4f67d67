package org.acme;

import org.junit.jupiter.api.Test;

import io.quarkus.test.junit.QuarkusTest;

import static io.restassured.RestAssured.given;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.equalTo;

@QuarkusTest
class RbacMeTest {

    @Test
    void meAnswersTheCallersRolesAndValidatedPermissions() {
        // pim:view, process-instances:view and tasks:view are dropped: their routes are not secured for admin
        given().auth().preemptive().basic("alice", "alice").get("/me").then().statusCode(200)
                .body("username", equalTo("alice"))
                .body("roles", contains("admin"))
                .body("permissions", contains("jobs:view", "process-definitions:view", "tasks:impersonate", "tasks:update"));
        // tasks:impersonate is dropped: "user" is not in the impersonation roles
        given().auth().preemptive().basic("bob", "bob").get("/me").then().statusCode(200)
                .body("permissions", contains("process-definitions:view", "tasks:update"));
        given().get("/me").then().statusCode(401);
    }
}
