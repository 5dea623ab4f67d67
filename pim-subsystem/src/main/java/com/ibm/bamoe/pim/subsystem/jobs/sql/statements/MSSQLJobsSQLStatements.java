/*
 * Holds SQL Server UPDATE statements that retarget unfinished jobs in job_details to a new process
 * id and version during an instance migration. The recipient is edited with JSON_MODIFY at fixed
 * paths under data.jobDescription, so each statement binds eight parameters and needs no old value
 * to find the JSON field. The matched jobs are those not EXECUTED or CANCELED whose correlation_id
 * traces back to an instance in the given migration and plan with applied_at null. Each text ends
 * with a semicolon inside the string.
 */
package com.ibm.bamoe.pim.subsystem.jobs.sql.statements;

public interface MSSQLJobsSQLStatements {
    /**
     * Parameters in order are: new process_id, new process_version, new processId, new
     * processVersion, old process_id, old process_version, migration id, plan id. The inner
     * JSON_MODIFY writes processId and the outer one writes processVersion into the result, so
     * both fields change in one assignment. Only the path's leaf value is touched, and the other
     * members of jobDescription stay as they were.
     */
    String UPDATE_JOBS_PROCESS_ID_STATEMENT = 
            """
                    UPDATE job_details SET process_id = ?, \
                        process_version = ?, \
                        recipient = JSON_MODIFY(JSON_MODIFY(recipient, '$.data.jobDescription.processId', ?),\
                                                '$.data.jobDescription.processVersion', ?) \
                    WHERE process_id = ? AND process_version = ? \
                    AND status NOT IN ('EXECUTED', 'CANCELED') \
                    AND correlation_id IN \
                    (SELECT pim.process_instance_id FROM bamoe_process_instance_migration pim \
                    WHERE pim.migration_id = ? AND pim.process_instance_migration_plan_id = ? \
                    AND pim.applied_at IS NULL);""";
    /**
     * Uses the same eight-parameter order for the root fields. It matches jobs whose
     * correlation_id is a process_instances id with a migrated root_process_instance_id, which
     * covers jobs of child instances.
     */
    String UPDATE_JOBS_ROOT_PROCESS_ID_STATEMENT =
            """
                    UPDATE job_details SET root_process_id = ?, \
                        root_process_version = ?, \
                        recipient = JSON_MODIFY(JSON_MODIFY(recipient, '$.data.jobDescription.rootProcessId', ?),\
                                                '$.data.jobDescription.rootProcessVersion', ?) \
                    WHERE root_process_id = ? AND root_process_version = ? \
                    AND status NOT IN ('EXECUTED', 'CANCELED') \
                    AND correlation_id IN (\
                        SELECT pi.id FROM process_instances pi \
                        WHERE pi.root_process_instance_id IN \
                    (SELECT pim.process_instance_id FROM bamoe_process_instance_migration pim \
                    WHERE pim.migration_id = ? AND pim.process_instance_migration_plan_id = ? \
                    AND pim.applied_at IS NULL));""";
    /**
     * Matches jobs correlated to jbpm_user_tasks rows of a migrated instance, and writes the
     * process id and version in the columns and at the JSON paths.
     */
    String UPDATE_USER_TASK_JOBS_PROCESS_ID_STATEMENT = 
            """
                    UPDATE job_details SET process_id = ?, \
                        process_version = ?, \
                        recipient = JSON_MODIFY(JSON_MODIFY(recipient, '$.data.jobDescription.processId', ?),\
                                                '$.data.jobDescription.processVersion', ?) \
                    WHERE process_id = ? AND process_version = ? \
                    AND status NOT IN ('EXECUTED', 'CANCELED') \
                    AND correlation_id IN (\
                        SELECT ut.id FROM jbpm_user_tasks ut \
                        WHERE ut.process_instance_id IN \
                    (SELECT pim.process_instance_id FROM bamoe_process_instance_migration pim \
                    WHERE pim.migration_id = ? AND pim.process_instance_migration_plan_id = ? \
                    AND pim.applied_at IS NULL));""";
    /**
     * Matches jobs of user tasks whose root instance is in the pending migration, and rewrites the
     * root id and root version.
     */
    String UPDATE_USER_TASK_JOBS_ROOT_PROCESS_ID_STATEMENT = 
            """
                    UPDATE job_details SET root_process_id = ?, \
                        root_process_version = ?, \
                        recipient = JSON_MODIFY(JSON_MODIFY(recipient, '$.data.jobDescription.rootProcessId', ?),\
                                                '$.data.jobDescription.rootProcessVersion', ?) \
                    WHERE root_process_id = ? AND root_process_version = ? \
                    AND status NOT IN ('EXECUTED', 'CANCELED') \
                    AND correlation_id IN (\
                        SELECT ut.id FROM jbpm_user_tasks ut \
                        WHERE ut.root_process_instance_id IN \
                    (SELECT pim.process_instance_id FROM bamoe_process_instance_migration pim \
                    WHERE pim.migration_id = ? AND pim.process_instance_migration_plan_id = ? \
                    AND pim.applied_at IS NULL));""";
}
