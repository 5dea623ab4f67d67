/*
 * Updates a migration's Data Index task rows with three statements on one connection: first the
 * root process columns, then tasks whose node is mapped, then the rest. A null UserTasks turns
 * migrate into a logged no-op, and an SQLException is logged and rethrown as
 * BamoeSubsystemMigrationException with the migration and plan ids.
 */
package com.ibm.bamoe.pim.subsystem.dataIndex.migrations;

import static com.ibm.bamoe.pim.subsystem.context.sql.api.MergeSQLStatementExecutor.execute;

import com.ibm.bamoe.pim.api.model.MigrationPlan;
import com.ibm.bamoe.pim.subsystem.BamoeSubsystemMigrationException;
import com.ibm.bamoe.pim.subsystem.dataIndex.DataIndexEntityMigration;
import com.ibm.bamoe.pim.subsystem.dataIndex.sql.userTask.DataIndexUserTaskInstanceEntityMigrationSQLQueries;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.kie.kogito.usertask.UserTasks;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Moves the Data Index task rows of a migration's pending instances whose node is still active.
 */
public class UserTaskInstanceEntityMigration implements DataIndexEntityMigration {

    private static final Logger LOGGER = LoggerFactory.getLogger(UserTaskInstanceEntityMigration.class);

    private final DataSource dataSource;
    /**
     * Null when the application has no user tasks; here it only decides whether anything runs.
     */
    private final UserTasks userTasks;
    private final DataIndexUserTaskInstanceEntityMigrationSQLQueries queries;

    public UserTaskInstanceEntityMigration() {
        this(null, null, null);
    }

    public UserTaskInstanceEntityMigration(DataSource dataSource, UserTasks userTasks,
            DataIndexUserTaskInstanceEntityMigrationSQLQueries queries) {
        this.dataSource = dataSource;
        this.userTasks = userTasks;
        this.queries = queries;
    }

    @Override
    public void migrate(String migrationId, MigrationPlan plan) {
        // Tested before the data source is touched, so the no-op case needs no connection.
        if (userTasks == null) {
            LOGGER.debug("[Data Index] Skipping User Tasks migration - the application has no user tasks");
            return;
        }
        LOGGER.info("[Data Index] Migrating User Tasks with migration {} and planId {}", migrationId, plan.getId());
        try (Connection connection = dataSource.getConnection()) {
            // The root columns go first: their statement finds a task's node by the task's own id,
            // which the mapped statement changes. The select's four placeholders stand before the
            // two of SET.
            int root = execute(connection, queries.getMigrateRootProcessIdSQL(), plan.getSourceProcessId(),
                    plan.getSourceProcessVersion(), migrationId, plan.getId(), plan.getTargetProcessId(), plan.getTargetProcessVersion());
            // Mapped tasks take the target task's id, name and reference name. Binding the source
            // process id and version limits this pass to tasks still on the source definition.
            int mapped = execute(connection, queries.getMigrateUserTaskWithNodeMappingSQL(), plan.getSourceProcessId(),
                    plan.getSourceProcessVersion(), migrationId, plan.getId());
            // In the default dialect this pass joins the plan on the task's source process id, so
            // tasks the mapped pass already moved no longer match it. It changes only the process
            // id, version and endpoint.
            int others = execute(connection, queries.getMigrateUserTaskSQL(), migrationId, plan.getId());
            LOGGER.debug("[Data Index] Migrated {} mapped, {} other and {} root User Tasks", mapped, others, root);
        } catch (SQLException e) {
            LOGGER.error("[Data Index] Couldn't migrate User Tasks with migration {} and planId {}", migrationId, plan.getId(), e);
            throw new BamoeSubsystemMigrationException(
                    "Couldn't migrate User Tasks on Data Index for migration %s and plan %s".formatted(migrationId, plan.getId()), e);
        }
    }
}
