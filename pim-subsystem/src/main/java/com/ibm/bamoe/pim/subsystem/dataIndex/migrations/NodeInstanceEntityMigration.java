/*
 * Runs the dialect's two node-instance statements on one connection, each bound only to the
 * migration id, and logs the number of rows moved. An SQLException is logged and rethrown as
 * BamoeSubsystemMigrationException carrying the migration and plan ids.
 */
package com.ibm.bamoe.pim.subsystem.dataIndex.migrations;

import static com.ibm.bamoe.pim.subsystem.context.sql.api.MergeSQLStatementExecutor.execute;

import com.ibm.bamoe.pim.api.model.MigrationPlan;
import com.ibm.bamoe.pim.subsystem.BamoeSubsystemMigrationException;
import com.ibm.bamoe.pim.subsystem.dataIndex.DataIndexEntityMigration;
import com.ibm.bamoe.pim.subsystem.dataIndex.sql.nodeInstance.DataIndexNodeInstanceEntityMigrationSQLQueries;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Moves the active Data Index node rows of a migration's pending instances to the target
 * definition: nodes whose id the target keeps first, then the mapped ones, so a mapping wins.
 */
public class NodeInstanceEntityMigration implements DataIndexEntityMigration {

    private static final Logger LOGGER = LoggerFactory.getLogger(NodeInstanceEntityMigration.class);

    private final DataSource dataSource;
    private final DataIndexNodeInstanceEntityMigrationSQLQueries queries;

    public NodeInstanceEntityMigration() {
        this(null, null);
    }

    public NodeInstanceEntityMigration(DataSource dataSource, DataIndexNodeInstanceEntityMigrationSQLQueries queries) {
        this.dataSource = dataSource;
        this.queries = queries;
    }

    @Override
    public void migrate(String migrationId, MigrationPlan plan) {
        LOGGER.info("[Data Index] Migrating Node Instances with migration {} and planId {}", migrationId, plan.getId());
        // Both statements share one connection, which try-with-resources closes even on failure;
        // nothing here commits or rolls back, so that is left to the caller's transaction.
        try (Connection connection = dataSource.getConnection()) {
            int kept = execute(connection, queries.getMigrateNodeInstanceSQL(), migrationId);
            int mapped = execute(connection, queries.getMigrateNodeInstanceWithNodeMappingSQL(), migrationId);
            // The total is the sum of both counts, so 5 kept and 2 mapped rows log as 7, 2 of them
            // by node mapping.
            LOGGER.debug("[Data Index] Migrated {} Node Instances, {} of them by node mapping", kept + mapped, mapped);
        } catch (SQLException e) {
            LOGGER.error("[Data Index] Couldn't migrate Node Instances with migration {} and planId {}", migrationId, plan.getId(), e);
            // An unchecked exception fits the migrate signature, and the Transactional subsystems
            // above roll back on it by default.
            throw new BamoeSubsystemMigrationException(
                    "Couldn't migrate Node Instances on Data Index for migration %s and plan %s".formatted(migrationId, plan.getId()), e);
        }
    }
}
