/*
 * Stores the kept-id and node-mapping statements that a dialect subclass passes in and returns
 * them unchanged; the node-instance migration runs the first before the second.
 */
package com.ibm.bamoe.pim.subsystem.dataIndex.sql.nodeInstance;

import com.ibm.bamoe.pim.subsystem.context.sql.api.MergeSQLStatement;

/**
 * Holds one dialect's two node-instance statements.
 */
public abstract class AbstractDataIndexNodeInstanceEntityMigrationSQLQueries implements DataIndexNodeInstanceEntityMigrationSQLQueries {

    private final MergeSQLStatement migrateNodeInstance;
    private final MergeSQLStatement migrateNodeInstanceWithNodeMapping;

    /**
     * Argument order must match the getters, with the plain statement first and the mapped one
     * second, since the migration runs them in that order.
     */
    protected AbstractDataIndexNodeInstanceEntityMigrationSQLQueries(MergeSQLStatement migrateNodeInstance,
            MergeSQLStatement migrateNodeInstanceWithNodeMapping) {
        this.migrateNodeInstance = migrateNodeInstance;
        this.migrateNodeInstanceWithNodeMapping = migrateNodeInstanceWithNodeMapping;
    }

    @Override
    public MergeSQLStatement getMigrateNodeInstanceSQL() {
        return migrateNodeInstance;
    }

    @Override
    public MergeSQLStatement getMigrateNodeInstanceWithNodeMappingSQL() {
        return migrateNodeInstanceWithNodeMapping;
    }
}
