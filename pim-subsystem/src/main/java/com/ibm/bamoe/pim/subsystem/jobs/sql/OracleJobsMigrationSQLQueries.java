/*
 * Supplies Oracle text for the four job-migration UPDATE statements. Instead of editing keys in
 * place, each statement builds a small nested object with JSON_OBJECT and merges it into recipient
 * with JSON_MERGEPATCH, while also setting the id and version columns. Target rows are job_details
 * entries that are not EXECUTED or CANCELED, hold given current values, and have a correlation_id
 * that leads to pending rows for one migration and plan. The link runs directly, through
 * process_instances roots, or through the user task table.
 */
package com.ibm.bamoe.pim.subsystem.jobs.sql;

public class OracleJobsMigrationSQLQueries extends AbstractJobsMigrationSQLQueries {

    public OracleJobsMigrationSQLQueries(boolean withUserTaskJobs) {
        // Each statement binds eight parameters. 1-2 are the column values written, 3-4 are the id
        // and version placed in the patch, 5-6 are the values a row must currently hold, and 7-8
        // are the migration id and plan id. ABSENT ON NULL drops null members from each
        // JSON_OBJECT, so a null value leaves that key untouched; an explicit null in a merge
        // patch would delete it. For example, 3 = p2 and 4 = null build
        // {"data":{"jobDescription":{"processId":"p2"}}}, which replaces processId and keeps
        // processVersion. If data or jobDescription is missing from recipient, the merge creates
        // it.
        super(/* update_jobs_sql */
                "UPDATE job_details "
                        + "SET process_id = ?, "
                        + "    process_version = ?, "
                        + "    recipient = JSON_MERGEPATCH(recipient, JSON_OBJECT("
                        + "        'data' VALUE JSON_OBJECT('jobDescription' VALUE JSON_OBJECT("
                        + "            'processId' VALUE ?, 'processVersion' VALUE ? ABSENT ON NULL) ABSENT ON NULL) ABSENT ON NULL)) "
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
                        + "    recipient = JSON_MERGEPATCH(recipient, JSON_OBJECT("
                        + "        'data' VALUE JSON_OBJECT('jobDescription' VALUE JSON_OBJECT("
                        + "            'rootProcessId' VALUE ?, 'rootProcessVersion' VALUE ? ABSENT ON NULL) ABSENT ON NULL) ABSENT ON NULL)) "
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
                        + "    recipient = JSON_MERGEPATCH(recipient, JSON_OBJECT("
                        + "        'data' VALUE JSON_OBJECT('jobDescription' VALUE JSON_OBJECT("
                        + "            'processId' VALUE ?, 'processVersion' VALUE ? ABSENT ON NULL) ABSENT ON NULL) ABSENT ON NULL)) "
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
                        + "    recipient = JSON_MERGEPATCH(recipient, JSON_OBJECT("
                        + "        'data' VALUE JSON_OBJECT('jobDescription' VALUE JSON_OBJECT("
                        + "            'rootProcessId' VALUE ?, 'rootProcessVersion' VALUE ? ABSENT ON NULL) ABSENT ON NULL) ABSENT ON NULL)) "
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
