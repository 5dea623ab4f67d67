/*
 * Keeps the three merge statements a dialect subclass supplies and returns each unchanged from its
 * matching getter, with no formatting or binding.
 */
package com.ibm.bamoe.pim.subsystem.usertasks.sql;

import com.ibm.bamoe.pim.subsystem.context.sql.api.MergeSQLStatement;

/**
 * Holds one dialect's three user task statements.
 */
public abstract class AbstractUserTasksMigrationSQLQueries implements UserTasksMigrationSQLQueries {

    private final MergeSQLStatement withNodeMapping;
    private final MergeSQLStatement withoutNodeMapping;
    private final MergeSQLStatement rootProcessId;

    /**
     * The argument order matches the order in which the user task subsystem runs them: mapped
     * tasks, then the remaining tasks, then root process columns. A null is stored and returned as
     * is.
     */
    protected AbstractUserTasksMigrationSQLQueries(MergeSQLStatement withNodeMapping, MergeSQLStatement withoutNodeMapping,
            MergeSQLStatement rootProcessId) {
        this.withNodeMapping = withNodeMapping;
        this.withoutNodeMapping = withoutNodeMapping;
        this.rootProcessId = rootProcessId;
    }

    @Override
    public MergeSQLStatement getUpdateUserTasksMigrationSQL() {
        return withNodeMapping;
    }

    @Override
    public MergeSQLStatement getUpdateUserTasksWithoutNodeMappingMigrationSQL() {
        return withoutNodeMapping;
    }

    @Override
    public MergeSQLStatement getUpdateUserTasksRootProcessIdMigrationSQL() {
        return rootProcessId;
    }
}
