/*
 * Supplies DB2 text for the four job-migration UPDATE statements. Each one rewrites job_details
 * rows that are neither EXECUTED nor CANCELED and that match a given process id and version,
 * setting new values in both the columns and the recipient text. Recipient is handled as a plain
 * string: nested REPLACE calls swap the quoted id and version entries, and || joins the key, the
 * bound value and the closing quote. The four statements differ only in how correlation_id reaches
 * pending rows of the process instance migration table: directly, through root ids in
 * process_instances, or through the user task table.
 */
package com.ibm.bamoe.pim.subsystem.jobs.sql;

public class DB2JobsMigrationSQLQueries extends AbstractJobsMigrationSQLQueries {

    public DB2JobsMigrationSQLQueries(boolean withUserTaskJobs) {
        // Each statement binds ten parameters. 1-2 are the column values written, 3-6 are two
        // search/replacement pairs for recipient, 7-8 are the column values a row must currently
        // hold, and 9-10 are the migration id and plan id. Only migration rows whose applied_at is
        // null count. For example, with 3 = p1 and 4 = p2, "processId":"p1" becomes
        // "processId":"p2". Text written as "processId": "p1", with a space, does not match and
        // stays as it is, while the columns are still updated.
        super(/* update_jobs_sql */
                "UPDATE job_details "
                        + "SET process_id = ?, "
                        + "    process_version = ?, "
                        + "    recipient = REPLACE(REPLACE(recipient, "
                        + "        '\"processId\":\"' || ? || '\"', '\"processId\":\"' || ? || '\"'), "
                        + "        '\"processVersion\":\"' || ? || '\"', '\"processVersion\":\"' || ? || '\"') "
                        + "WHERE process_id = ? "
                        + "AND process_version = ? "
                        + "AND status NOT IN ('EXECUTED', 'CANCELED') "
                        + "AND correlation_id IN (SELECT pim.process_instance_id "
                        + "FROM bamoe_process_instance_migration pim "
                        + "WHERE pim.migration_id = ? "
                        + "AND pim.process_instance_migration_plan_id = ? "
                        + "AND pim.applied_at IS NULL)",
                /* update_jobs_root_process_sql */
                "UPDATE job_details "
                        + "SET root_process_id = ?, "
                        + "    root_process_version = ?, "
                        + "    recipient = REPLACE(REPLACE(recipient, "
                        + "        '\"rootProcessId\":\"' || ? || '\"', '\"rootProcessId\":\"' || ? || '\"'), "
                        + "        '\"rootProcessVersion\":\"' || ? || '\"', '\"rootProcessVersion\":\"' || ? || '\"') "
                        + "WHERE root_process_id = ? "
                        + "AND root_process_version = ? "
                        + "AND status NOT IN ('EXECUTED', 'CANCELED') "
                        + "AND correlation_id IN ("
                        + "    SELECT pi.id "
                        + "FROM process_instances pi "
                        + "    WHERE pi.root_process_instance_id IN ("
                        + "SELECT pim.process_instance_id "
                        + "FROM bamoe_process_instance_migration pim "
                        + "WHERE pim.migration_id = ? "
                        + "AND pim.process_instance_migration_plan_id = ? "
                        + "AND pim.applied_at IS NULL))",
                /* update_user_task_jobs_sql */
                "UPDATE job_details "
                        + "SET process_id = ?, "
                        + "    process_version = ?, "
                        + "    recipient = REPLACE(REPLACE(recipient, "
                        + "        '\"processId\":\"' || ? || '\"', '\"processId\":\"' || ? || '\"'), "
                        + "        '\"processVersion\":\"' || ? || '\"', '\"processVersion\":\"' || ? || '\"') "
                        + "WHERE process_id = ? "
                        + "AND process_version = ? "
                        + "AND status NOT IN ('EXECUTED', 'CANCELED') "
                        + "AND correlation_id IN ("
                        + "    SELECT ut.id "
                        + "FROM jbpm_user_tasks ut "
                        + "    WHERE ut.process_instance_id IN ("
                        + "SELECT pim.process_instance_id "
                        + "FROM bamoe_process_instance_migration pim "
                        + "WHERE pim.migration_id = ? "
                        + "AND pim.process_instance_migration_plan_id = ? "
                        + "AND pim.applied_at IS NULL))",
                /* update_user_task_jobs_root_process_sql */
                "UPDATE job_details "
                        + "SET root_process_id = ?, "
                        + "    root_process_version = ?, "
                        + "    recipient = REPLACE(REPLACE(recipient, "
                        + "        '\"rootProcessId\":\"' || ? || '\"', '\"rootProcessId\":\"' || ? || '\"'), "
                        + "        '\"rootProcessVersion\":\"' || ? || '\"', '\"rootProcessVersion\":\"' || ? || '\"') "
                        + "WHERE root_process_id = ? "
                        + "AND root_process_version = ? "
                        + "AND status NOT IN ('EXECUTED', 'CANCELED') "
                        + "AND correlation_id IN ("
                        + "    SELECT ut.id "
                        + "FROM jbpm_user_tasks ut "
                        + "    WHERE ut.root_process_instance_id IN ("
                        + "SELECT pim.process_instance_id "
                        + "FROM bamoe_process_instance_migration pim "
                        + "WHERE pim.migration_id = ? "
                        + "AND pim.process_instance_migration_plan_id = ? "
                        + "AND pim.applied_at IS NULL))",
                withUserTaskJobs);
    }

    /**
     * Returns true, overriding the interface default, to report that these statements rewrite
     * recipient by text replacement. They therefore need both a search value and a replacement for
     * each key, not one value per key.
     */
    @Override
    public boolean includesReplacePatch() {
        return true;
    }
}
