/*
 * Builds the SQL Server forms of the three user task migration MERGE statements and passes them to
 * AbstractUserTasksMigrationSQLQueries: task rename plus process move through node mappings,
 * process move only, and root process move. The source SELECTs and their four positional ? markers
 * (source process id, source process version, migration id, plan id) are the same as in the
 * generic dialect; only the MERGE wrappers differ. Rows whose migration entry already has
 * applied_at set are not selected.
 */
package com.ibm.bamoe.pim.subsystem.usertasks.sql;

import com.ibm.bamoe.pim.subsystem.context.sql.api.MergeSQLStatementRecord;
import com.ibm.bamoe.pim.subsystem.context.sql.cte.TaskDefinitionCteSQLStatement;

/**
 * Each template ends with a semicolon because SQL Server requires MERGE to be terminated by one.
 * ON conditions are parenthesized, and the source keeps the AS src alias.
 */
public class MSSQLUserTasksMigrationSQLQueries extends AbstractUserTasksMigrationSQLQueries {

  /**
   * The CTE statement is fetched once and used by the first record only.
   */
  public MSSQLUserTasksMigrationSQLQueries(TaskDefinitionCteSQLStatement taskDefinitionCTESQLStatement) {
    // SQL Server does not accept a WITH clause inside a derived table, so the first template puts
    // WITH %s ahead of MERGE. Its slots still come in the order CTE text, then source SELECT,
    // which matches the arguments that follow it. The CTE must expose cte_task_definitions with
    // task_id and task_name. A task with no node mapping for its user_task_id falls out of that
    // join, and the process-only second record still moves it.
    super(
        // With node mapping migration statement
        new MergeSQLStatementRecord(
            "WITH %s "
            + "MERGE INTO jbpm_user_tasks "
            // start source
                + "USING ( %s ) AS src "
            // end source
                + "ON (jbpm_user_tasks.id = src.id) "
                + "WHEN MATCHED THEN UPDATE SET task_name = src.task_name, "
                + "user_task_id = src.task_id, "
                + "process_id = src.target_process_id, "
                + "process_version = src.target_process_version;",
            taskDefinitionCTESQLStatement.getStatement(),
            // start source sql
            "SELECT ut.id, cte_td.task_id, cte_td.task_name, cte_td.task_reference_name, pimp.target_process_id, pimp.target_process_version FROM jbpm_user_tasks ut "
                + "JOIN bamoe_process_instance_migration pim ON (pim.process_instance_id = ut.process_instance_id) "
                + "JOIN bamoe_process_instance_migration_plans pimp ON (pimp.id = pim.process_instance_migration_plan_id) "
                + "JOIN bamoe_process_instance_migration_plan_node_mappings pim_nm ON (pim_nm.process_instance_migration_plan_id = pimp.id AND pim_nm.source_id = ut.user_task_id) "
                + "JOIN cte_task_definitions cte_td ON pim_nm.target_id = cte_td.task_id "
                + "WHERE ut.process_id = ? AND ut.process_version = ? AND (pim.migration_id = ? AND pim.process_instance_migration_plan_id= ? AND pim.applied_at IS NULL)"
            // end source sql
        ),
        // Without node mapping migration statement
        new MergeSQLStatementRecord(
            "MERGE INTO jbpm_user_tasks "
            // start source
                + "USING ( %s ) AS src "
            // end source
                + "ON (jbpm_user_tasks.id = src.id) "
                + "WHEN MATCHED THEN UPDATE SET process_id = src.target_process_id, "
                + "process_version = src.target_process_version;",
            // start source sql
            "SELECT ut.id, pimp.target_process_id, pimp.target_process_version FROM jbpm_user_tasks ut "
                + "JOIN bamoe_process_instance_migration pim ON (pim.process_instance_id = ut.process_instance_id) "
                + "JOIN bamoe_process_instance_migration_plans pimp ON (pimp.id = pim.process_instance_migration_plan_id) "
                + "WHERE ut.process_id = ? AND ut.process_version = ? AND (pim.migration_id = ? AND pim.process_instance_migration_plan_id= ? AND pim.applied_at IS NULL)"
            // end source sql
        ),
        // Root ID migration statement
        new MergeSQLStatementRecord(
            "MERGE INTO jbpm_user_tasks "
            // start source
                + "USING ( %s ) AS src "
            // end source
                + "ON (jbpm_user_tasks.id = src.id) "
                + "WHEN MATCHED THEN UPDATE SET root_process_id = src.target_process_id, "
                + "root_process_version = src.target_process_version;",
            // start source sql
            "SELECT ut.id, pimp.target_process_id, pimp.target_process_version FROM jbpm_user_tasks ut "
                + "JOIN bamoe_process_instance_migration pim ON (pim.process_instance_id = ut.root_process_instance_id) "
                + "JOIN bamoe_process_instance_migration_plans pimp ON (pimp.id = pim.process_instance_migration_plan_id) "
                + "WHERE ut.root_process_id = ? AND ut.root_process_version = ? AND (pim.migration_id = ? AND pim.process_instance_migration_plan_id= ? AND pim.applied_at IS NULL)"
            // end source sql
        )
    );
  }
}
