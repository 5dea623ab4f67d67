/*
 * Holds SQL Server MERGE templates, identical to the ones MSSQLUserTasksMigrationSQLQueries builds
 * inline, as interface constants.
 */
package com.ibm.bamoe.pim.subsystem.usertasks.sql.statements;

public interface MSSQLUserTaskSQLStatements {

  /**
   * WITH %s precedes MERGE because SQL Server rejects a CTE inside USING. The first slot is for
   * the CTE definition and the second for the source SELECT.
   */
  String MERGE_USER_TASKS_MERGE_STATEMENT_TEMPLATE =
      "WITH %s "
      + "MERGE INTO jbpm_user_tasks "
      // start source
      + "USING ( %s ) AS src "
      // end source
      + "ON (jbpm_user_tasks.id = src.id) "
      + "WHEN MATCHED THEN UPDATE SET task_name = src.task_name, "
      + "user_task_id = src.task_id, "
      + "process_id = src.target_process_id, "
      + "process_version = src.target_process_version;";

  String MERGE_USER_TASKS_WITHOUT_NODE_MAPPING_MERGE_STATEMENT_TEMPLATE =
      "MERGE INTO jbpm_user_tasks "
      // start source
      + "USING ( %s ) AS src "
      // end source
      + "ON (jbpm_user_tasks.id = src.id) "
      + "WHEN MATCHED THEN UPDATE SET process_id = src.target_process_id, "
      + "process_version = src.target_process_version;";

  /**
   * Matches src to tasks by id and copies the target process id and version into the root columns.
   * The trailing semicolon is required by SQL Server's MERGE.
   */
  String MERGE_USER_TASK_ROOT_PROCESS_ID_STATEMENT_TEMPLATE =
      "MERGE INTO jbpm_user_tasks "
      // start source
      + "USING ( %s ) AS src "
      // end source
      + "ON (jbpm_user_tasks.id = src.id) "
      + "WHEN MATCHED THEN UPDATE SET root_process_id = src.target_process_id, "
      + "root_process_version = src.target_process_version;";
}
