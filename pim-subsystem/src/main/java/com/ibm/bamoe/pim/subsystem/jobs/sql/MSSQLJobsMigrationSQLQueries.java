/*
 * Supplies SQL Server text for the four job-migration UPDATE statements. Each statement updates
 * job_details rows that are neither EXECUTED nor CANCELED, that hold given current id and version
 * values, and whose correlation_id links to pending rows of one migration and plan. It sets the
 * new id and version both in the columns and in the recipient JSON through nested JSON_MODIFY
 * calls. Unlike the other dialects, every statement here ends with a semicolon.
 */
package com.ibm.bamoe.pim.subsystem.jobs.sql;

public class MSSQLJobsMigrationSQLQueries extends AbstractJobsMigrationSQLQueries {

    public MSSQLJobsMigrationSQLQueries(boolean withUserTaskJobs) {
        // Each statement binds eight parameters. 1-2 are the column values written, 3-4 are the
        // values set at $.data.jobDescription for the id and version keys (or their root forms),
        // 5-6 are the values a row must currently hold, and 7-8 are the migration id and plan id.
        // The inner JSON_MODIFY result feeds the outer one, so both keys change in one expression.
        // In the default lax mode a null value deletes the key. For example, 3 = p2 and 4 = null
        // set processId to p2 and remove processVersion from recipient.
        super(/* update_jobs_sql */
                "UPDATE job_details "
                        + "SET process_id = ?, "
                        + "    process_version = ?, "
                        + "    recipient = JSON_MODIFY(JSON_MODIFY(recipient, '$.data.jobDescription.processId', ?), "
                        + "                           '$.data.jobDescription.processVersion', ?) "
                        + "WHERE process_id = ? "
                        + "AND process_version = ? "
                        + "AND status NOT IN ('EXECUTED', 'CANCELED') "
                        + "AND correlation_id IN (SELECT pim.process_instance_id "
                        + "FROM bamoe_process_instance_migration pim "
                        + "WHERE pim.migration_id = ? "
                        + "AND pim.process_instance_migration_plan_id = ? "
                        + "AND pim.applied_at IS NULL);",
                /* update_jobs_root_process_sql */
                "UPDATE job_details "
                        + "SET root_process_id = ?, "
                        + "    root_process_version = ?, "
                        + "    recipient = JSON_MODIFY(JSON_MODIFY(recipient, '$.data.jobDescription.rootProcessId', ?), "
                        + "                           '$.data.jobDescription.rootProcessVersion', ?) "
                        + "WHERE root_process_id = ? "
                        + "AND root_process_version = ? "
                        + "AND status NOT IN ('EXECUTED', 'CANCELED') "
                        + "AND correlation_id IN (    SELECT pi.id "
                        + "FROM process_instances pi "
                        + "    WHERE pi.root_process_instance_id IN (SELECT pim.process_instance_id "
                        + "FROM bamoe_process_instance_migration pim "
                        + "WHERE pim.migration_id = ? "
                        + "AND pim.process_instance_migration_plan_id = ? "
                        + "AND pim.applied_at IS NULL));",
                /* update_user_task_jobs_sql */
                "UPDATE job_details "
                        + "SET process_id = ?, "
                        + "    process_version = ?, "
                        + "    recipient = JSON_MODIFY(JSON_MODIFY(recipient, '$.data.jobDescription.processId', ?), "
                        + "                           '$.data.jobDescription.processVersion', ?) "
                        + "WHERE process_id = ? "
                        + "AND process_version = ? "
                        + "AND status NOT IN ('EXECUTED', 'CANCELED') "
                        + "AND correlation_id IN (    SELECT ut.id "
                        + "FROM jbpm_user_tasks ut "
                        + "    WHERE ut.process_instance_id IN (SELECT pim.process_instance_id "
                        + "FROM bamoe_process_instance_migration pim "
                        + "WHERE pim.migration_id = ? "
                        + "AND pim.process_instance_migration_plan_id = ? "
                        + "AND pim.applied_at IS NULL));",
                /* update_user_task_jobs_root_process_sql */
                "UPDATE job_details "
                        + "SET root_process_id = ?, "
                        + "    root_process_version = ?, "
                        + "    recipient = JSON_MODIFY(JSON_MODIFY(recipient, '$.data.jobDescription.rootProcessId', ?), "
                        + "                           '$.data.jobDescription.rootProcessVersion', ?) "
                        + "WHERE root_process_id = ? "
                        + "AND root_process_version = ? "
                        + "AND status NOT IN ('EXECUTED', 'CANCELED') "
                        + "AND correlation_id IN (    SELECT ut.id "
                        + "FROM jbpm_user_tasks ut "
                        + "    WHERE ut.root_process_instance_id IN (SELECT pim.process_instance_id "
                        + "FROM bamoe_process_instance_migration pim "
                        + "WHERE pim.migration_id = ? "
                        + "AND pim.process_instance_migration_plan_id = ? "
                        + "AND pim.applied_at IS NULL));",
                withUserTaskJobs);
    }
}
