/*
 * Repoints embedded job rows from a migration plan's source process to its target by running
 * update statements taken from JobsMigrationSQLQueries over JDBC. migrate first updates the
 * process and root process fields of process instance timer jobs on one connection. When user task
 * storage is present, it then repeats both updates for user task deadline jobs on a second
 * connection. The query object's patch flags fix how many ? markers each statement has, and the
 * two bind helpers fill them to match. Any SQLException is logged and rethrown as
 * BamoeSubsystemMigrationException.
 */
package com.ibm.bamoe.pim.subsystem.jobs;

import com.ibm.bamoe.pim.api.model.MigrationPlan;
import com.ibm.bamoe.pim.subsystem.BamoeSubsystem;
import com.ibm.bamoe.pim.subsystem.BamoeSubsystemMigrationException;
import com.ibm.bamoe.pim.subsystem.jobs.sql.JobsMigrationSQLQueries;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobsSubsystem implements BamoeSubsystem {

    private static final Logger LOGGER = LoggerFactory.getLogger(JobsSubsystem.class);

    /**
     * Opens both connections used in migrate.
     */
    private final DataSource dataSource;
    /**
     * Provides the four update statements and the flags describing their marker layout; the bind
     * helpers below must agree with that layout.
     */
    private final JobsMigrationSQLQueries jobsMigrationSQLQueries;

    /**
     * Both fields stay null and are final, and migrate dereferences each of them, so only
     * instances built through the two-argument constructor can migrate.
     */
    public JobsSubsystem() {
        this(null, null);
    }

    public JobsSubsystem(DataSource dataSource, JobsMigrationSQLQueries jobsMigrationSQLQueries) {
        this.dataSource = dataSource;
        this.jobsMigrationSQLQueries = jobsMigrationSQLQueries;
    }

    @Override
    public void migrate(String migrationId, MigrationPlan migrationPlan) {

        LOGGER.info("[Embedded Jobs] Migrating Embedded Jobs with migration {} and planId {}", migrationId, migrationPlan.getId());

        // The flags pick a layout: replace patch means ten markers, JSON patch eight, and neither
        // six. When both flags are true, the ten-marker layout is bound.
        final boolean replacePatch = jobsMigrationSQLQueries.includesReplacePatch();
        // The JSON patch is only used when the replace patch isn't
        final boolean jsonPatch = !replacePatch && jobsMigrationSQLQueries.includesJsonPatch();

        // Both timer-job statements share this connection, and try-with-resources closes the
        // statements and then the connection even when an update throws.
        try (Connection connection = dataSource.getConnection();
             PreparedStatement updateJobsPidStmt = connection.prepareStatement(jobsMigrationSQLQueries.getUpdateJobsSQL());
             PreparedStatement updateJobsRootPidStmt = connection.prepareStatement(jobsMigrationSQLQueries.getUpdateJobsRootProcessSQL())) {

            bindParams(updateJobsPidStmt, jsonPatch, replacePatch, migrationPlan, migrationId);
            // The count is the number of rows the driver reports; zero just means no jobs matched
            // and is not treated as an error.
            int pidCount = updateJobsPidStmt.executeUpdate();
            LOGGER.debug("[Embedded Jobs] Migrated process_id/process_version in {} Embedded Jobs (process instance timer jobs)", pidCount);

            // The root statement runs after the process statement, on the same connection.
            bindRootParams(updateJobsRootPidStmt, jsonPatch, replacePatch, migrationPlan, migrationId);
            int rootPidCount = updateJobsRootPidStmt.executeUpdate();
            LOGGER.debug("[Embedded Jobs] Migrated root_process_id/root_process_version in {} Embedded Jobs (process instance timer jobs)", rootPidCount);

        } catch (SQLException e) {
            LOGGER.error("[Embedded Jobs] Couldn't migrate Embedded Jobs with migration {} and planId {}", migrationId, migrationPlan.getId(), e);
            // Throwing here ends migrate, so user task jobs are never touched after a timer-job
            // failure.
            throw new BamoeSubsystemMigrationException("Couldn't migrate Embedded Jobs with migration %s and plan %s".formatted(migrationId, migrationPlan.getId()), e);
        }

        // When this is false, the user task job SQL is never requested from the query object.
        if (jobsMigrationSQLQueries.isUserTaskStoragePresent()) {
            final String utJobsPidSQL = jobsMigrationSQLQueries.getUpdateUserTaskJobsSQL();
            final String utJobsRootPidSQL = jobsMigrationSQLQueries.getUpdateUserTaskJobsRootProcessSQL();

            // This is a separate connection. The timer-job updates above have already executed on
            // the first one, and nothing in this method reverts them if this block fails.
            try (Connection connection = dataSource.getConnection();
                 PreparedStatement updateUtJobsPidStmt = connection.prepareStatement(utJobsPidSQL);
                 PreparedStatement updateUtJobsRootPidStmt = connection.prepareStatement(utJobsRootPidSQL)) {

                // The same binder is reused, so the user task job SQL must lay out its markers
                // exactly like the timer-job SQL.
                bindParams(updateUtJobsPidStmt, jsonPatch, replacePatch, migrationPlan, migrationId);
                int utPidCount = updateUtJobsPidStmt.executeUpdate();
                LOGGER.debug("[Embedded Jobs] Migrated process_id/process_version in {} Embedded Jobs (user task deadline jobs)", utPidCount);

                bindRootParams(updateUtJobsRootPidStmt, jsonPatch, replacePatch, migrationPlan, migrationId);
                int utRootPidCount = updateUtJobsRootPidStmt.executeUpdate();
                LOGGER.debug("[Embedded Jobs] Migrated root_process_id/root_process_version in {} Embedded Jobs (user task deadline jobs)", utRootPidCount);

            } catch (SQLException e) {
                LOGGER.error("[Embedded Jobs] Couldn't migrate user task Embedded Jobs with migration {} and planId {}", migrationId, migrationPlan.getId(), e);
                throw new BamoeSubsystemMigrationException("Couldn't migrate user task Embedded Jobs with migration %s and plan %s".formatted(migrationId, migrationPlan.getId()), e);
            }
        }

        // Reached only when every executed statement completed without an SQLException.
        LOGGER.info("[Embedded Jobs] Embedded Jobs migration {} successfully completed with planId {}", migrationId, migrationPlan.getId());
    }

    /**
     * Markers 1 and 2 always receive the target id and version. Take a plan from source p, version
     * 1, to target q, version 2. The replace layout binds q,2,p,q,1,2,p,1,migrationId,planId. The
     * JSON layout binds q,2,q,2,p,1,migrationId,planId. Otherwise the binding is
     * q,2,p,1,migrationId,planId.
     */
    private static void bindParams(PreparedStatement stmt, boolean jsonPatch, boolean replacePatch, MigrationPlan plan, String migrationId) throws SQLException {
        stmt.setString(1, plan.getTargetProcessId());
        stmt.setString(2, plan.getTargetProcessVersion());
        // In this layout, markers 3 to 6 pair each old value with its new one, and markers 7 and 8
        // repeat the source as the row filter.
        if (replacePatch) {
            stmt.setString(3, plan.getSourceProcessId());
            stmt.setString(4, plan.getTargetProcessId());
            stmt.setString(5, plan.getSourceProcessVersion());
            stmt.setString(6, plan.getTargetProcessVersion());
            stmt.setString(7, plan.getSourceProcessId());
            stmt.setString(8, plan.getSourceProcessVersion());
            stmt.setString(9, migrationId);
            stmt.setString(10, plan.getId());
        } else if (jsonPatch) {
            stmt.setString(3, plan.getTargetProcessId());
            stmt.setString(4, plan.getTargetProcessVersion());
            stmt.setString(5, plan.getSourceProcessId());
            stmt.setString(6, plan.getSourceProcessVersion());
            stmt.setString(7, migrationId);
            stmt.setString(8, plan.getId());
        } else {
            stmt.setString(3, plan.getSourceProcessId());
            stmt.setString(4, plan.getSourceProcessVersion());
            stmt.setString(5, migrationId);
            stmt.setString(6, plan.getId());
        }
    }

    /**
     * Binds the same values to the same positions as bindParams, so the root-process SQL must use
     * the same marker layout as the process SQL for each patch mode.
     */
    private static void bindRootParams(PreparedStatement stmt, boolean jsonPatch, boolean replacePatch, MigrationPlan plan, String migrationId) throws SQLException {
        stmt.setString(1, plan.getTargetProcessId());
        stmt.setString(2, plan.getTargetProcessVersion());
        if (replacePatch) {
            stmt.setString(3, plan.getSourceProcessId());
            stmt.setString(4, plan.getTargetProcessId());
            stmt.setString(5, plan.getSourceProcessVersion());
            stmt.setString(6, plan.getTargetProcessVersion());
            stmt.setString(7, plan.getSourceProcessId());
            stmt.setString(8, plan.getSourceProcessVersion());
            stmt.setString(9, migrationId);
            stmt.setString(10, plan.getId());
        } else if (jsonPatch) {
            stmt.setString(3, plan.getTargetProcessId());
            stmt.setString(4, plan.getTargetProcessVersion());
            stmt.setString(5, plan.getSourceProcessId());
            stmt.setString(6, plan.getSourceProcessVersion());
            stmt.setString(7, migrationId);
            stmt.setString(8, plan.getId());
        } else {
            stmt.setString(3, plan.getSourceProcessId());
            stmt.setString(4, plan.getSourceProcessVersion());
            stmt.setString(5, migrationId);
            stmt.setString(6, plan.getId());
        }

    }
}
