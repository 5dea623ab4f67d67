package com.ibm.bamoe.pim.migration;

import com.ibm.bamoe.pim.migration.event.MigrationEventPublisher;
import com.ibm.bamoe.pim.migration.event.NewMigrationEvent;
import com.ibm.bamoe.pim.subsystem.SubsystemMigrator;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.inject.Inject;

/**
 * Forwards each new migration event straight to the subsystem migrator, so subsystem updates run
 * synchronously inside the publisher's call (and its transaction).
 */
@ApplicationScoped
public class QuarkusMigrationEventPublisher implements MigrationEventPublisher {

    private final SubsystemMigrator subsystemMigrator;

    /** No-arg constructor for CDI client proxies. */
    QuarkusMigrationEventPublisher() {
        this(null);
    }

    @Inject
    public QuarkusMigrationEventPublisher(SubsystemMigrator subsystemMigrator) {
        this.subsystemMigrator = subsystemMigrator;
    }

    @Override
    public void onNewMigration(NewMigrationEvent event) {
        subsystemMigrator.migrate(event);
    }
}
