/*
 * Supplies two merge statements that move node instances to a target process version, one of them
 * driven by plan node mappings.
 */
package com.ibm.bamoe.pim.subsystem.dataIndex.sql.nodeInstance;

import com.ibm.bamoe.pim.subsystem.context.sql.api.MergeSQLStatement;

public interface DataIndexNodeInstanceEntityMigrationSQLQueries {
    MergeSQLStatement getMigrateNodeInstanceSQL();

    MergeSQLStatement getMigrateNodeInstanceWithNodeMappingSQL();

}
