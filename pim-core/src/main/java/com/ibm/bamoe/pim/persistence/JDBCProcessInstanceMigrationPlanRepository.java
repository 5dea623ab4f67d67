/*
 * Stores migration plans over plain JDBC: save writes the plan row and then sends its node
 * mappings as one batch. Both lookups read the first matching plan row and fill in its mappings
 * with a second query on the same connection. Each public method borrows its own connection from
 * the data source and closes it before returning, and SQL errors are rethrown as
 * IllegalStateException.
 */
package com.ibm.bamoe.pim.persistence;

import com.ibm.bamoe.pim.api.model.MigrationPlan;
import com.ibm.bamoe.pim.api.model.MigrationPlanType;
import com.ibm.bamoe.pim.api.model.NodeMapping;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.sql.DataSource;

import org.kie.kogito.process.Processes;

/**
 * Plans in bamoe_process_instance_migration_plans, their node mappings in
 * bamoe_process_instance_migration_plan_node_mappings.
 */
public class JDBCProcessInstanceMigrationPlanRepository implements ProcessInstanceMigrationPlanRepository {

    /**
     * Has eight placeholders, bound by save in this column order; created_at is the column the
     * coordinate lookup sorts by.
     */
    private static final String INSERT_PLAN = "INSERT INTO bamoe_process_instance_migration_plans "
            + "(id, plan_type, source_process_id, source_process_version, target_process_id, target_process_version, "
            + "source_process_xml, created_at) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
    private static final String INSERT_MAPPING = "INSERT INTO bamoe_process_instance_migration_plan_node_mappings "
            + "(process_instance_migration_plan_id, source_id, target_id) VALUES (?, ?, ?)";
    private static final String SELECT_PLAN = "SELECT id, plan_type, source_process_id, source_process_version, "
            + "target_process_id, target_process_version, source_process_xml FROM bamoe_process_instance_migration_plans ";
    private static final String BY_ID = SELECT_PLAN + "WHERE id = ?";
    /**
     * Rows are sorted by creation time, so when several plans share the type and coordinates,
     * findFirst returns the oldest one.
     */
    private static final String BY_COORDINATES = SELECT_PLAN + "WHERE plan_type = ? AND source_process_id = ? "
            + "AND source_process_version = ? AND target_process_id = ? AND target_process_version = ? ORDER BY created_at";
    /**
     * Sorting by source id gives a plan's mappings back in a stable order, whatever order they
     * were inserted in.
     */
    private static final String SELECT_MAPPINGS = "SELECT source_id, target_id FROM bamoe_process_instance_migration_plan_node_mappings "
            + "WHERE process_instance_migration_plan_id = ? ORDER BY source_id";

    private final DataSource dataSource;

    public JDBCProcessInstanceMigrationPlanRepository(DataSource dataSource, Processes processes) {
        this.dataSource = dataSource;
    }

    @Override
    public void save(MigrationPlan plan) {
        try (Connection connection = dataSource.getConnection();
                PreparedStatement insertPlan = connection.prepareStatement(INSERT_PLAN);
                PreparedStatement insertMapping = connection.prepareStatement(INSERT_MAPPING)) {
            insertPlan.setString(1, plan.getId());
            insertPlan.setString(2, plan.getPlanType().name());
            insertPlan.setString(3, plan.getSourceProcessId());
            insertPlan.setString(4, plan.getSourceProcessVersion());
            insertPlan.setString(5, plan.getTargetProcessId());
            insertPlan.setString(6, plan.getTargetProcessVersion());
            insertPlan.setString(7, plan.getSourceProcessXml());
            // The creation time comes from this JVM's clock, not from the database's.
            insertPlan.setTimestamp(8, new Timestamp(System.currentTimeMillis()));
            insertPlan.executeUpdate();
            // Each mapping is queued on one statement, with the plan's id as the owning key, and
            // all of them go out in a single batch.
            for (NodeMapping mapping : plan.getNodeMapping()) {
                insertMapping.setString(1, plan.getId());
                insertMapping.setString(2, mapping.getSourceId());
                insertMapping.setString(3, mapping.getTargetId());
                insertMapping.addBatch();
            }
            // The batch runs only when mappings were queued; a plan without mappings stores just
            // its own row.
            if (!plan.getNodeMapping().isEmpty()) {
                insertMapping.executeBatch();
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Couldn't save migration plan " + plan.getId(), e);
        }
    }

    @Override
    public Optional<MigrationPlan> findById(String planId) {
        return findFirst(BY_ID, planId);
    }

    @Override
    public Optional<MigrationPlan> findInstalled(String sourceProcessId, String sourceProcessVersion, String targetProcessId,
            String targetProcessVersion) {
        // Only INSTALLED plans match; the type is bound as the enum's name, which is the same text
        // save writes.
        return findFirst(BY_COORDINATES, MigrationPlanType.INSTALLED.name(), sourceProcessId, sourceProcessVersion,
                targetProcessId, targetProcessVersion);
    }

    /**
     * The parameters are bound as strings to positions 1 to n, so they must follow the placeholder
     * order of the SQL; only the first row is read, and later matches are ignored.
     */
    private Optional<MigrationPlan> findFirst(String sql, String... params) {
        try (Connection connection = dataSource.getConnection();
                PreparedStatement stmt = connection.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                stmt.setString(i + 1, params[i]);
            }
            try (ResultSet rs = stmt.executeQuery()) {
                if (!rs.next()) {
                    return Optional.empty();
                }
                String id = rs.getString(1);
                // Columns are read by position, following SELECT_PLAN's column list; a plan_type
                // text with no matching enum constant makes valueOf throw
                // IllegalArgumentException, which is not wrapped.
                return Optional.of(new MigrationPlan(id, MigrationPlanType.valueOf(rs.getString(2)), rs.getString(3),
                        rs.getString(4), rs.getString(5), rs.getString(6), rs.getString(7), findMappings(connection, id)));
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Couldn't read migration plan", e);
        }
    }

    /**
     * Runs on the caller's connection, which findFirst keeps open while it reads the plan row; a
     * plan with no mapping rows gets an empty list.
     */
    private static List<NodeMapping> findMappings(Connection connection, String planId) throws SQLException {
        List<NodeMapping> mappings = new ArrayList<>();
        try (PreparedStatement stmt = connection.prepareStatement(SELECT_MAPPINGS)) {
            stmt.setString(1, planId);
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    mappings.add(new NodeMapping(rs.getString(1), rs.getString(2)));
                }
            }
        }
        return mappings;
    }
}
