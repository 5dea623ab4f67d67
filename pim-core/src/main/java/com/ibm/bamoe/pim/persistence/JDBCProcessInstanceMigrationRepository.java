/*
 * Persists process instance migration state over plain JDBC. It lists Kogito's stored runtime
 * instances of a process version, records one pending migration row per instance, reads those rows
 * and marks them applied, and rewrites the event types stored for migrated instances. Every method
 * borrows its own connection from the DataSource and closes it with try-with-resources. Every
 * SQLException is rethrown as an IllegalStateException that carries the cause. The bulk rename
 * selects instances through the migration rows, so it reaches only instances that recordMigration
 * has already recorded under that migration id.
 */
package com.ibm.bamoe.pim.persistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.kie.kogito.process.Processes;

/**
 * Migration rows in bamoe_process_instance_migration; runtime instances in Kogito's
 * process_instances; event types in process_instance_event_types.
 */
public class JDBCProcessInstanceMigrationRepository implements ProcessInstanceMigrationsRepository {

    private static final String SELECT_INSTANCES = "SELECT id FROM process_instances WHERE process_id = ? AND process_version = ?";
    /**
     * A new row leaves applied_at unset, and that is what makes it pending for SELECT_PENDING_PLAN
     * and MARK_APPLIED.
     */
    private static final String INSERT_MIGRATION = "INSERT INTO bamoe_process_instance_migration "
            + "(process_instance_id, migration_id, process_instance_migration_plan_id, created_at) VALUES (?, ?, ?, ?)";
    private static final String SELECT_MIGRATION_INSTANCES = "SELECT process_instance_id FROM bamoe_process_instance_migration "
            + "WHERE migration_id = ?";
    /**
     * Rows written by one recordMigration call share the same created_at, so this ORDER BY does
     * not fix their order relative to each other.
     */
    private static final String SELECT_PENDING_PLAN = "SELECT process_instance_migration_plan_id FROM bamoe_process_instance_migration "
            + "WHERE process_instance_id = ? AND applied_at IS NULL ORDER BY created_at";
    /**
     * Sets applied_at on every pending row of the instance in one statement, whatever migration or
     * plan each row came from.
     */
    private static final String MARK_APPLIED = "UPDATE bamoe_process_instance_migration SET applied_at = ? "
            + "WHERE process_instance_id = ? AND applied_at IS NULL";
    /**
     * Template with two %s slots, both filled in updateEventTypesBulk: the first takes the WHEN
     * branches of the CASE and the second takes the placeholders of the IN list.
     */
    private static final String RENAME_EVENT_TYPES = "UPDATE process_instance_event_types SET event_type = CASE event_type %s END "
            + "WHERE event_type IN (%s) AND process_instance_id IN "
            + "(SELECT pim.process_instance_id FROM bamoe_process_instance_migration pim WHERE pim.migration_id = ?)";
    private static final String DELETE_EVENT_TYPES = "DELETE FROM process_instance_event_types WHERE process_instance_id = ?";
    private static final String INSERT_EVENT_TYPE = "INSERT INTO process_instance_event_types (process_instance_id, event_type) VALUES (?, ?)";

    /**
     * Each method opens and closes its own connection from this source, so no connection or
     * transaction is held between calls.
     */
    private final DataSource dataSource;

    public JDBCProcessInstanceMigrationRepository(DataSource dataSource, Processes processes) {
        this.dataSource = dataSource;
    }

    @Override
    public List<String> findProcessInstanceIds(String processId, String processVersion) {
        return queryIds(SELECT_INSTANCES, processId, processVersion);
    }

    @Override
    public void recordMigration(String migrationId, String planId, Collection<String> processInstanceIds) {
        try (Connection connection = dataSource.getConnection();
                PreparedStatement stmt = connection.prepareStatement(INSERT_MIGRATION)) {
            // One timestamp is taken for the whole batch, so every row of this call gets the same
            // created_at.
            Timestamp now = new Timestamp(System.currentTimeMillis());
            for (String processInstanceId : processInstanceIds) {
                stmt.setString(1, processInstanceId);
                stmt.setString(2, migrationId);
                stmt.setString(3, planId);
                stmt.setTimestamp(4, now);
                stmt.addBatch();
            }
            // All rows are sent together as one batch after every instance id has been bound.
            stmt.executeBatch();
        } catch (SQLException e) {
            throw new IllegalStateException("Couldn't record migration " + migrationId, e);
        }
    }

