/*
 * Produces the database-specific SQL query sets for the data index migrations: each method reads
 * the type held by the DataBaseTypeBean and leaves the choice to
 * DataIndexSubsystemSQLQueriesProducer, and application scope means one instance serves every
 * injection point.
 */
package com.ibm.bamoe.pim.subsystem.dataIndex.sql;

import com.ibm.bamoe.pim.subsystem.context.database.DataBaseTypeBean;
import com.ibm.bamoe.pim.subsystem.context.sql.cte.TaskDefinitionCteSQLStatement;
import com.ibm.bamoe.pim.subsystem.dataIndex.sql.nodeInstance.DataIndexNodeInstanceEntityMigrationSQLQueries;
import com.ibm.bamoe.pim.subsystem.dataIndex.sql.userTask.DataIndexUserTaskInstanceEntityMigrationSQLQueries;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.enterprise.inject.Produces;

public class QuarkusDataIndexSQLQueriesProducer {

    @ApplicationScoped
    @Produces
    public DataIndexUserTaskInstanceEntityMigrationSQLQueries getUserTaskInstanceEntityMigrationSQLQueries(
            final DataBaseTypeBean dataBaseType,
            final TaskDefinitionCteSQLStatement cteTaskDefinition) {

        // The task definition CTE is passed along with the database type to build the user task
        // query set.
        return DataIndexSubsystemSQLQueriesProducer
                .getUserTaskInstanceEntityMigrationSQLQueriesFromDataBaseType(
                        dataBaseType.getType(),
                        cteTaskDefinition);
    }

    @ApplicationScoped
    @Produces
    public DataIndexNodeInstanceEntityMigrationSQLQueries nodeInstanceEntityMigrationSQLFromDataBaseType(
            final DataBaseTypeBean dataBaseType) {

        // Node instance queries are chosen from the database type alone and take no CTE.
        return DataIndexSubsystemSQLQueriesProducer
                .getNodeInstanceEntityMigrationFromDatabaseType(dataBaseType.getType());
    }
}
