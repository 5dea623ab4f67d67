package com.ibm.bamoe.pim.subsystem.context.preparation;

import com.ibm.bamoe.pim.api.model.MigrationPlan;

/**
 * Pre-migration preparation strategy. RDBMS implementations (e.g.
 * PostgreSQL) can run {@code ANALYZE} on the bamoe tables before migration to
 * refresh planner statistics.
 */
public interface MigrationPreparation {

    /**
     * Called once at the start of migration.
     *
     * @param migrationId  the migration being executed
     * @param migrationPlan the plan of the migration
     */
    void prepare(String migrationId, MigrationPlan migrationPlan);
}
