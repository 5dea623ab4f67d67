/*
 * Moves the Data Index job rows of a migration from the plan's source process to its target
 * process. Two updates run on one connection: the first rewrites the process id and version, and
 * the second rewrites the root process id and version. Both touch only jobs that are not executed
 * or canceled and whose instance, or root instance, is listed for this migration and plan with no
 * applied_at value. Any SQL failure is logged and rethrown as a subsystem migration exception.
 */
package com.ibm.bamoe.pim.subsystem.dataIndex.migrations;

import com.ibm.bamoe.pim.api.model.MigrationPlan;
import com.ibm.bamoe.pim.subsystem.BamoeSubsystemMigrationException;
import com.ibm.bamoe.pim.subsystem.dataIndex.DataIndexEntityMigration;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobEntityMigration implements DataIndexEntityMigration {

    private static final Logger LOGGER = LoggerFactory.getLogger(JobEntityMigration.class);

    private DataSource dataSource;

    public JobEntityMigration(final DataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public void migrate(String migrationId, MigrationPlan migrationPlan) {
        LOGGER.info("[Data Index] Migrating Jobs with migration {} and planId {}", migrationId, migrationPlan.getId());

        try (Connection connection = dataSource.getConnection();
                PreparedStatement updateJobsPidStmt = connection.prepareStatement(
                        "UPDATE jobs SET process_id = ?, process_version = ? WHERE process_id = ? AND process_version = ? AND status NOT IN ('EXECUTED', 'CANCELED') AND process_instance_id IN (select pim.process_instance_id from bamoe_process_instance_migration pim where pim.migration_id = ? AND pim.process_instance_migration_plan_id=? and applied_at IS NULL)");
                PreparedStatement updateJobsRootPidStmt = connection.prepareStatement(
                        "UPDATE jobs SET root_process_id = ?, root_process_version = ? WHERE root_process_id = ? AND root_process_version = ? AND status NOT IN ('EXECUTED', 'CANCELED') AND root_process_instance_id IN (select pim.process_instance_id from bamoe_process_instance_migration pim where pim.migration_id = ? AND pim.process_instance_migration_plan_id=? and applied_at IS NULL)")) {

            // The parameter order matches the SQL: the target id and version are the new values,
            // the source id and version select the current rows, and the migration id and plan id
            // limit the update to pending migration entries.
            updateJobsPidStmt.setString(1, migrationPlan.getTargetProcessId());
            updateJobsPidStmt.setString(2, migrationPlan.getTargetProcessVersion());
            updateJobsPidStmt.setString(3, migrationPlan.getSourceProcessId());
            updateJobsPidStmt.setString(4, migrationPlan.getSourceProcessVersion());
            updateJobsPidStmt.setString(5, migrationId);
            updateJobsPidStmt.setString(6, migrationPlan.getId());

            int processIdCount = updateJobsPidStmt.executeUpdate();
            LOGGER.debug("[Data Index] Migrated Process Id in {} Jobs", processIdCount);

            // The root update matches on root_process_id and root_process_instance_id
            // independently of the first update, so a job whose root instance migrates is updated
            // here even when its own instance is not part of the migration.
            updateJobsRootPidStmt.setString(1, migrationPlan.getTargetProcessId());
            updateJobsRootPidStmt.setString(2, migrationPlan.getTargetProcessVersion());
            updateJobsRootPidStmt.setString(3, migrationPlan.getSourceProcessId());
            updateJobsRootPidStmt.setString(4, migrationPlan.getSourceProcessVersion());
            updateJobsRootPidStmt.setString(5, migrationId);
            updateJobsRootPidStmt.setString(6, migrationPlan.getId());

            // A top-level job whose process and root process are both the source, and whose
            // instance and root instance are both migrating, is rewritten by both updates and
            // appears in both counts.
            int rootProcessIdCount = updateJobsRootPidStmt.executeUpdate();
            LOGGER.debug("[Data Index] Migrated Root Process Id in {} Jobs", rootProcessIdCount);

            LOGGER.info("[Data Index] Jobs migration {} successfully completed with planId {}", migrationId, migrationPlan.getId());

        } catch (SQLException e) {
            LOGGER.error("[Data Index] Couldn't migrate Jobs with migration {} and planId {}", migrationId, migrationPlan.getId(), e);
            throw new BamoeSubsystemMigrationException(
                    "Couldn't migrate Jobs on Data Index for migration %s and plan %s".formatted(migrationId, migrationPlan.getId()), e);
        }
    }
}
