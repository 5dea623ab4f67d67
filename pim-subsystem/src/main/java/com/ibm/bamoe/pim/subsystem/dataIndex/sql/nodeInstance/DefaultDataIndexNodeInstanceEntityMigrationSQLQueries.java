/*
 * Holds the generic-dialect SQL that points the active node instances of a migration at the target
 * process definition. Each statement merges the rows of its select into the nodes table and only
 * updates existing rows, since only WHEN MATCHED is given. Both selects read migration rows whose
 * migration_id equals the single ? parameter and whose applied_at is null, so already-applied rows
 * are skipped. They keep only nodes with both exit and cancel_type null.
 */
package com.ibm.bamoe.pim.subsystem.dataIndex.sql.nodeInstance;

import com.ibm.bamoe.pim.subsystem.context.sql.api.MergeSQLStatementRecord;

public class DefaultDataIndexNodeInstanceEntityMigrationSQLQueries extends AbstractDataIndexNodeInstanceEntityMigrationSQLQueries {

    public DefaultDataIndexNodeInstanceEntityMigrationSQLQueries() {
        // The first statement joins each node on its own definition_id, so definition_id is
        // rewritten to the same value while node_id, name and type take the target version's
        // values, and a node whose id is absent from that version is left alone. The second
        // statement follows the plan's node mappings instead: a node on source_id A with a mapping
        // from A to B takes B's unique_id, name and type. Nodes without a mapping are not touched.
        super(new MergeSQLStatementRecord(
                """
                        MERGE INTO nodes USING ( %s ) AS src ON nodes.id = src.id
                        WHEN MATCHED THEN UPDATE SET
                            definition_id = src.unique_id,
                            node_id = src.unique_id,
                            name = src.name,
                            type = src.type
                        """,
                """
                        SELECT
                            ni.id,
                            nd.unique_id,
                            nd.name,
                            nd.type
                        FROM bamoe_process_instance_migration pim
                        JOIN bamoe_process_instance_migration_plans pimp on (pimp.id = pim.process_instance_migration_plan_id)
                        JOIN nodes ni ON (ni.process_instance_id = pim.process_instance_id)
                        JOIN definitions_nodes nd ON (nd.unique_id = ni.definition_id AND nd.process_id = pimp.target_process_id AND nd.process_version = pimp.target_process_version)
                        WHERE (ni.exit IS NULL AND ni.cancel_type IS NULL) AND (pim.migration_id = ? AND pim.applied_at IS NULL)
                        """
        ), new MergeSQLStatementRecord(
                """
                        MERGE INTO nodes USING ( %s ) AS src ON nodes.id = src.id
                        WHEN MATCHED THEN UPDATE SET
                            definition_id = src.unique_id,
                            node_id = src.unique_id,
                            name = src.name,
                            type = src.type
                        """,
                """
                        SELECT
                            ni.id,
                            nd.unique_id,
                            nd.name,
                            nd.type
                        FROM bamoe_process_instance_migration pim
                        JOIN bamoe_process_instance_migration_plans pimp on (pimp.id = pim.process_instance_migration_plan_id)
                        JOIN bamoe_process_instance_migration_plan_node_mappings mp ON (mp.process_instance_migration_plan_id = pimp.id)
                        JOIN definitions_nodes nd ON (nd.unique_id = mp.target_id AND nd.process_id = pimp.target_process_id AND nd.process_version = pimp.target_process_version)
                        JOIN nodes ni ON (mp.source_id = ni.definition_id AND ni.process_instance_id = pim.process_instance_id)
                        WHERE (ni.exit IS NULL AND ni.cancel_type IS NULL) AND (pim.migration_id = ? AND pim.applied_at IS NULL)
                        """
        ));
    }

}
