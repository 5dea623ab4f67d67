/*
 * Declares a migrator that acts on a new-migration event.
 */
package com.ibm.bamoe.pim.subsystem;

import com.ibm.bamoe.pim.migration.event.NewMigrationEvent;

public interface SubsystemMigrator {
    void migrate(NewMigrationEvent newMigrationEvent);
}
