/*
 * Holds H2 UPDATE statements that retarget unfinished jobs to a new process id and version for
 * instances in a pending migration plan. The recipient is treated as plain text, and the H2 form
 * builds its search and replacement patterns with CONCAT. The trailing backslashes inside each
 * text block join the lines into one SQL line, and the escaped quotes reach the database as plain
 * double quotes. Every statement filters out EXECUTED and CANCELED jobs and any migration rows
 * already applied.
 */
package com.ibm.bamoe.pim.subsystem.jobs.sql.statements;

public interface H2JobsSQLStatements {
    
    /**
     * Binds ten parameters in order: new process_id, new process_version, old processId, new
     * processId, old processVersion, new processVersion, old process_id, old process_version,
     * migration id, plan id. The inner REPLACE swaps "processId":"<old>" for the new value, and
     * the outer REPLACE then does the same for processVersion. With old version 1.0 and new 2.0,
     * "processVersion":"1.0" becomes "processVersion":"2.0", while a stored
     * "processVersion":"1.0.1" is left alone because the closing quote is part of the pattern.
     * Text with spaces around the colon is not matched.
     */
    String UPDATE_JOBS_PROCESS_ID_STATEMENT =
            """
                    UPDATE job_details SET process_id = ?, \
                        process_version = ?, \
                        recipient = REPLACE(REPLACE(recipient, \
                            CONCAT('\"processId\":\"', ?, '\"'), CONCAT('\"processId\":\"', ?, '\"')), \
                            CONCAT('\"processVersion\":\"', ?, '\"'), CONCAT('\"processVersion\":\"', ?, '\"')) \
                    WHERE process_id = ? AND process_version = ? \
                    AND status NOT IN ('EXECUTED', 'CANCELED') \
                    AND correlation_id IN \
                    (SELECT pim.process_instance_id FROM bamoe_process_instance_migration pim \
                    WHERE pim.migration_id = ? AND pim.process_instance_migration_plan_id = ? \
                    AND pim.applied_at IS NULL)""";

   /**
    * Uses the same ten-parameter order with the root fields. A job qualifies when its
    * correlation_id is a process_instances id whose root_process_instance_id appears in the
    * pending migration, so it covers jobs of subprocess instances.
    */
   String UPDATE_JOBS_ROOT_PROCESS_ID_STATEMENT =
            """
                    UPDATE job_details SET root_process_id = ?, \
                        root_process_version = ?, \
                        recipient = REPLACE(REPLACE(recipient, \
                            CONCAT('\"rootProcessId\":\"', ?, '\"'), CONCAT('\"rootProcessId\":\"', ?, '\"')), \
                            CONCAT('\"rootProcessVersion\":\"', ?, '\"'), CONCAT('\"rootProcessVersion\":\"', ?, '\"')) \
                    WHERE root_process_id = ? AND root_process_version = ? \
                    AND status NOT IN ('EXECUTED', 'CANCELED') \
                    AND correlation_id IN (\
                        SELECT pi.id FROM process_instances pi \
                        WHERE pi.root_process_instance_id IN \
                    (SELECT pim.process_instance_id FROM bamoe_process_instance_migration pim \
                    WHERE pim.migration_id = ? AND pim.process_instance_migration_plan_id = ? \
                    AND pim.applied_at IS NULL))""";

    /**
     * Matches jobs whose correlation_id is a jbpm_user_tasks id belonging to a migrated instance.
     * It rewrites the process id and version with the same ten parameters as
     * UPDATE_JOBS_PROCESS_ID_STATEMENT.
     */
    String UPDATE_USER_TASK_JOBS_PROCESS_ID_STATEMENT =
            """
                    UPDATE job_details SET process_id = ?, \
                        process_version = ?, \
                        recipient = REPLACE(REPLACE(recipient, \
                            CONCAT('\"processId\":\"', ?, '\"'), CONCAT('\"processId\":\"', ?, '\"')), \
                            CONCAT('\"processVersion\":\"', ?, '\"'), CONCAT('\"processVersion\":\"', ?, '\"')) \
                    WHERE process_id = ? AND process_version = ? \
                    AND status NOT IN ('EXECUTED', 'CANCELED') \
                    AND correlation_id IN (\
                        SELECT ut.id FROM jbpm_user_tasks ut \
                        WHERE ut.process_instance_id IN \
                    (SELECT pim.process_instance_id FROM bamoe_process_instance_migration pim \
                    WHERE pim.migration_id = ? AND pim.process_instance_migration_plan_id = ? \
                    AND pim.applied_at IS NULL))""";

    /**
     * Matches jobs of user tasks whose root_process_instance_id is under migration, and patches
     * the root id and version in the columns and the recipient text.
     */
    String UPDATE_USER_TASK_JOBS_ROOT_PROCESS_ID_STATEMENT =
            """
                    UPDATE job_details SET root_process_id = ?, \
                        root_process_version = ?, \
                        recipient = REPLACE(REPLACE(recipient, \
                            CONCAT('\"rootProcessId\":\"', ?, '\"'), CONCAT('\"rootProcessId\":\"', ?, '\"')), \
                            CONCAT('\"rootProcessVersion\":\"', ?, '\"'), CONCAT('\"rootProcessVersion\":\"', ?, '\"')) \
                    WHERE root_process_id = ? AND root_process_version = ? \
                    AND status NOT IN ('EXECUTED', 'CANCELED') \
                    AND correlation_id IN (\
                        SELECT ut.id FROM jbpm_user_tasks ut \
                        WHERE ut.root_process_instance_id IN \
                    (SELECT pim.process_instance_id FROM bamoe_process_instance_migration pim \
                    WHERE pim.migration_id = ? AND pim.process_instance_migration_plan_id = ? \
                    AND pim.applied_at IS NULL))""";

}
