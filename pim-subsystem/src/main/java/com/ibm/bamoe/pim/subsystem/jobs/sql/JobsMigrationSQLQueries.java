/*
 * Contract for one database's set of job-migration UPDATE statements, with flags for user task
 * storage and for the style the statements use to rewrite recipient.
 */
package com.ibm.bamoe.pim.subsystem.jobs.sql;

public interface JobsMigrationSQLQueries {

    String getUpdateJobsSQL();

    String getUpdateJobsRootProcessSQL();

    default boolean isUserTaskStoragePresent() {
        return false;
    }

    String getUpdateUserTaskJobsSQL();

    String getUpdateUserTaskJobsRootProcessSQL();

    default boolean includesJsonPatch() {
        return true;
    }

    default boolean includesReplacePatch() {
        return false;
    }
}
