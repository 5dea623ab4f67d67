/*
 * Static lookups that pick dialect-specific SQL for the Data Index migration. User task query sets
 * have Oracle, MSSQL and DB2 variants, node instance query sets have Oracle and MSSQL variants,
 * and any other database type gets the default set. Each call builds a new query object. The event
 * instance scope query is a template whose %s the caller replaces with a placeholder list before
 * binding the migration id and the node ids.
 */
package com.ibm.bamoe.pim.subsystem.dataIndex.sql;

import com.ibm.bamoe.pim.subsystem.context.database.DataBaseType;
import com.ibm.bamoe.pim.subsystem.context.sql.cte.TaskDefinitionCteSQLStatement;
import com.ibm.bamoe.pim.subsystem.dataIndex.sql.nodeInstance.AbstractDataIndexNodeInstanceEntityMigrationSQLQueries;
import com.ibm.bamoe.pim.subsystem.dataIndex.sql.nodeInstance.DataIndexNodeInstanceEntityMigrationSQLQueries;
import com.ibm.bamoe.pim.subsystem.dataIndex.sql.nodeInstance.DefaultDataIndexNodeInstanceEntityMigrationSQLQueries;
import com.ibm.bamoe.pim.subsystem.dataIndex.sql.nodeInstance.MSSQLDataIndexNodeInstanceEntityMigrationSQLQueries;
import com.ibm.bamoe.pim.subsystem.dataIndex.sql.nodeInstance.OracleDataIndexNodeInstanceEntityMigrationSQLQueries;
import com.ibm.bamoe.pim.subsystem.dataIndex.sql.userTask.AbstractDataIndexUserTaskInstanceEntityMigrationSQLQueries;
import com.ibm.bamoe.pim.subsystem.dataIndex.sql.userTask.DB2DataIndexUserTaskInstanceEntityMigrationSQLQueries;
import com.ibm.bamoe.pim.subsystem.dataIndex.sql.userTask.DataIndexUserTaskInstanceEntityMigrationSQLQueries;
import com.ibm.bamoe.pim.subsystem.dataIndex.sql.userTask.DefaultDataIndexUserTaskInstanceEntityMigrationSQLQueries;
import com.ibm.bamoe.pim.subsystem.dataIndex.sql.userTask.MSSQLDataIndexUserTaskInstanceEntityMigrationSQLQueries;
import com.ibm.bamoe.pim.subsystem.dataIndex.sql.userTask.OracleDataIndexUserTaskInstanceEntityMigrationSQLQueries;

public class DataIndexSubsystemSQLQueriesProducer {

    public static DataIndexUserTaskInstanceEntityMigrationSQLQueries getUserTaskInstanceEntityMigrationSQLQueriesFromDataBaseType(
            DataBaseType dataBaseType, TaskDefinitionCteSQLStatement taskDefinitionCTESQLStatement) {
        final AbstractDataIndexUserTaskInstanceEntityMigrationSQLQueries queries;
        // Every user task variant receives the same task-definition CTE statement, which the node
        // instance variants do not take.
        switch (dataBaseType) {
            case ORACLE -> queries = new OracleDataIndexUserTaskInstanceEntityMigrationSQLQueries(taskDefinitionCTESQLStatement);
            case MSSQL -> queries = new MSSQLDataIndexUserTaskInstanceEntityMigrationSQLQueries(taskDefinitionCTESQLStatement);
            case DB2 -> queries = new DB2DataIndexUserTaskInstanceEntityMigrationSQLQueries(taskDefinitionCTESQLStatement);
            default -> queries = new DefaultDataIndexUserTaskInstanceEntityMigrationSQLQueries(taskDefinitionCTESQLStatement);
        }
        return queries;
    }

    public static DataIndexNodeInstanceEntityMigrationSQLQueries getNodeInstanceEntityMigrationFromDatabaseType(DataBaseType dataBaseType) {
        final AbstractDataIndexNodeInstanceEntityMigrationSQLQueries queries;
        // DB2 has no node instance variant here, so it falls to the default set.
        switch (dataBaseType) {
            case ORACLE -> queries = new OracleDataIndexNodeInstanceEntityMigrationSQLQueries();
            case MSSQL -> queries = new MSSQLDataIndexNodeInstanceEntityMigrationSQLQueries();
            default -> queries = new DefaultDataIndexNodeInstanceEntityMigrationSQLQueries();
        }
        return queries;
    }

    /**
     * Get the SQL query for applying event instance scope filtering based on the database type.
     */
    public static String getEventInstanceScopeQuery(DataBaseType dataBaseType) {
        // Both variants select instances listed under the migration that have a node with a
        // matching definition id that has neither exited nor been canceled. DISTINCT collapses the
        // one row per matching node that the join yields, so an instance waiting at two listed
        // nodes is returned once.
        return switch (dataBaseType) {
            // The MSSQL text differs only in testing exit_time rather than exit to find an
            // unfinished node.
            case MSSQL ->
                "SELECT DISTINCT pim.process_instance_id FROM bamoe_process_instance_migration pim JOIN nodes ni ON ni.process_instance_id = pim.process_instance_id WHERE pim.migration_id = ? AND ni.definition_id IN (%s) AND ni.exit_time IS NULL AND ni.cancel_type IS NULL";
            default ->
                "SELECT DISTINCT pim.process_instance_id FROM bamoe_process_instance_migration pim JOIN nodes ni ON ni.process_instance_id = pim.process_instance_id WHERE pim.migration_id = ? AND ni.definition_id IN (%s) AND ni.exit IS NULL AND ni.cancel_type IS NULL";
        };
    }
}
