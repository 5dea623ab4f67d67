package com.ibm.bamoe.pim.autostart;

import com.ibm.bamoe.pim.autostart.checks.MigrationStatusHolder;
import com.ibm.bamoe.pim.autostart.lock.LockStatus;
import com.ibm.bamoe.pim.autostart.migration.StartupMigrationCoordinator;
import com.ibm.bamoe.pim.autostart.migration.StartupMigrationRunner;

import io.quarkus.runtime.Quarkus;
import io.quarkus.runtime.StartupEvent;

import jakarta.annotation.Priority;
import jakarta.enterprise.context.ApplicationScoped;
import jakarta.enterprise.event.Observes;
import jakarta.inject.Inject;

import org.eclipse.microprofile.config.inject.ConfigProperty;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Quarkus-side entry point for the startup migration.
 *
 * <p>
 * Observes {@link StartupEvent} and, when enabled, delegates to
 * {@link #triggerMigration()} from {@link StartupObserverSupport}. When
 * disabled, the status holder is marked {@link LockStatus#SUCCESS} right away.
 *
 * <p>
 * {@code Quarkus.asyncExit(1)} is handed to the superclass as the exit action.
 */
@ApplicationScoped
public class QuarkusStartupObserver extends StartupObserverSupport {

    private static final Logger LOG = LoggerFactory.getLogger(QuarkusStartupObserver.class);

    @ConfigProperty(name = "bamoe.pim.migrate-on-start.enabled", defaultValue = "false")
    boolean enabled;

    /** No-arg constructor for CDI client proxies. */
    QuarkusStartupObserver() {
        // Passes nulls for the CDI proxy. Only the injected constructor supplies working
        // collaborators and the exit action.
        super(null, null, null, null);
    }

    @Inject
    public QuarkusStartupObserver(StartupMigrationCoordinator coordinator,
            StartupMigrationRunner runner, MigrationStatusHolder statusHolder) {
        // asyncExit(1) ends Quarkus with status 1 without blocking the thread that calls the exit
        // action.
        super(coordinator, runner, statusHolder, () -> Quarkus.asyncExit(1));
    }

    /**
     * CDI calls observers with lower priority values first, so Integer.MAX_VALUE runs this after
     * the other StartupEvent observers.
     */
    void onStart(@Observes @Priority(Integer.MAX_VALUE) StartupEvent event) {
        if (!enabled) {
            LOG.info("Startup migration is disabled (bamoe.pim.migrate-on-start.enabled=false) — skipping");
            // Completes the holder even when disabled, so its status never stays unresolved.
            statusHolder.complete(LockStatus.SUCCESS);
            return;
        }
        LOG.info("Quarkus startup migration triggered");
        triggerMigration();
    }
}
