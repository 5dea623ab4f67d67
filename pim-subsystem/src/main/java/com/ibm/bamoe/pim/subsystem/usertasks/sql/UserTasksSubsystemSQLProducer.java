/*
 * Chooses the user task migration query set for a database type, passing the task definition CTE
 * statement to the chosen implementation; Oracle and MSSQL have dedicated sets.
 */
package com.ibm.bamoe.pim.subsystem.usertasks.sql;

import com.ibm.bamoe.pim.subsystem.context.database.DataBaseType;
import com.ibm.bamoe.pim.subsystem.context.sql.cte.TaskDefinitionCteSQLStatement;

public class UserTasksSubsystemSQLProducer {

    public static UserTasksMigrationSQLQueries fromDatabaseType(DataBaseType dataBaseType, TaskDefinitionCteSQLStatement taskDefinitionCTESQLStatement) {
        AbstractUserTasksMigrationSQLQueries userTasksMigrationSQLQueries;
         switch (dataBaseType)  {
             case ORACLE:
                 userTasksMigrationSQLQueries = new OracleUserTasksMigrationSQLQueries(taskDefinitionCTESQLStatement);
                 break;
             case MSSQL:
                 userTasksMigrationSQLQueries = new MSSQLUserTasksMigrationSQLQueries(taskDefinitionCTESQLStatement);
                 break;
             // Every other type uses the default set; a null type throws NullPointerException at
             // the switch instead.
             default:
                 userTasksMigrationSQLQueries = new DefaultUserTasksMigrationSQLQueries(taskDefinitionCTESQLStatement);
         }
        return userTasksMigrationSQLQueries;
    }

}
