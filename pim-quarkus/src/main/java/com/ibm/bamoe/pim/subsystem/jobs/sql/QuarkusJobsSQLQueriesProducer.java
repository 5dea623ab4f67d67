/*
 * Produces the application-scoped jobs SQL queries, picked by database type and by whether a
 * QuarkusUserTasksSubsystem bean is resolvable.
 */
package com.ibm.bamoe.pim.subsystem.jobs.sql;

import com.ibm.bamoe.pim.subsystem.context.database.DataBaseTypeBean;
import com.ibm.bamoe.pim.subsystem.usertasks.QuarkusUserTasksSubsystem;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.enterprise.inject.Instance;
import jakarta.enterprise.inject.Produces;

public class QuarkusJobsSQLQueriesProducer {

    @ApplicationScoped
    @Produces
    public JobsMigrationSQLQueries produce(DataBaseTypeBean dataBaseType, Instance<QuarkusUserTasksSubsystem> userTasksSubsystem) {
        // Only a presence check; the user tasks subsystem bean is not created here.
        return JobsSubsystemSQLProducer.fromDatabaseType(dataBaseType.getType(), userTasksSubsystem.isResolvable());
    }

}
