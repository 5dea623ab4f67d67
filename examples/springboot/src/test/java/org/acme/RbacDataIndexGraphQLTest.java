/*
 * Checks that the GraphQL endpoint filters user tasks and refuses operations according to the
 * caller's roles. An instance is created on /rbac_tasks. Then alice, bob and carol query with
 * basic auth, each using the user name as the password, and the JSON reply is read as nested maps.
 * A refused operation must keep its data key with a null value and report FORBIDDEN with the
 * operation and the required permission.
 */
package org.acme;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

import static org.assertj.core.api.Assertions.assertThat;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class RbacDataIndexGraphQLTest {

    @Autowired
    TestRestTemplate rest;

    private Map<String, Object> query(String user, String query) {
        // The reply is parsed into a Map whatever the status, so refusals are checked in the body.
        return rest.withBasicAuth(user, user).postForObject("/graphql", Map.of("query", query), Map.class);
    }

    private List<Object> taskNames(String user, String processInstanceId) {
        // If the reply has no data, get("data") is null and the next get throws
        // NullPointerException.
        List<Map<String, Object>> tasks = (List<Map<String, Object>>) ((Map<String, Object>) query(user,
                "{ UserTaskInstances { name processInstanceId } }").get("data")).get("UserTaskInstances");
        // Keeps only tasks of this instance, so instances from other tests do not change the
        // lists.
        return tasks.stream().filter(t -> processInstanceId.equals(t.get("processInstanceId"))).map(t -> t.get("name")).toList();
    }

    @Test
    void operationsAndUserTasksFollowTheCallersRoles() {
        String id = (String) rest.postForObject("/rbac_tasks", Map.of(), Map.class).get("id");

        assertThat(taskNames("alice", id)).containsExactlyInAnyOrder("Review", "Approve"); // impersonation
        assertThat(taskNames("bob", id)).containsExactly("Review"); // potential user and owner
        assertThat(taskNames("carol", id)).containsExactly("Approve"); // group
        // A loose check: it passes if the id appears anywhere in the reply.
        assertThat(query("bob", "{ ProcessInstances { id } }").toString()).contains(id);

        Map<String, Object> denied = query("carol", "{ ProcessInstances { id } }");
        // singletonMap is used because Map.of rejects null values, and the refused field is
        // present with null.
        assertThat(denied.get("data")).isEqualTo(Collections.singletonMap("ProcessInstances", null));
        // Matches the key=value text that Map.toString prints for the nested error extensions.
        assertThat(denied.toString()).contains("code=FORBIDDEN", "operation=ProcessInstances", "requiredPermission=process-instances:view");
        // no roles configured: denied to everyone
        assertThat(query("alice", "{ CountProcessInstances }").toString()).contains("code=FORBIDDEN");
    }
}
