package com.ibm.bamoe.pim.subsystem.usertasks;

import static com.ibm.bamoe.pim.subsystem.context.sql.api.MergeSQLStatementExecutor.execute;

import com.ibm.bamoe.pim.api.model.MigrationPlan;
import com.ibm.bamoe.pim.subsystem.BamoeSubsystem;
import com.ibm.bamoe.pim.subsystem.BamoeSubsystemMigrationException;
import com.ibm.bamoe.pim.subsystem.usertasks.sql.UserTasksMigrationSQLQueries;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.kie.kogito.usertask.UserTasks;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Moves the stored user tasks of a migration's pending instances to the target process: mapped
 * tasks first (they take the target task id and name), then every other task of those instances,
 * then the root process columns of tasks whose root instance is migrated.
 */
public class UserTasksSubsystem implements BamoeSubsystem {

    private static final Logger LOGGER = LoggerFactory.getLogger(UserTasksSubsystem.class);

    private final DataSource dataSource;
    private final UserTasks userTasks;
    private final UserTasksMigrationSQLQueries queries;

    protected UserTasksSubsystem() {
        this(null, null, null);
    }

    public UserTasksSubsystem(DataSource dataSource, UserTasks userTasks, UserTasksMigrationSQLQueries queries) {
        this.dataSource = dataSource;
        this.userTasks = userTasks;
        this.queries = queries;
    }

    @Override
    public void migrate(String migrationId, MigrationPlan migrationPlan) {
        if (userTasks == null) {
            LOGGER.debug("[User Tasks] Skipping User Tasks migration - the application has no user tasks");
            return;
        }
        LOGGER.info("[User Tasks] Migrating User Tasks with migration {} and planId {}", migrationId, migrationPlan.getId());
        // Every statement binds source process id, source version, migration id and plan id. The
        // mapped tasks move first, so the second statement no longer finds them under the source.
        String[] params = { migrationPlan.getSourceProcessId(), migrationPlan.getSourceProcessVersion(), migrationId,
                migrationPlan.getId() };
        try (Connection connection = dataSource.getConnection()) {
            int mapped = execute(connection, queries.getUpdateUserTasksMigrationSQL(), params);
            int unmapped = execute(connection, queries.getUpdateUserTasksWithoutNodeMappingMigrationSQL(), params);
            int root = execute(connection, queries.getUpdateUserTasksRootProcessIdMigrationSQL(), params);
            LOGGER.debug("[User Tasks] Migrated {} mapped, {} other and {} root User Tasks", mapped, unmapped, root);
        } catch (SQLException e) {
            LOGGER.error("[User Tasks] Couldn't migrate User Tasks with migration {} and planId {}", migrationId, migrationPlan.getId(), e);
            throw new BamoeSubsystemMigrationException(
                    "Couldn't migrate User Tasks for migration %s and plan %s".formatted(migrationId, migrationPlan.getId()), e);
        }
    }
}
