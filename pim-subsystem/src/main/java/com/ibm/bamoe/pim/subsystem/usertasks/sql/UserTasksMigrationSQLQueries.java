/*
 * Declares the merge statements that update migrated user tasks, with or without node mapping,
 * plus their root process id.
 */
package com.ibm.bamoe.pim.subsystem.usertasks.sql;

import com.ibm.bamoe.pim.subsystem.context.sql.api.MergeSQLStatement;

public interface UserTasksMigrationSQLQueries {

    MergeSQLStatement getUpdateUserTasksMigrationSQL();

    MergeSQLStatement getUpdateUserTasksWithoutNodeMappingMigrationSQL();

    MergeSQLStatement getUpdateUserTasksRootProcessIdMigrationSQL();

}
