/*
 * Supplies the generic-dialect MERGE statements that move user task rows in jbpm_user_tasks onto a
 * migration plan's target process, handing three MergeSQLStatementRecord instances to
 * AbstractUserTasksMigrationSQLQueries. Each record pairs a MERGE template containing %s slots
 * with the SELECT that produces its src rows, and the node-mapping record also carries the task
 * definition CTE text. Every SELECT picks only tasks of one source process id and version whose
 * migration entry for the given migration and plan still has applied_at NULL. Its four positional
 * ? markers stand, in that order, for those four values.
 */
package com.ibm.bamoe.pim.subsystem.usertasks.sql;

import com.ibm.bamoe.pim.subsystem.context.sql.api.MergeSQLStatementRecord;
import com.ibm.bamoe.pim.subsystem.context.sql.cte.TaskDefinitionCteSQLStatement;

/**
 * Only WHEN MATCHED clauses are used: src rows are drawn from jbpm_user_tasks itself, so nothing
 * is ever inserted, and rows outside src are left as they are.
 */
public class DefaultUserTasksMigrationSQLQueries extends AbstractUserTasksMigrationSQLQueries {

  /**
   * The CTE statement is read once here through getStatement() and is used only by the
   * node-mapping record.
   */
  public DefaultUserTasksMigrationSQLQueries(TaskDefinitionCteSQLStatement taskDefinitionCTESQLStatement) {
    // Arguments after each template line up with its %s slots in order, so "WITH %s %s" takes the
    // CTE text and then the source SELECT; the CTE must therefore define cte_task_definitions with
    // task_id and task_name columns. A task whose user_task_id has no node mapping drops out of
    // the inner joins and is untouched by the first MERGE, which is why the second record updates
    // only process_id and process_version for every selected task. The third record joins on
    // root_process_instance_id, so tasks whose root instance is migrated get root_process_id and
    // root_process_version rewritten.
    super(
        // With node mapping migration statement
        new MergeSQLStatementRecord(
            "MERGE INTO jbpm_user_tasks "
            // start source
                + "USING ( WITH %s %s ) AS src "
            // end source
                + "ON jbpm_user_tasks.id = src.id "
                + "WHEN MATCHED THEN UPDATE SET task_name = src.task_name, "
                + "user_task_id = src.task_id, "
                + "process_id = src.target_process_id, "
                + "process_version = src.target_process_version",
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
                + "ON jbpm_user_tasks.id = src.id "
                + "WHEN MATCHED THEN UPDATE SET process_id = src.target_process_id, "
                + "process_version = src.target_process_version",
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
                + "ON jbpm_user_tasks.id = src.id "
                + "WHEN MATCHED THEN UPDATE SET root_process_id = src.target_process_id, "
                + "root_process_version = src.target_process_version",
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
