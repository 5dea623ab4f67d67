/*
 * Holds the default UPDATE statements, written with PostgreSQL jsonb_set, to_jsonb and ::text
 * casts, that retarget unfinished jobs to a new process id and version during an instance
 * migration. They are built by string concatenation around one shared predicate that limits
 * correlation ids to instances of a migration not yet applied. Each binds eight parameters, two
 * fewer than the DB2 and H2 forms, because the JSON fields are written by path instead of searched
 * for by their old value.
 */
package com.ibm.bamoe.pim.subsystem.jobs.sql.statements;

public interface DefaultJobsSQLStatements {

    /**
     * Begins with IN and supplies the migration id and plan id as the statement's last two
     * parameters. Whatever is concatenated before it must end with a space, or the column name and
     * IN run together. Rows with applied_at set are excluded.
     */
    String PROCESS_INSTANCE_IN_MIGRATION_PREDICATE =
            "IN (SELECT pim.process_instance_id FROM bamoe_process_instance_migration pim"
                    + " WHERE pim.migration_id = ? AND pim.process_instance_migration_plan_id = ?"
                    + " AND pim.applied_at IS NULL)";

    /**
     * Parameters in order are: new process_id, new process_version, new processId and new
     * processVersion for recipient, old process_id, old process_version, migration id, plan id.
     * The inner jsonb_set writes data.jobDescription.processId and the outer one writes
     * processVersion on that result. The ::text cast passed through to_jsonb stores each value as
     * a JSON string.
     */
    String UPDATE_JOBS_PROCESS_ID_STATEMENT =
            "UPDATE job_details SET process_id = ?, "
                    + "    process_version = ?, "
                    + "    recipient = jsonb_set(jsonb_set(recipient, '{data,jobDescription,processId}', to_jsonb(?::text)), "
                    + "                         '{data,jobDescription,processVersion}', to_jsonb(?::text)) "
                    + "WHERE process_id = ? AND process_version = ? "
                    + "AND status NOT IN ('EXECUTED', 'CANCELED') "
                    + "AND correlation_id "
                    + PROCESS_INSTANCE_IN_MIGRATION_PREDICATE;

    /**
     * The closing parenthesis appended after the predicate ends the IN opened before the
     * process_instances subquery. That subquery matches jobs of any instance whose root instance
     * is under migration.
     */
    String UPDATE_JOBS_ROOT_PROCESS_ID_STATEMENT =
            "UPDATE job_details SET root_process_id = ?, "
                    + "    root_process_version = ?, "
                    + "    recipient = jsonb_set(jsonb_set(recipient, '{data,jobDescription,rootProcessId}', to_jsonb(?::text)), "
                    + "                         '{data,jobDescription,rootProcessVersion}', to_jsonb(?::text)) "
                    + "WHERE root_process_id = ? AND root_process_version = ? "
                    + "AND status NOT IN ('EXECUTED', 'CANCELED') "
                    + "AND correlation_id IN ("
                    + "    SELECT pi.id FROM process_instances pi "
                    + "    WHERE pi.root_process_instance_id "
                    + PROCESS_INSTANCE_IN_MIGRATION_PREDICATE + ")";

    /**
     * Follows the same eight-parameter order as UPDATE_JOBS_PROCESS_ID_STATEMENT, but matches jobs
     * whose correlation_id is a user task of a migrated instance.
     */
    String UPDATE_USER_TASK_JOBS_PROCESS_ID_STATEMENT =
            "UPDATE job_details SET process_id = ?, "
                    + "    process_version = ?, "
                    + "    recipient = jsonb_set(jsonb_set(recipient, '{data,jobDescription,processId}', to_jsonb(?::text)), "
                    + "                         '{data,jobDescription,processVersion}', to_jsonb(?::text)) "
                    + "WHERE process_id = ? AND process_version = ? "
                    + "AND status NOT IN ('EXECUTED', 'CANCELED') "
                    + "AND correlation_id IN ("
                    + "    SELECT ut.id FROM jbpm_user_tasks ut "
                    + "    WHERE ut.process_instance_id "
                    + PROCESS_INSTANCE_IN_MIGRATION_PREDICATE + ")";

    /**
     * Matches jobs of user tasks whose root instance is migrated, and writes the root id and
     * version into both the columns and recipient.
     */
    String UPDATE_USER_TASK_JOBS_ROOT_PROCESS_ID_STATEMENT =
            "UPDATE job_details SET root_process_id = ?, "
                    + "    root_process_version = ?, "
                    + "    recipient = jsonb_set(jsonb_set(recipient, '{data,jobDescription,rootProcessId}', to_jsonb(?::text)), "
                    + "                         '{data,jobDescription,rootProcessVersion}', to_jsonb(?::text)) "
                    + "WHERE root_process_id = ? AND root_process_version = ? "
                    + "AND status NOT IN ('EXECUTED', 'CANCELED') "
                    + "AND correlation_id IN ("
                    + "    SELECT ut.id FROM jbpm_user_tasks ut "
                    + "    WHERE ut.root_process_instance_id "
                    + PROCESS_INSTANCE_IN_MIGRATION_PREDICATE + ")";
}
