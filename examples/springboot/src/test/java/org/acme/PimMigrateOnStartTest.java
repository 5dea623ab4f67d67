/*
 * Tests migrate-on-start for pim_order against a PostgreSQL schema named pim_example. A static
 * JdbcTemplate, outside Spring, recreates the schema, runs the Kie Flyway migrations and inserts
 * 1.0 instances from a CSV of id and Base64 payload. JUnit runs this BeforeAll before it prepares
 * the test instance, which is when the Spring context loads. The test checks the migration health
 * component and that a migration record is applied only on write. Completing each instance's
 * Review task must run 2.0's script and leave no instances behind.
 */
package org.acme;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.kie.flyway.initializer.KieFlywayInitializer;
import org.postgresql.Driver;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SimpleDriverDataSource;

/**
 * Two instances stored by the 1.0 build of pim_order wait at its user task; this build (2.0)
 * starts with migrate-on-start and the plan of pim-plans/, which maps the task to 2.0's.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "bamoe.pim.migrate-on-start.enabled=true", "bamoe.pim.migrate-on-start.plans-path=pim-plans",
        "spring.datasource.url=jdbc:postgresql://localhost:5432/${TEST_DB:bamoe_test}?currentSchema=pim_example" })
class PimMigrateOnStartTest {

    // Built from the TEST_DB system property with bamoe_test as the default, matching the database
    // and schema of spring.datasource.url, with user and password bamoe.
    static final JdbcTemplate DB = new JdbcTemplate(new SimpleDriverDataSource(new Driver(),
            "jdbc:postgresql://localhost:5432/" + System.getProperty("TEST_DB", "bamoe_test") + "?currentSchema=pim_example", "bamoe", "bamoe"));

    @Autowired
    TestRestTemplate rest;

    @BeforeAll
    static void storeVersionOneInstances() throws Exception {
        // CASCADE drops everything inside the schema, so each run starts empty and the count of
        // two below holds on reruns.
        DB.execute("DROP SCHEMA IF EXISTS pim_example CASCADE; CREATE SCHEMA pim_example");
        // The test's class loader lets Flyway find the migration scripts on the test classpath.
        KieFlywayInitializer.builder().withDatasource(DB.getDataSource()).withClassLoader(PimMigrateOnStartTest.class.getClassLoader())
                .build().migrate();
        // Lines starting with "#" are skipped. Each other line is "id,base64" and is stored with
        // process_version 1.0 and row version 1.
        Files.readAllLines(Path.of("src/test/resources/pim-v1-instances.csv")).stream().filter(line -> !line.startsWith("#"))
                .forEach(line -> DB.update("INSERT INTO process_instances (id, payload, process_id, process_version, version) "
                        + "VALUES (?, ?, 'pim_order', '1.0', 1)", line.split(",")[0], Base64.getDecoder().decode(line.split(",")[1])));
    }

    // queryForObject throws when no row matches, so a null here means a migration row exists with
    // applied_at still null.
    static Object appliedAt(Object id) {
        return DB.queryForObject("SELECT applied_at FROM bamoe_process_instance_migration WHERE process_instance_id = ?", Object.class, id);
    }

    @Test
    @SuppressWarnings("unchecked")
    void versionOneInstancesRunOnVersionTwoAfterTheStart() {
        Map<String, Map<String, Map<String, String>>> health = rest.getForObject("/actuator/health", Map.class);
        // Nested maps mirror the actuator JSON: components, then the component name, then status.
        assertEquals("UP", health.get("components").get("bamoe-pim-startup-migration").get("status"));

        List<Map<String, Object>> instances = rest.getForObject("/pim_order", List.class);
        // Two, the number of rows in the CSV.
        assertEquals(2, instances.size());
        // an instance's migration is applied once the instance is written again, not when read
        Object first = instances.get(0).get("id");
        assertNull(appliedAt(first));
        // Writing the instance again via PUT is what must set applied_at.
        rest.put("/pim_order/{id}", Map.of("item", "changed"), first);
        assertNotNull(appliedAt(first));

        for (Map<String, Object> instance : instances) {
            List<Map<String, Object>> tasks = rest.getForObject("/pim_order/{id}/tasks?user=jdoe", List.class, instance.get("id"));
            // Completes the first task jdoe sees on each instance through its complete phase.
            Map<String, Object> done = rest.postForObject("/pim_order/{id}/Review/{task}/phases/complete?user=jdoe&group=none", Map.of(),
                    Map.class, instance.get("id"), tasks.get(0).get("id"));
            // only 2.0 has the script after the task
            assertEquals("archived by 2.0", done.get("step"));
        }
        // After both completions no pim_order instance remains.
        assertEquals(List.of(), rest.getForObject("/pim_order", List.class));
    }
}
