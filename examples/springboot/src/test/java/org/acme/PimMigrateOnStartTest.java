package org.acme;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.kie.flyway.initializer.KieFlywayInitializer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.jdbc.datasource.SimpleDriverDataSource;

/**
 * Two instances stored by the 1.0 build of pim_order wait at its user task; this build (2.0)
 * starts with migrate-on-start and the plan of pim-plans/, which maps the task to 2.0's.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "bamoe.pim.migrate-on-start.enabled=true", "bamoe.pim.migrate-on-start.plans-path=pim-plans",
        "spring.datasource.url=" + PimMigrateOnStartTest.URL })
class PimMigrateOnStartTest {

    static final String URL = "jdbc:postgresql://localhost:5432/${TEST_DB:bamoe_test}?currentSchema=pim_example";

    @Autowired
    TestRestTemplate rest;

    static Connection connection() throws SQLException {
        return DriverManager.getConnection(URL.replace("${TEST_DB:bamoe_test}", System.getProperty("TEST_DB", "bamoe_test")), "bamoe", "bamoe");
    }

    @BeforeAll
    static void storeVersionOneInstances() throws Exception {
        try (Connection connection = connection(); Statement stmt = connection.createStatement()) {
            stmt.execute("DROP SCHEMA IF EXISTS pim_example CASCADE; CREATE SCHEMA pim_example");
        }
        KieFlywayInitializer.builder().withDatasource(new SimpleDriverDataSource(new org.postgresql.Driver(),
                URL.replace("${TEST_DB:bamoe_test}", System.getProperty("TEST_DB", "bamoe_test")), "bamoe", "bamoe"))
                .withClassLoader(PimMigrateOnStartTest.class.getClassLoader()).build().migrate();
        try (Connection connection = connection(); PreparedStatement insert = connection.prepareStatement(
                "INSERT INTO process_instances (id, payload, process_id, process_version, version) VALUES (?, ?, 'pim_order', '1.0', 1)")) {
            for (String line : Files.readAllLines(Path.of("src/test/resources/pim-v1-instances.csv"))) {
                if (!line.startsWith("#")) {
                    insert.setString(1, line.split(",")[0]);
                    insert.setBytes(2, Base64.getDecoder().decode(line.split(",")[1]));
                    insert.executeUpdate();
                }
            }
        }
    }

    static Object appliedAt(String id) throws SQLException {
        try (Connection connection = connection(); var rs = connection.createStatement().executeQuery(
                "SELECT applied_at FROM bamoe_process_instance_migration WHERE process_instance_id = '" + id + "'")) {
            rs.next();
            return rs.getObject(1);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void versionOneInstancesRunOnVersionTwoAfterTheStart() throws Exception {
        Map<String, Object> health = rest.getForObject("/actuator/health", Map.class);
        assertEquals("UP", ((Map<String, Map<String, Object>>) health.get("components")).get("bamoe-pim-startup-migration").get("status"));

        List<Map<String, Object>> instances = rest.getForObject("/pim_order", List.class);
        assertEquals(2, instances.size());
        // an instance's migration is applied once the instance is written again, not when read
        String first = (String) instances.get(0).get("id");
        assertNull(appliedAt(first));
        rest.put("/pim_order/{id}", Map.of("item", "changed"), first);
        assertNotNull(appliedAt(first));
        for (Map<String, Object> instance : instances) {
            String id = (String) instance.get("id");
            List<Map<String, Object>> tasks = rest.getForObject("/pim_order/{id}/tasks?user=jdoe", List.class, id);
            Map<String, Object> done = rest.postForObject("/pim_order/{id}/Review/{task}/phases/complete?user=jdoe&group=none", Map.of(),
                    Map.class, id, tasks.get(0).get("id"));
            // only 2.0 has the script after the task
            assertEquals("archived by 2.0", done.get("step"));
        }
        assertEquals(List.of(), rest.getForObject("/pim_order", List.class));
    }
}
