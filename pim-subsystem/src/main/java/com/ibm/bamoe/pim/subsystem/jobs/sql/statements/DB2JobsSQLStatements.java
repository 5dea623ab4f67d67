/*
 * Holds DB2 UPDATE statements that move unfinished jobs in job_details onto a new process id and
 * version while a process instance migration is being applied. Each statement sets the id columns
 * and patches the serialized recipient text in the same row update. It selects only jobs whose
 * status is neither EXECUTED nor CANCELED and whose correlation_id leads back to an instance
 * listed in bamoe_process_instance_migration for the given migration and plan with applied_at
 * still null. The four constants differ only in which id pair they rewrite and in how
 * correlation_id is traced to the migrated instance.
 */
package com.ibm.bamoe.pim.subsystem.jobs.sql.statements;

public interface DB2JobsSQLStatements {

    /**
     * Binds ten parameters in this order: new process_id, new process_version, old then new
     * processId for the recipient text, old then new processVersion for it, old process_id, old
     * process_version, migration id, plan id. The recipient changes only where its text holds
     * exactly "processId":"<old>" with no spacing. For old orders and new orders2,
     * "processId":"orders" becomes "processId":"orders2". The closing quote stops it from matching
     * orders-v1. The leading quote stops it from touching "rootProcessId", because there the
     * character before the capital P is not a quote.
     */
    String UPDATE_JOBS_PROCESS_ID_STATEMENT =
            """
                    UPDATE job_details SET process_id = ?, \
                        process_version = ?, \
                        recipient = REPLACE(REPLACE(recipient, \
                            '\"processId\":\"' || ? || '\"', '\"processId\":\"' || ? || '\"'), \
                            '\"processVersion\":\"' || ? || '\"', '\"processVersion\":\"' || ? || '\"') \
                    WHERE process_id = ? AND process_version = ? \
                    AND status NOT IN ('EXECUTED', 'CANCELED') \
                    AND correlation_id IN \
                    (SELECT pim.process_instance_id FROM bamoe_process_instance_migration pim \
                    WHERE pim.migration_id = ? AND pim.process_instance_migration_plan_id = ? \
                    AND pim.applied_at IS NULL)""";

    /**
     * Uses the same ten-parameter layout but with the root id and version. The job's
     * correlation_id must be a process_instances id whose root_process_instance_id is being
     * migrated, so this reaches jobs of child instances under a migrated root rather than jobs of
     * the root itself.
     */
    String UPDATE_JOBS_ROOT_PROCESS_ID_STATEMENT =
            """
                    UPDATE job_details SET root_process_id = ?, \
                        root_process_version = ?, \
                        recipient = REPLACE(REPLACE(recipient, \
                            '\"rootProcessId\":\"' || ? || '\"', '\"rootProcessId\":\"' || ? || '\"'), \
                            '\"rootProcessVersion\":\"' || ? || '\"', '\"rootProcessVersion\":\"' || ? || '\"') \
                    WHERE root_process_id = ? AND root_process_version = ? \
                    AND status NOT IN ('EXECUTED', 'CANCELED') \
                    AND correlation_id IN (\
                        SELECT pi.id FROM process_instances pi \
                        WHERE pi.root_process_instance_id IN \
                    (SELECT pim.process_instance_id FROM bamoe_process_instance_migration pim \
                    WHERE pim.migration_id = ? AND pim.process_instance_migration_plan_id = ? \
                    AND pim.applied_at IS NULL))""";

    /**
     * Matches jobs correlated to a jbpm_user_tasks row of a migrated instance instead of to the
     * instance itself. Parameter order and recipient patching are the same as in
     * UPDATE_JOBS_PROCESS_ID_STATEMENT.
     */
    String UPDATE_USER_TASK_JOBS_PROCESS_ID_STATEMENT =
            """
                    UPDATE job_details SET process_id = ?, \
                        process_version = ?, \
                        recipient = REPLACE(REPLACE(recipient, \
                            '\"processId\":\"' || ? || '\"', '\"processId\":\"' || ? || '\"'), \
                            '\"processVersion\":\"' || ? || '\"', '\"processVersion\":\"' || ? || '\"') \
                    WHERE process_id = ? AND process_version = ? \
                    AND status NOT IN ('EXECUTED', 'CANCELED') \
                    AND correlation_id IN (\
                        SELECT ut.id FROM jbpm_user_tasks ut \
                        WHERE ut.process_instance_id IN \
                    (SELECT pim.process_instance_id FROM bamoe_process_instance_migration pim \
                    WHERE pim.migration_id = ? AND pim.process_instance_migration_plan_id = ? \
                    AND pim.applied_at IS NULL))""";

    /**
     * Combines the two lookups: it matches jobs of user tasks whose root_process_instance_id is
     * being migrated, and it rewrites the root id, the root version and the root fields in the
     * recipient text, using the ten-parameter order of UPDATE_JOBS_ROOT_PROCESS_ID_STATEMENT.
     */
    String UPDATE_USER_TASK_JOBS_ROOT_PROCESS_ID_STATEMENT =
            """
                    UPDATE job_details SET root_process_id = ?, \
                        root_process_version = ?, \
                        recipient = REPLACE(REPLACE(recipient, \
                            '\"rootProcessId\":\"' || ? || '\"', '\"rootProcessId\":\"' || ? || '\"'), \
                            '\"rootProcessVersion\":\"' || ? || '\"', '\"rootProcessVersion\":\"' || ? || '\"') \
                    WHERE root_process_id = ? AND root_process_version = ? \
                    AND status NOT IN ('EXECUTED', 'CANCELED') \
                    AND correlation_id IN (\
                        SELECT ut.id FROM jbpm_user_tasks ut \
                        WHERE ut.root_process_instance_id IN \
                    (SELECT pim.process_instance_id FROM bamoe_process_instance_migration pim \
                    WHERE pim.migration_id = ? AND pim.process_instance_migration_plan_id = ? \
                    AND pim.applied_at IS NULL))""";

}
