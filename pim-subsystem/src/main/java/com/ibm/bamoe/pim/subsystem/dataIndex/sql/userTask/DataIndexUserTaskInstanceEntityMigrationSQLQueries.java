/*
 * Declares the merge statements that migrate data-index user task instance records, including
 * node-mapped and root-process-id variants.
 */
package com.ibm.bamoe.pim.subsystem.dataIndex.sql.userTask;

import com.ibm.bamoe.pim.subsystem.context.sql.api.MergeSQLStatement;

public interface DataIndexUserTaskInstanceEntityMigrationSQLQueries {

    MergeSQLStatement getMigrateUserTaskWithNodeMappingSQL();

    MergeSQLStatement getMigrateUserTaskSQL();

    MergeSQLStatement getMigrateRootProcessIdSQL();

}
