/*
 * Declares the entry point that runs one migration, given its id and plan.
 */
package com.ibm.bamoe.pim.subsystem;

import com.ibm.bamoe.pim.api.model.MigrationPlan;

public interface BamoeSubsystem {
    void migrate(String migrationId, MigrationPlan migrationPlan);
}
