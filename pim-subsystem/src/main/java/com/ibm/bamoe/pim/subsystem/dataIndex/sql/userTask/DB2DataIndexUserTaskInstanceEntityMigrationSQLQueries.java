/*
 * Supplies the DB2 dialect of three MERGE statements that move Data Index user task rows in the
 * tasks table from a migration plan's source process to its target. Each statement is a
 * MergeSQLStatementRecord holding a MERGE template with %s slots, followed by the texts meant for
 * those slots, and all three go to the superclass constructor. Every SELECT keeps only tasks whose
 * node instance has neither exit nor cancel_type set, for a migration and plan given through ?
 * markers, with applied_at still null.
 */
package com.ibm.bamoe.pim.subsystem.dataIndex.sql.userTask;

import com.ibm.bamoe.pim.subsystem.context.sql.api.MergeSQLStatementRecord;
import com.ibm.bamoe.pim.subsystem.context.sql.cte.TaskDefinitionCteSQLStatement;

/**
 * Against the Oracle variant, the source alias is written AS src, the ON condition has no
 * parentheses, and the REPLACE arguments are wrapped in parentheses.
 */
public class DB2DataIndexUserTaskInstanceEntityMigrationSQLQueries
        extends AbstractDataIndexUserTaskInstanceEntityMigrationSQLQueries {

    /**
     * getStatement is called once, at construction, and its text is what the first record carries.
     * Its WITH body must define cte_task_definitions with task_id, task_name and
     * task_reference_name, because the first SELECT joins and reads those columns.
     */
    public DB2DataIndexUserTaskInstanceEntityMigrationSQLQueries(TaskDefinitionCteSQLStatement taskDefinitionCTESQLStatement) {
        // The first record remaps tasks through the plan's node mappings, renames them and swaps a
        // path segment of endpoint. For example, process orders, instance 42, task approve and
        // external reference 7 moving to process orders2 and task review turn
        // '/orders/42/approve/7' into '/orders2/42/review/7'. An endpoint without that exact
        // segment is left unchanged by REPLACE. The second record keeps the name and binds only
        // migration and plan. In the third, the SELECT fills %s ahead of the SET, so its four
        // markers come first and the root id and version take markers five and six.
        super(
                new MergeSQLStatementRecord("""
                        MERGE INTO tasks USING
                        ( WITH %s %s ) AS src ON tasks.id = src.id
                        WHEN MATCHED THEN
                        UPDATE SET
                        process_id = src.target_process_id,
                        process_version = src.target_process_version,

                        name = src.task_name,
                        reference_name = src.task_reference_name,
                        user_task_id = src.task_id,

                        endpoint = REPLACE(tasks.endpoint, ('/' || tasks.process_id || '/' || tasks.process_instance_id || '/' || tasks.name || '/' || tasks.external_reference_id), ('/' || src.target_process_id || '/' || tasks.process_instance_id || '/' || src.task_name || '/' || tasks.external_reference_id))"""
                        , taskDefinitionCTESQLStatement.getStatement(), """
                        SELECT ut.id, utd.task_id, utd.task_name, utd.task_reference_name, pimp.target_process_id, pimp.target_process_version
                          FROM tasks ut
                          JOIN nodes ni ON (ut.user_task_id = ni.node_id AND ni.process_instance_id = ut.process_instance_id)
                          JOIN bamoe_process_instance_migration_plan_node_mappings nmp ON ni.node_id = nmp.source_id
                          JOIN cte_task_definitions utd on nmp.target_id = utd.task_id
                          JOIN bamoe_process_instance_migration pim ON (ut.process_instance_id = pim.process_instance_id AND nmp.process_instance_migration_plan_id = pim.process_instance_migration_plan_id)
                          JOIN bamoe_process_instance_migration_plans pimp ON (pimp.id = pim.process_instance_migration_plan_id AND ut.process_id = pimp.source_process_id)
                          WHERE ut.process_id = ? AND ut.process_version = ? AND (ni.exit IS NULL AND ni.cancel_type IS NULL) AND pim.migration_id = ? AND pim.process_instance_migration_plan_id= ? and applied_at IS NULL"""), 
                new MergeSQLStatementRecord("""
                        MERGE INTO tasks USING
                        ( %s ) AS src
                        ON tasks.id = src.id
                        WHEN MATCHED THEN
                        UPDATE SET
                        process_id = src.target_process_id,
                        process_version = src.target_process_version,
                        endpoint = REPLACE(tasks.endpoint, ('/' || tasks.process_id || '/' || tasks.process_instance_id || '/' || tasks.name || '/' || tasks.external_reference_id), ('/' || src.target_process_id || '/' || tasks.process_instance_id || '/' || tasks.name || '/' || tasks.external_reference_id))"""
                        , """
                        SELECT ut.id, pim.process_instance_id, pimp.target_process_id, pimp.target_process_version
                        FROM tasks ut 
                        JOIN nodes ni ON (ut.user_task_id = ni.node_id AND ni.process_instance_id = ut.process_instance_id)
                        JOIN bamoe_process_instance_migration pim ON ut.process_instance_id = pim.process_instance_id
                        JOIN bamoe_process_instance_migration_plans pimp ON (pimp.id = pim.process_instance_migration_plan_id AND ut.process_id = pimp.source_process_id)
                        WHERE (ni.exit IS NULL AND ni.cancel_type IS NULL) AND pim.migration_id = ? AND pim.process_instance_migration_plan_id = ? and applied_at IS NULL"""),
                new MergeSQLStatementRecord("""
                        MERGE INTO tasks USING
                        ( %s ) AS src
                        ON tasks.id = src.id
                        WHEN MATCHED THEN
                        UPDATE SET
                        root_process_id = ?,
                        root_process_version = ?""", """
                          SELECT ut.id
                          FROM tasks ut
                          JOIN nodes ni ON (ut.user_task_id = ni.node_id AND ni.process_instance_id = ut.process_instance_id)
                          JOIN bamoe_process_instance_migration pim ON ut.root_process_instance_id = pim.process_instance_id 
                          WHERE ut.root_process_id = ? AND ut.root_process_version = ? AND (ni.exit IS NULL AND ni.cancel_type IS NULL) AND pim.migration_id = ? AND pim.process_instance_migration_plan_id= ? and applied_at IS NULL""")
        );
    }
}
