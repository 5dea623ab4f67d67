/*
 * Runs a migration event in two stages: the preparation step receives the event's migration id and
 * plan first, then every registered subsystem migrates with the same id and plan, in the order the
 * subsystems were supplied. The subsystem list is fixed when the migrator is built.
 */
package com.ibm.bamoe.pim.subsystem;

import com.ibm.bamoe.pim.migration.event.NewMigrationEvent;
import com.ibm.bamoe.pim.subsystem.context.preparation.MigrationPreparation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.stream.StreamSupport;

public abstract class BaseSubsystemMigrator implements SubsystemMigrator {

    private final MigrationPreparation preparation;
    private final Collection<BamoeSubsystem> registeredSubsystems;

    protected BaseSubsystemMigrator() {
        this.registeredSubsystems = new ArrayList<>();
        this.preparation = null;
    }

    public BaseSubsystemMigrator(final MigrationPreparation preparation, final Iterable<BamoeSubsystem> subsystems) {
        this.preparation = preparation;
        this.registeredSubsystems = StreamSupport.stream(subsystems.spliterator(), false)
                .toList();
    }

    @Override
    public void migrate(final NewMigrationEvent migrationEvent) {
        preparation.prepare(migrationEvent.getMigrationId(), migrationEvent.getMigrationPlan());
        // An exception from any subsystem ends the loop, so the subsystems after it are not
        // migrated.
        registeredSubsystems
                .forEach(bamoeSubsystem -> bamoeSubsystem.migrate(migrationEvent.getMigrationId(), migrationEvent.getMigrationPlan()));
    }
}
