package com.ibm.bamoe.pim.migration.event;

import com.ibm.bamoe.pim.api.model.MigrationPlan;

/**
 * Published once the migration rows of a new migration are recorded, before the instances move.
 */
public class NewMigrationEvent {

    private final String migrationId;
    private final MigrationPlan migrationPlan;

    public NewMigrationEvent(String migrationId, MigrationPlan migrationPlan) {
        this.migrationId = migrationId;
        this.migrationPlan = migrationPlan;
    }

    public String getMigrationId() {
        return migrationId;
    }

    public MigrationPlan getMigrationPlan() {
        return migrationPlan;
    }
}
