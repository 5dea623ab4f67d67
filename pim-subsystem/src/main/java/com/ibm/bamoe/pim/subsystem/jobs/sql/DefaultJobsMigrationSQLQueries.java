/*
 * Supplies the fallback dialect's four job-migration UPDATE statements; the producer picks this
 * class for any database type that has no class of its own. Each statement updates job_details
 * rows that are not EXECUTED or CANCELED, match a given id and version, and have a correlation_id
 * tied to pending rows of one migration and plan. Recipient is rewritten with nested PostgreSQL
 * jsonb_set calls on the data.jobDescription path. includesReplacePatch keeps its interface
 * default of false, because each JSON key takes a single value.
 */
package com.ibm.bamoe.pim.subsystem.jobs.sql;

public class DefaultJobsMigrationSQLQueries extends AbstractJobsMigrationSQLQueries {

    public DefaultJobsMigrationSQLQueries(boolean withUserTaskJobs) {
        // Each statement binds eight parameters. 1-2 are the column values written, 3-4 are the id
        // and version written into recipient, 5-6 are the column values a row must currently hold,
        // and 7-8 are the migration id and plan id. The ?::text casts give to_jsonb a known type,
        // so each value is stored as a JSON string, and recipient has to be jsonb. For example, 3
        // = p2 turns {"data":{"jobDescription":{"processId":"p1"}}} into the same object with
        // "processId":"p2". If data or jobDescription is missing, jsonb_set returns recipient
        // unchanged while the columns still update.
        super(/* update_jobs_sql */
                "UPDATE job_details "
                        + "SET process_id = ?, "
                        + "    process_version = ?, "
                        + "    recipient = jsonb_set(jsonb_set(recipient, '{data,jobDescription,processId}', to_jsonb(?::text)), "
                        + "                         '{data,jobDescription,processVersion}', to_jsonb(?::text)) "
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
                        + "    recipient = jsonb_set(jsonb_set(recipient, '{data,jobDescription,rootProcessId}', to_jsonb(?::text)), "
                        + "                         '{data,jobDescription,rootProcessVersion}', to_jsonb(?::text)) "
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
                        + "    recipient = jsonb_set(jsonb_set(recipient, '{data,jobDescription,processId}', to_jsonb(?::text)), "
                        + "                         '{data,jobDescription,processVersion}', to_jsonb(?::text)) "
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
                        + "    recipient = jsonb_set(jsonb_set(recipient, '{data,jobDescription,rootProcessId}', to_jsonb(?::text)), "
                        + "                         '{data,jobDescription,rootProcessVersion}', to_jsonb(?::text)) "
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
}
