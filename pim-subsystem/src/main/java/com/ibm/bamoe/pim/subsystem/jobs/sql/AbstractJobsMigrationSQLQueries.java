/*
 * Holds the four UPDATE statements that one database dialect uses to move pending job rows to
 * another process id and version, and hands them out through the interface getters. Subclasses
 * only pass their dialect's SQL text up through the constructor; nothing here builds or runs SQL.
 */
package com.ibm.bamoe.pim.subsystem.jobs.sql;

public abstract class AbstractJobsMigrationSQLQueries implements JobsMigrationSQLQueries {

    private final String updateJobsSQL;
    private final String updateJobsRootProcessSQL;
    private final String updateUserTaskJobsSQL;
    private final String updateUserTaskJobsRootProcessSQL;
    private final boolean userTaskStoragePresent;

    protected AbstractJobsMigrationSQLQueries(final String updateJobsSQL,
                                              final String updateJobsRootProcessSQL,
                                              final String updateUserTaskJobsSQL,
                                              final String updateUserTaskJobsRootProcessSQL,
                                              final boolean withUserTaskJobs) {

        this.updateJobsSQL = updateJobsSQL;
        this.updateJobsRootProcessSQL = updateJobsRootProcessSQL;
        // When withUserTaskJobs is false, both user task statements are dropped and their getters
        // return null. isUserTaskStoragePresent must therefore be checked before those getters are
        // used.
        this.updateUserTaskJobsSQL = withUserTaskJobs ? updateUserTaskJobsSQL : null;
        this.updateUserTaskJobsRootProcessSQL = withUserTaskJobs ? updateUserTaskJobsRootProcessSQL : null;
        this.userTaskStoragePresent = withUserTaskJobs;
    }

    @Override
    public boolean isUserTaskStoragePresent() {
        return userTaskStoragePresent;
    }

    @Override
    public String getUpdateJobsSQL() {
        return updateJobsSQL;
    }

    @Override
    public String getUpdateJobsRootProcessSQL() {
        return updateJobsRootProcessSQL;
    }

    @Override
    public String getUpdateUserTaskJobsSQL() {
        return updateUserTaskJobsSQL;
    }

    @Override
    public String getUpdateUserTaskJobsRootProcessSQL() {
        return updateUserTaskJobsRootProcessSQL;
    }
}