    @Override
    public List<String> findMigrationInstanceIds(String migrationId) {
        return queryIds(SELECT_MIGRATION_INSTANCES, migrationId);
    }

    @Override
    public List<String> findPendingPlanIds(String processInstanceId) {
        return queryIds(SELECT_PENDING_PLAN, processInstanceId);
    }

    @Override
    public void markApplied(String processInstanceId) {
        try (Connection connection = dataSource.getConnection();
                PreparedStatement stmt = connection.prepareStatement(MARK_APPLIED)) {
            stmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
            stmt.setString(2, processInstanceId);
            stmt.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException("Couldn't mark the migration of " + processInstanceId + " applied", e);
        }
    }

    /**
     * One statement for all renames, so that swapped or chained names are renamed once.
     */
    @Override
    public void updateEventTypesBulk(String migrationId, Map<String, String> renames) {
        // An empty map would produce a CASE with no WHEN branch and an empty IN list, and SQL
        // accepts neither, so the method sends nothing.
        if (renames.isEmpty()) {
            return;
        }
        // For n renames this builds n "WHEN ? THEN ?" pairs and n IN placeholders, which makes 3n
        // + 1 parameters once the migration id is counted. For a to b plus b to a that is 7. The
        // WHERE filter on old names is needed because a CASE without ELSE yields NULL for any
        // value that no branch matches.
        String sql = RENAME_EVENT_TYPES.formatted("WHEN ? THEN ? ".repeat(renames.size()),
                String.join(", ", Collections.nCopies(renames.size(), "?")));
        try (Connection connection = dataSource.getConnection();
                PreparedStatement stmt = connection.prepareStatement(sql)) {
            // Parameters are bound in statement order: each key and value pair for the CASE, then
            // every key again for the IN list, then the migration id last.
            int idx = 1;
            for (Map.Entry<String, String> rename : renames.entrySet()) {
                stmt.setString(idx++, rename.getKey());
                stmt.setString(idx++, rename.getValue());
            }
            for (String oldName : renames.keySet()) {
                stmt.setString(idx++, oldName);
            }
            stmt.setString(idx, migrationId);
            stmt.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException("Couldn't rename event types of migration " + migrationId, e);
        }
    }

    @Override
    public void updateEventTypes(String processInstanceId, String[] eventTypes) {
        try (Connection connection = dataSource.getConnection();
                PreparedStatement delete = connection.prepareStatement(DELETE_EVENT_TYPES);
                PreparedStatement insert = connection.prepareStatement(INSERT_EVENT_TYPE)) {
            // Deleting first means the instance keeps none of its old names, and only the names in
            // eventTypes are stored afterwards.
            delete.setString(1, processInstanceId);
            delete.executeUpdate();
            for (String eventType : eventTypes) {
                insert.setString(1, processInstanceId);
                insert.setString(2, eventType);
                insert.addBatch();
            }
            insert.executeBatch();
        } catch (SQLException e) {
            throw new IllegalStateException("Couldn't update event types of " + processInstanceId, e);
        }
    }

    /**
     * Binds params to placeholders 1 to n in order, so callers must pass them in the order the SQL
     * expects. It then collects the first column of every row.
     */
    private List<String> queryIds(String sql, String... params) {
        try (Connection connection = dataSource.getConnection();
                PreparedStatement stmt = connection.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                stmt.setString(i + 1, params[i]);
            }
            List<String> ids = new ArrayList<>();
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    // Ids are trimmed, so any surrounding whitespace in the stored column does not
                    // reach callers.
                    ids.add(rs.getString(1).trim());
                }
            }
            return ids;
        } catch (SQLException e) {
            throw new IllegalStateException("Couldn't read process instance ids", e);
        }
    }
}
