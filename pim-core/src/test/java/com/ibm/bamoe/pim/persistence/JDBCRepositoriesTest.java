/*
 * Integration tests of the JDBC plan and migration repositories against a PostgreSQL schema built
 * by PimTestDatabase, including the event types DDL. The classes share one schema created once per
 * class. Each test uses its own plan, migration and instance ids so the outcomes do not depend on
 * test order. The tests cover mapping round trips, instance selection by process version, pending
 * versus applied tracking, and bulk and per-instance event type rewrites.
 */
package com.ibm.bamoe.pim.persistence;

import static com.ibm.bamoe.pim.PimTestDatabase.execute;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.bamoe.pim.PimTestDatabase;
import com.ibm.bamoe.pim.api.model.MigrationPlan;
import com.ibm.bamoe.pim.api.model.MigrationPlanType;
import com.ibm.bamoe.pim.api.model.NodeMapping;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.sql.DataSource;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class JDBCRepositoriesTest {

    static DataSource dataSource;
    static JDBCProcessInstanceMigrationPlanRepository plans;
    static JDBCProcessInstanceMigrationRepository migrations;

    @BeforeAll
    static void setUp() throws Exception {
        dataSource = PimTestDatabase.create("pim_core_repositories", "process-event-types.sql");
        plans = new JDBCProcessInstanceMigrationPlanRepository(dataSource, null);
        migrations = new JDBCProcessInstanceMigrationRepository(dataSource, null);
    }

    static MigrationPlan plan(String id, String targetVersion, NodeMapping... mappings) {
        return new MigrationPlan(id, MigrationPlanType.INSTALLED, "orders", "1.0", "orders", targetVersion, null, List.of(mappings));
    }

    @Test
    void plansKeepTheirNodeMappings() {
        plans.save(plan("plan-a", "2.0", new NodeMapping("task1", "task1b"), new NodeMapping("wait", "wait2")));

        // Node mappings come back in the order they were saved.
        assertEquals("[task1 -> task1b, wait -> wait2]", plans.findInstalled("orders", "1.0", "orders", "2.0").orElseThrow().getNodeMapping().toString());
        assertEquals("plan-a", plans.findById("plan-a").orElseThrow().getId());
        // Same source, different target version, so no plan is found.
        assertTrue(plans.findInstalled("orders", "1.0", "orders", "3.0").isEmpty());
    }

    @Test
    void recordsTheSourceVersionsInstancesAndTracksPendingAgainstApplied() throws Exception {
        execute(dataSource, "INSERT INTO process_instances (id, payload, process_id, process_version) VALUES "
                + "('i1', '', 'orders', '1.0'), ('i2', '', 'orders', '1.0'), ('i3', '', 'orders', '2.0'), ('i4', '', 'billing', '1.0')");
        plans.save(plan("plan-b", "4.0"));

        List<String> ids = migrations.findProcessInstanceIds("orders", "1.0");
        // Compared as sets because the query has no ORDER BY.
        assertEquals(Set.of("i1", "i2"), Set.copyOf(ids));
        migrations.recordMigration("m-1", "plan-b", ids);
        assertEquals(Set.of("i1", "i2"), Set.copyOf(migrations.findMigrationInstanceIds("m-1")));

        // Only i1's rows are marked applied, so i2 still reports plan-b as pending.
        migrations.markApplied("i1");
        assertEquals(List.of(), migrations.findPendingPlanIds("i1"));
        assertEquals(List.of("plan-b"), migrations.findPendingPlanIds("i2"));
    }

    @Test
    void updatesEventTypesInBulkForTheMigrationAndPerInstance() throws Exception {
        plans.save(plan("plan-c", "5.0"));
        // e1 and e2 are recorded without any row in process_instances.
        migrations.recordMigration("m-2", "plan-c", List.of("e1", "e2"));
        // e3 is not part of m-2 and serves as the control.
        execute(dataSource, "INSERT INTO process_instance_event_types VALUES ('e1', 'a'), ('e1', 'b'), ('e2', 'b'), ('e3', 'a')");

        // a swap is renamed once, and an instance outside the migration keeps its names
        migrations.updateEventTypesBulk("m-2", Map.of("a", "b", "b", "a"));
        // Traced: e1 had a and b and still has both after the swap, e2's b became a, and e3 kept
        // a.
        assertEquals(Map.of("e1", "a,b", "e2", "a", "e3", "a"), eventTypes());

        // e2's single a is replaced by x and y.
        migrations.updateEventTypes("e2", new String[] { "x", "y" });
        assertEquals("x,y", eventTypes().get("e2"));
    }

    /**
     * Each instance's names are joined in sorted order and keyed in a TreeMap, so the comparisons
     * do not depend on row order.
     */
    static Map<String, String> eventTypes() throws Exception {
        Map<String, String> result = new TreeMap<>();
        try (var connection = dataSource.getConnection(); var rs = connection.createStatement().executeQuery(
                "SELECT process_instance_id, string_agg(event_type, ',' ORDER BY event_type) FROM process_instance_event_types GROUP BY 1")) {
            while (rs.next()) {
                result.put(rs.getString(1), rs.getString(2));
            }
        }
        return result;
    }
}
