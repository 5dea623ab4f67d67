/*
 * Exposes startup migration progress as a MicroProfile readiness check, so the application is
 * reported not ready until a migration enabled at startup has succeeded. Each call reads the
 * shared migration status holder afresh.
 */
package com.ibm.bamoe.pim.autostart.checks;

import com.ibm.bamoe.pim.autostart.lock.LockStatus;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.inject.Inject;

import org.eclipse.microprofile.config.inject.ConfigProperty;
import org.eclipse.microprofile.health.HealthCheck;
import org.eclipse.microprofile.health.HealthCheckResponse;
import org.eclipse.microprofile.health.Readiness;

@Readiness
@ApplicationScoped
public class QuarkusMigrationReadinessCheck implements HealthCheck {

    static final String CHECK_NAME = "startup-migration";

    @ConfigProperty(name = "bamoe.pim.migrate-on-start.enabled", defaultValue = "false")
    boolean enabled;

    private final MigrationStatusHolder statusHolder;

    /** No-arg constructor for CDI client proxies. */
    QuarkusMigrationReadinessCheck() {
        this(null);
    }

    @Inject
    public QuarkusMigrationReadinessCheck(MigrationStatusHolder statusHolder) {
        this.statusHolder = statusHolder;
    }

    @Override
    public HealthCheckResponse call() {
        // With the feature off the holder is not consulted at all, and the check reports up with
        // DISABLED as its status data.
        if (!enabled) {
            return HealthCheckResponse.named(CHECK_NAME)
                    .up()
                    .withData("migrationStatus", "DISABLED")
                    .build();
        }
        LockStatus status = statusHolder.currentStatus();
        // Only SUCCESS maps to up; any other LockStatus value reports down, and its name is
        // returned as data so probes can see which state blocked readiness.
        return HealthCheckResponse.named(CHECK_NAME)
                .status(status == LockStatus.SUCCESS)
                .withData("migrationStatus", status.name())
                .build();
    }
}
