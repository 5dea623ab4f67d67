/*
 * Holds Oracle UPDATE statements that retarget unfinished jobs in job_details to a new process id
 * and version while an instance migration plan is applied. The recipient is updated with
 * JSON_MERGEPATCH using a small nested patch object, so only the named keys under
 * data.jobDescription change. Each statement binds eight parameters. Jobs qualify when their
 * status is neither EXECUTED nor CANCELED and their correlation_id traces back to a migration row
 * with applied_at null.
 */
package com.ibm.bamoe.pim.subsystem.jobs.sql.statements;

public interface OracleJobsSQLStatements {

    /**
     * Parameters in order are: new process_id, new process_version, new processId and new
     * processVersion for the patch, old process_id, old process_version, migration id, plan id.
     * The three nested JSON_OBJECT calls build a patch shaped like
     * {"data":{"jobDescription":{"processId":..,"processVersion":..}}}. A merge patch merges
     * objects level by level, so a recipient holding processId a, processVersion 1 and other keys
     * gets processId b and processVersion 2, and keeps the rest. ABSENT ON NULL drops a null value
     * from the patch, because in a merge patch a null member deletes that key.
     */
    String UPDATE_JOBS_PROCESS_ID_STATEMENT =
            """
                    UPDATE job_details SET process_id = ?, \
                        process_version = ?, \
                        recipient = JSON_MERGEPATCH(recipient, JSON_OBJECT(\
                            'data' VALUE JSON_OBJECT('jobDescription' VALUE JSON_OBJECT(\
                                'processId' VALUE ?, 'processVersion' VALUE ? ABSENT ON NULL) ABSENT ON NULL) ABSENT ON NULL)) \
                    WHERE process_id = ? AND process_version = ? \
                    AND status NOT IN ('EXECUTED', 'CANCELED') \
                    AND correlation_id IN \
                    (SELECT pim.process_instance_id FROM bamoe_process_instance_migration pim \
                    WHERE pim.migration_id = ? AND pim.process_instance_migration_plan_id = ? \
                    AND pim.applied_at IS NULL)""";

    /**
     * Uses the same patch shape with rootProcessId and rootProcessVersion. It matches jobs whose
     * correlation_id is a process_instances id whose root_process_instance_id is being migrated,
     * so jobs of child instances follow their root.
     */
    String UPDATE_JOBS_ROOT_PROCESS_ID_STATEMENT =
            """
                    UPDATE job_details SET root_process_id = ?, \
                        root_process_version = ?, \
                        recipient = JSON_MERGEPATCH(recipient, JSON_OBJECT(\
                            'data' VALUE JSON_OBJECT('jobDescription' VALUE JSON_OBJECT(\
                                'rootProcessId' VALUE ?, 'rootProcessVersion' VALUE ? ABSENT ON NULL) ABSENT ON NULL) ABSENT ON NULL)) \
                    WHERE root_process_id = ? AND root_process_version = ? \
                    AND status NOT IN ('EXECUTED', 'CANCELED') \
                    AND correlation_id IN (\
                        SELECT pi.id FROM process_instances pi \
                        WHERE pi.root_process_instance_id IN \
                    (SELECT pim.process_instance_id FROM bamoe_process_instance_migration pim \
                    WHERE pim.migration_id = ? AND pim.process_instance_migration_plan_id = ? \
                    AND pim.applied_at IS NULL))""";

    /**
     * Matches jobs correlated to jbpm_user_tasks rows of a migrated instance. The parameter order
     * is unchanged from UPDATE_JOBS_PROCESS_ID_STATEMENT.
     */
    String UPDATE_USER_TASK_JOBS_PROCESS_ID_STATEMENT =
            """
                    UPDATE job_details SET process_id = ?, \
                        process_version = ?, \
                        recipient = JSON_MERGEPATCH(recipient, JSON_OBJECT(\
                            'data' VALUE JSON_OBJECT('jobDescription' VALUE JSON_OBJECT(\
                                'processId' VALUE ?, 'processVersion' VALUE ? ABSENT ON NULL) ABSENT ON NULL) ABSENT ON NULL)) \
                    WHERE process_id = ? AND process_version = ? \
                    AND status NOT IN ('EXECUTED', 'CANCELED') \
                    AND correlation_id IN (\
                        SELECT ut.id FROM jbpm_user_tasks ut \
                        WHERE ut.process_instance_id IN \
                    (SELECT pim.process_instance_id FROM bamoe_process_instance_migration pim \
                    WHERE pim.migration_id = ? AND pim.process_instance_migration_plan_id = ? \
                    AND pim.applied_at IS NULL))""";

    /**
     * Matches jobs of user tasks whose root instance is in the pending migration, and merges the
     * new root id and version into recipient while also setting the root columns.
     */
    String UPDATE_USER_TASK_JOBS_ROOT_PROCESS_ID_STATEMENT =
            """
                    UPDATE job_details SET root_process_id = ?, \
                        root_process_version = ?, \
                        recipient = JSON_MERGEPATCH(recipient, JSON_OBJECT(\
                            'data' VALUE JSON_OBJECT('jobDescription' VALUE JSON_OBJECT(\
                                'rootProcessId' VALUE ?, 'rootProcessVersion' VALUE ? ABSENT ON NULL) ABSENT ON NULL) ABSENT ON NULL)) \
                    WHERE root_process_id = ? AND root_process_version = ? \
                    AND status NOT IN ('EXECUTED', 'CANCELED') \
                    AND correlation_id IN (\
                        SELECT ut.id FROM jbpm_user_tasks ut \
                        WHERE ut.root_process_instance_id IN \
                    (SELECT pim.process_instance_id FROM bamoe_process_instance_migration pim \
                    WHERE pim.migration_id = ? AND pim.process_instance_migration_plan_id = ? \
                    AND pim.applied_at IS NULL))""";

}
