/*
 * Keeps a dialect's three task statements and returns each through its getter, so the task
 * migration can run them in its own order: root, mapped, then plain.
 */
package com.ibm.bamoe.pim.subsystem.dataIndex.sql.userTask;

import com.ibm.bamoe.pim.subsystem.context.sql.api.MergeSQLStatement;

/**
 * Holds one dialect's three Data Index task statements.
 */
public abstract class AbstractDataIndexUserTaskInstanceEntityMigrationSQLQueries implements DataIndexUserTaskInstanceEntityMigrationSQLQueries {

    private final MergeSQLStatement withNodeMapping;
    private final MergeSQLStatement userTask;
    private final MergeSQLStatement rootProcessId;

    /**
     * The parameter order here (mapped, plain, root) differs from that run order, so a subclass
     * must follow this signature.
     */
    protected AbstractDataIndexUserTaskInstanceEntityMigrationSQLQueries(MergeSQLStatement withNodeMapping,
            MergeSQLStatement userTask, MergeSQLStatement rootProcessId) {
        this.withNodeMapping = withNodeMapping;
        this.userTask = userTask;
        this.rootProcessId = rootProcessId;
    }

    @Override
    public MergeSQLStatement getMigrateUserTaskWithNodeMappingSQL() {
        return withNodeMapping;
    }

    @Override
    public MergeSQLStatement getMigrateUserTaskSQL() {
        return userTask;
    }

    @Override
    public MergeSQLStatement getMigrateRootProcessIdSQL() {
        return rootProcessId;
    }
}
