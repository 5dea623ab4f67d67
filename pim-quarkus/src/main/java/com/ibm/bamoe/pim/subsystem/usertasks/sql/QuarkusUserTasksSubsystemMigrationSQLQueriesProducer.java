/*
 * Supplies one application-scoped set of user task migration queries, chosen from the detected
 * database type and built with the shared task definition CTE by UserTasksSubsystemSQLProducer.
 */
package com.ibm.bamoe.pim.subsystem.usertasks.sql;

import com.ibm.bamoe.pim.subsystem.context.database.DataBaseTypeBean;
import com.ibm.bamoe.pim.subsystem.context.sql.cte.TaskDefinitionCteSQLStatement;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.enterprise.inject.Produces;

public class QuarkusUserTasksSubsystemMigrationSQLQueriesProducer {

    @ApplicationScoped
    @Produces
    public UserTasksMigrationSQLQueries produce(
            final DataBaseTypeBean dataBaseType,
            final TaskDefinitionCteSQLStatement cteTaskDefinition) {

        return UserTasksSubsystemSQLProducer.fromDatabaseType(dataBaseType.getType(),
                cteTaskDefinition);
    }
}
