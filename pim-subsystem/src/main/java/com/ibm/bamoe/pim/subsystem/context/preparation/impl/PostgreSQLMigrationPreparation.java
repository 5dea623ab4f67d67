/*
 * Before a migration starts, analyzes the three migration tables on PostgreSQL through the given
 * data source, opening and closing its own connection for the single statement.
 */
package com.ibm.bamoe.pim.subsystem.context.preparation.impl;

import com.ibm.bamoe.pim.api.model.MigrationPlan;
import com.ibm.bamoe.pim.subsystem.context.preparation.MigrationPreparation;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PostgreSQLMigrationPreparation implements MigrationPreparation {

    private static final Logger LOGGER = LoggerFactory.getLogger(PostgreSQLMigrationPreparation.class);

    /**
     * Package-private, so code in the same package can read the exact statement text.
     */
    static final String ANALYZE_MIGRATIONS_STATEMENT =
            "ANALYZE bamoe_process_instance_migration, bamoe_process_instance_migration_plans, " +
                    "bamoe_process_instance_migration_plan_node_mappings";

    private final DataSource dataSource;

    public PostgreSQLMigrationPreparation(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public void prepare(String migrationId, MigrationPlan migrationPlan) {
        try (Connection conn = dataSource.getConnection();
                PreparedStatement analyzeStmt = conn.prepareStatement(ANALYZE_MIGRATIONS_STATEMENT)) {
            analyzeStmt.execute();
            LOGGER.debug("[Migration {}] Pre-migration preparation completed", migrationId);
        } catch (SQLException e) {
            // Any SQL failure, including a failure to get a connection, is logged as a warning
            // with only its message and then swallowed, so the migration continues without fresh
            // statistics.
            LOGGER.warn("[Migration {}] Pre-migration preparation failed (non-fatal): {}", migrationId, e.getMessage());
        }
    }
}
