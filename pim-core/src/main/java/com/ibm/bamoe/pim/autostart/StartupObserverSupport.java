/*
 * Gives the host-specific startup observers one path: triggerMigration asks the lock coordinator
 * to run the migration runner and turns any runtime failure into FAILED. It records the status for
 * readiness checks and runs the exit action for any status other than SUCCESS.
 */
package com.ibm.bamoe.pim.autostart;

import com.ibm.bamoe.pim.autostart.checks.MigrationStatusHolder;
import com.ibm.bamoe.pim.autostart.lock.LockStatus;
import com.ibm.bamoe.pim.autostart.migration.StartupMigrationCoordinator;
import com.ibm.bamoe.pim.autostart.migration.StartupMigrationRunner;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shared part of the host observers: runs the startup migration through the coordinator, hands
 * the outcome to the status holder and ends the application through the exit action when it
 * failed.
 */
public abstract class StartupObserverSupport {

    private static final Logger LOGGER = LoggerFactory.getLogger(StartupObserverSupport.class);

    private final StartupMigrationCoordinator coordinator;
    private final StartupMigrationRunner migrationRunner;
    protected final MigrationStatusHolder statusHolder;
    private final Runnable exitAction;

    protected StartupObserverSupport(StartupMigrationCoordinator coordinator, StartupMigrationRunner migrationRunner,
            MigrationStatusHolder statusHolder, Runnable exitAction) {
        this.coordinator = coordinator;
        this.migrationRunner = migrationRunner;
        this.statusHolder = statusHolder;
        this.exitAction = exitAction;
    }

    protected void triggerMigration() {
        LockStatus status;
        try {
            status = coordinator.coordinate(migrationRunner);
        } catch (RuntimeException e) {
            // A runtime failure inside the coordinator itself, for example while taking the lock,
            // is reported as FAILED so that the holder does not stay at RUNNING.
            LOGGER.error("Startup migration could not run: {}", e.getMessage(), e);
            status = LockStatus.FAILED;
        }
        // The status is recorded before the exit action runs, so readiness checks see the final
        // outcome even while the application shuts down.
        statusHolder.complete(status);
        if (status != LockStatus.SUCCESS) {
            LOGGER.error("Startup migration ended with {} - stopping the application", status);
            exitAction.run();
        }
    }
}
