/*
 * Supplies H2 text for the four job-migration UPDATE statements. Each statement updates the id and
 * version columns of job_details rows that are neither EXECUTED nor CANCELED and that match given
 * current values. It also rewrites the same entries inside recipient as plain text, using nested
 * REPLACE over patterns built with CONCAT. The four statements differ only in how correlation_id
 * reaches pending migration rows: directly as the process instance, as a process instance whose
 * root is listed, or as a user task whose own or root process instance is listed.
 */
package com.ibm.bamoe.pim.subsystem.jobs.sql;

public class H2JobsMigrationSQLQueries extends AbstractJobsMigrationSQLQueries {

    public H2JobsMigrationSQLQueries(boolean withUserTaskJobs) {
        // Each statement binds ten parameters. 1-2 are the column values written, 3-4 are the
        // searched and replacement id, 5-6 are the searched and replacement version, 7-8 are the
        // values a row must currently hold, and 9-10 are the migration id and plan id. For
        // example, with 5 = 1.0 and 6 = 2.0, "processVersion":"1.0" becomes
        // "processVersion":"2.0". H2's CONCAT ignores a null argument, so a null search value
        // looks for an empty quoted entry instead. A pattern with a space after the colon is never
        // matched.
        super(/* update_jobs_sql */
                "UPDATE job_details "
                        + "SET process_id = ?, "
                        + "    process_version = ?, "
                        + "    recipient = REPLACE(REPLACE(recipient, "
                        + "        CONCAT('\"processId\":\"', ?, '\"'), CONCAT('\"processId\":\"', ?, '\"')), "
                        + "        CONCAT('\"processVersion\":\"', ?, '\"'), CONCAT('\"processVersion\":\"', ?, '\"')) "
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
                        + "        CONCAT('\"rootProcessId\":\"', ?, '\"'), CONCAT('\"rootProcessId\":\"', ?, '\"')), "
                        + "        CONCAT('\"rootProcessVersion\":\"', ?, '\"'), CONCAT('\"rootProcessVersion\":\"', ?, '\"')) "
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
                        + "        CONCAT('\"processId\":\"', ?, '\"'), CONCAT('\"processId\":\"', ?, '\"')), "
                        + "        CONCAT('\"processVersion\":\"', ?, '\"'), CONCAT('\"processVersion\":\"', ?, '\"')) "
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
                        + "        CONCAT('\"rootProcessId\":\"', ?, '\"'), CONCAT('\"rootProcessId\":\"', ?, '\"')), "
                        + "        CONCAT('\"rootProcessVersion\":\"', ?, '\"'), CONCAT('\"rootProcessVersion\":\"', ?, '\"')) "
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
     * Returns true to report that these statements edit recipient by text replacement. That is why
     * they carry a search and a replacement parameter per key, ten parameters in all instead of
     * eight.
     */
    @Override
    public boolean includesReplacePatch() {
        return true;
    }
}
