/*
 * Container-managed form of the user tasks subsystem that receives the data source, SQL queries
 * and optional user task registry by injection and wraps each business method in a transaction.
 */
package com.ibm.bamoe.pim.subsystem.usertasks;

import com.ibm.bamoe.pim.subsystem.usertasks.sql.UserTasksMigrationSQLQueries;

import jakarta.enterprise.context.Dependent;
import jakarta.enterprise.inject.Instance;
import jakarta.inject.Inject;
import jakarta.transaction.Transactional;

import javax.sql.DataSource;

import org.kie.kogito.usertask.UserTasks;

/**
 * Dependent: Quarkus discovers only classes with a bean-defining annotation.
 */
@Dependent
@Transactional
public class QuarkusUserTasksSubsystem extends UserTasksSubsystem {

    /**
     * Takes no dependencies; the container builds the bean through the injected constructor.
     */
    QuarkusUserTasksSubsystem() {
    }

    @Inject
    public QuarkusUserTasksSubsystem(
            final DataSource dataSource,
            final Instance<UserTasks> userTasksInstance,
            final UserTasksMigrationSQLQueries queries) {
        // A missing or ambiguous UserTasks bean becomes null here, so the lookup does not fail.
        super(dataSource, userTasksInstance.isResolvable() ? userTasksInstance.get() : null,
                queries);
    }
}
