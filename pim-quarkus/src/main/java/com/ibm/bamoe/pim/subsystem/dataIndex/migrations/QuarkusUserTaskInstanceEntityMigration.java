/*
 * Wires the user task instance migration to the data source, the database-specific SQL queries
 * and, when available, the user task registry, with each business method run in a transaction.
 */
package com.ibm.bamoe.pim.subsystem.dataIndex.migrations;

import com.ibm.bamoe.pim.subsystem.dataIndex.sql.userTask.DataIndexUserTaskInstanceEntityMigrationSQLQueries;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.enterprise.inject.Instance;
import jakarta.inject.Inject;
import jakarta.transaction.Transactional;

import javax.sql.DataSource;

import org.kie.kogito.usertask.UserTasks;

@ApplicationScoped
@Transactional
public class QuarkusUserTaskInstanceEntityMigration extends UserTaskInstanceEntityMigration {

    public QuarkusUserTaskInstanceEntityMigration() {
    }

    @Inject
    public QuarkusUserTaskInstanceEntityMigration(final DataSource dataSource,
            final Instance<UserTasks> userTasksInstance,
            final DataIndexUserTaskInstanceEntityMigrationSQLQueries queries) {
        // Instance.get() throws when there is no single UserTasks bean, so an unsatisfied or
        // ambiguous lookup passes null to the superclass instead.
        super(dataSource,
                userTasksInstance.isResolvable() ? userTasksInstance.get() : null, queries);
    }
}
