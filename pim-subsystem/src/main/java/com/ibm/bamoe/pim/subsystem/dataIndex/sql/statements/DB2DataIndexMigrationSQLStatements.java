/*
 * Holds DB2 MERGE templates that move rows of the tasks table to a target process id and version
 * during migration, and rewrite each task's endpoint path to match. The %s slots take a source
 * query that yields id, target_process_id and target_process_version.
 */
package com.ibm.bamoe.pim.subsystem.dataIndex.sql.statements;

public interface DB2DataIndexMigrationSQLStatements extends DefaultDataIndexMigrationSQLStatements{

    /**
     * The two %s slots complete a WITH clause, which also supplies task_name, task_reference_name
     * and task_id so that mapped tasks are renamed. REPLACE swaps the endpoint segment
     * /process_id/process_instance_id/name/external_reference_id for the target values, and leaves
     * endpoints without that segment unchanged.
     */
    String MERGE_USER_TASKS_WITH_NODE_MAPPING_MERGE_STATEMENT_TEMPLATE =
            "MERGE INTO tasks USING ( WITH %s %s ) AS src ON tasks.id = src.id WHEN MATCHED THEN " +
                    "UPDATE SET process_id = src.target_process_id, process_version = src.target_process_version, " +
                    "name = src.task_name, reference_name = src.task_reference_name, user_task_id = src.task_id, " +
                    "endpoint = REPLACE(tasks.endpoint, ('/' || tasks.process_id || '/' || tasks.process_instance_id || '/' || "
                    + "tasks.name || '/' || tasks.external_reference_id), ('/' || src.target_process_id || '/' || tasks"
                    + ".process_instance_id || '/' || src.task_name || '/' || tasks.external_reference_id))";

    /**
     * The single %s is the whole source query. The task name is kept, so only the process id
     * segment of the endpoint changes.
     */
    String MERGE_USER_TASKS_PROCESS_ID_MERGE_STATEMENT_TEMPLATE =
            "MERGE INTO tasks USING ( %s ) AS src ON tasks.id = src.id WHEN MATCHED THEN " +
                    "UPDATE SET process_id = src.target_process_id, process_version = src.target_process_version, " +
                    "endpoint = REPLACE(tasks.endpoint, ('/' || tasks.process_id || '/' || tasks.process_instance_id || '/' || "
                    + "tasks.name || '/' || tasks.external_reference_id), ('/' || src.target_process_id || '/' || tasks"
                    + ".process_instance_id || '/' || tasks.name || '/' || tasks.external_reference_id))";

}
