/*
 * Declares a data-index migration step run by migration id and plan.
 */
package com.ibm.bamoe.pim.subsystem.dataIndex;

import com.ibm.bamoe.pim.api.model.MigrationPlan;

public interface DataIndexEntityMigration {
    void migrate(String migrationId, MigrationPlan plan);
}
