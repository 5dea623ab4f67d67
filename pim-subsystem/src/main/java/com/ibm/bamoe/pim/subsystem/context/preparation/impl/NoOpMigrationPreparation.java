package com.ibm.bamoe.pim.subsystem.context.preparation.impl;

import com.ibm.bamoe.pim.api.model.MigrationPlan;
import com.ibm.bamoe.pim.subsystem.context.preparation.MigrationPreparation;

/**
 * No-op implementation returned when no vendor-specific preparation is needed.
 */
public class NoOpMigrationPreparation implements MigrationPreparation {

    /**
     * Leaves the database untouched, so the migration proceeds exactly as it would without a
     * preparation step.
     */
    @Override
    public void prepare(String migrationId, MigrationPlan migrationPlan) {
        // No-op
    }
}
