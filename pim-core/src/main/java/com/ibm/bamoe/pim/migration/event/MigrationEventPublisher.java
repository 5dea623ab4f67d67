package com.ibm.bamoe.pim.migration.event;

/**
 * Hands a new migration to the subsystems of the host.
 */
public interface MigrationEventPublisher {
    void onNewMigration(NewMigrationEvent event);
}
