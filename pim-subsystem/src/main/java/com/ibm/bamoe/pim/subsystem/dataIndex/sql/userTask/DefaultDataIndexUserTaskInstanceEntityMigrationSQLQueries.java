/*
 * Supplies the three MERGE statements for the default dialect, each given as a template plus the
 * SELECT that fills its USING clause; the first template has two slots, one for the
 * task-definition CTE text and one for its SELECT. Every MERGE updates only matching rows and
 * never inserts. The first renames mapped tasks after their target definition, the second moves
 * the remaining ones and keeps their names, and the third rewrites only the root columns, joining
 * the migration row by the task's root instance. Tasks find their node row where user_task_id
 * equals node_id within the same instance.
 */
package com.ibm.bamoe.pim.subsystem.dataIndex.sql.userTask;

import com.ibm.bamoe.pim.subsystem.context.sql.api.MergeSQLStatementRecord;
import com.ibm.bamoe.pim.subsystem.context.sql.cte.TaskDefinitionCteSQLStatement;

/**
 * Default dialect (PostgreSQL, H2): MERGE with the CTE inside USING, "AS src", || for
 * concatenation and the node exit column read as "exit". Only tasks whose node row has neither
 * exit nor cancel_type set, and whose migration row is not applied, are picked.
 */
public class DefaultDataIndexUserTaskInstanceEntityMigrationSQLQueries
        extends AbstractDataIndexUserTaskInstanceEntityMigrationSQLQueries {

    /**
     * Each endpoint rewrite swaps the '/process/instance/name/external-reference' path. For
     * process a, instance i1, task T and reference r, '/a/i1/T/r' becomes '/b/i1/T2/r' in the
     * first statement when it targets process b and task T2, and '/b/i1/T/r' in the second. A node
     * mapping whose target is missing from the CTE, as with the empty CTE, drops the task from the
     * first pass, so the second moves it under its old name.
     */
    public DefaultDataIndexUserTaskInstanceEntityMigrationSQLQueries(TaskDefinitionCteSQLStatement taskDefinitionCTESQLStatement) {
        // Binds as the DB2 and Oracle forms: source process id, source version, migration id and
        // plan id for the first; migration id and plan id for the second; source root id, source
        // root version, migration id and plan id, then the target id and version for the third.
        super(
                new MergeSQLStatementRecord(
                        "MERGE INTO tasks USING ( WITH %s %s ) AS src ON tasks.id = src.id WHEN MATCHED THEN UPDATE SET "
                                + "process_id = src.target_process_id, process_version = src.target_process_version, "
                                + "name = src.task_name, reference_name = src.task_reference_name, user_task_id = src.task_id, "
                                + "endpoint = REPLACE(tasks.endpoint, '/' || tasks.process_id || '/' || tasks.process_instance_id || '/' || tasks.name || '/' || tasks.external_reference_id, "
                                + "'/' || src.target_process_id || '/' || tasks.process_instance_id || '/' || src.task_name || '/' || tasks.external_reference_id)",
                        taskDefinitionCTESQLStatement.getStatement(),
                        "SELECT ut.id, utd.task_id, utd.task_name, utd.task_reference_name, pimp.target_process_id, pimp.target_process_version "
                                + "FROM tasks ut "
                                + "JOIN nodes ni ON (ut.user_task_id = ni.node_id AND ni.process_instance_id = ut.process_instance_id) "
                                + "JOIN bamoe_process_instance_migration_plan_node_mappings nmp ON ni.node_id = nmp.source_id "
                                + "JOIN cte_task_definitions utd ON nmp.target_id = utd.task_id "
                                + "JOIN bamoe_process_instance_migration pim ON (ut.process_instance_id = pim.process_instance_id AND nmp.process_instance_migration_plan_id = pim.process_instance_migration_plan_id) "
                                + "JOIN bamoe_process_instance_migration_plans pimp ON (pimp.id = pim.process_instance_migration_plan_id AND ut.process_id = pimp.source_process_id) "
                                + "WHERE ut.process_id = ? AND ut.process_version = ? AND (ni.exit IS NULL AND ni.cancel_type IS NULL) "
                                + "AND pim.migration_id = ? AND pim.process_instance_migration_plan_id = ? AND pim.applied_at IS NULL"),
                new MergeSQLStatementRecord(
                        "MERGE INTO tasks USING ( %s ) AS src ON tasks.id = src.id WHEN MATCHED THEN UPDATE SET "
                                + "process_id = src.target_process_id, process_version = src.target_process_version, "
                                + "endpoint = REPLACE(tasks.endpoint, '/' || tasks.process_id || '/' || tasks.process_instance_id || '/' || tasks.name || '/' || tasks.external_reference_id, "
                                + "'/' || src.target_process_id || '/' || tasks.process_instance_id || '/' || tasks.name || '/' || tasks.external_reference_id)",
                        "SELECT ut.id, pim.process_instance_id, pimp.target_process_id, pimp.target_process_version "
                                + "FROM tasks ut "
                                + "JOIN nodes ni ON (ut.user_task_id = ni.node_id AND ni.process_instance_id = ut.process_instance_id) "
                                + "JOIN bamoe_process_instance_migration pim ON ut.process_instance_id = pim.process_instance_id "
                                + "JOIN bamoe_process_instance_migration_plans pimp ON (pimp.id = pim.process_instance_migration_plan_id AND ut.process_id = pimp.source_process_id) "
                                + "WHERE (ni.exit IS NULL AND ni.cancel_type IS NULL) AND pim.migration_id = ? "
                                + "AND pim.process_instance_migration_plan_id = ? AND pim.applied_at IS NULL"),
                new MergeSQLStatementRecord(
                        "MERGE INTO tasks USING ( %s ) AS src ON tasks.id = src.id WHEN MATCHED THEN UPDATE SET "
                                + "root_process_id = ?, root_process_version = ?",
                        "SELECT ut.id FROM tasks ut "
                                + "JOIN nodes ni ON (ut.user_task_id = ni.node_id AND ni.process_instance_id = ut.process_instance_id) "
                                + "JOIN bamoe_process_instance_migration pim ON ut.root_process_instance_id = pim.process_instance_id "
                                + "WHERE ut.root_process_id = ? AND ut.root_process_version = ? AND (ni.exit IS NULL AND ni.cancel_type IS NULL) "
                                + "AND pim.migration_id = ? AND pim.process_instance_migration_plan_id = ? AND pim.applied_at IS NULL"));
    }
}
