/*
 * Calls /me as alice, as bob and without credentials. Alice's reply must equal her user name, role
 * and full sorted permission list. Bob's permission list is narrower. An anonymous call must be
 * refused with 401, since /me requires a login.
 */
package org.acme;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

import static org.assertj.core.api.Assertions.assertThat;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class RbacMeTest {

    @Autowired
    TestRestTemplate rest;

    @Test
    void meAnswersTheCallersRolesAndPermissions() {
        // Map equality allows no extra keys, and list order counts.
        assertThat(rest.withBasicAuth("alice", "alice").getForObject("/me", Map.class)).isEqualTo(Map.of(
                "username", "alice", "roles", List.of("admin"),
                "permissions", List.of("jobs:view", "pim:view", "process-definitions:view",
                        "process-instances:view", "tasks:impersonate", "tasks:update", "tasks:view")));
        // tasks:impersonate is dropped: "user" is not in the impersonation roles
        assertThat(rest.withBasicAuth("bob", "bob").getForObject("/me", Map.class))
                .containsEntry("permissions", List.of("process-definitions:view", "tasks:update"));
        // Read as an entity so the 401 status can be checked instead of a parsed body.
        ResponseEntity<String> anonymous = rest.getForEntity("/me", String.class);
        assertThat(anonymous.getStatusCode()).isEqualTo(HttpStatus.UNAUTHORIZED);
    }
}
