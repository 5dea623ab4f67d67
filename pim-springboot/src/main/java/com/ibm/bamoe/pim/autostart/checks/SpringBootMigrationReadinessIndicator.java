/*
 * Publishes the startup-migration state kept in MigrationStatusHolder as a Spring Boot health
 * contributor named bamoe-pim-startup-migration, and exists only when migrate-on-start is enabled.
 */
package com.ibm.bamoe.pim.autostart.checks;

import com.ibm.bamoe.pim.autostart.lock.LockStatus;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.actuate.health.Health;
import org.springframework.boot.actuate.health.HealthIndicator;
import org.springframework.stereotype.Component;

/**
 * Spring Boot HealthIndicator that exposes startup migration status.
 * Can be used by Kubernetes/OpenShift readiness probes via:
 * <code>
 *   readinessProbe:
 *     httpGet:
 *       path: /actuator/health
 *       port: 8080
 *</code>
 */
@Component("bamoe-pim-startup-migration")
@ConditionalOnProperty(name = "bamoe.pim.migrate-on-start.enabled", havingValue = "true")
public class SpringBootMigrationReadinessIndicator implements HealthIndicator {

    private final MigrationStatusHolder statusHolder;

    @Autowired
    public SpringBootMigrationReadinessIndicator(MigrationStatusHolder statusHolder) {
        this.statusHolder = statusHolder;
    }

    @Override
    public Health health() {
        LockStatus status = statusHolder.currentStatus();
        // Only SUCCESS maps to UP; any other LockStatus value reports DOWN, which keeps a
        // readiness probe failing.
        Health.Builder healthBuilder = (status == LockStatus.SUCCESS) ? Health.up() : Health.down();
        // Adds the enum name as the migrationStatus detail, for example a SUCCESS status gives UP
        // with migrationStatus=SUCCESS.
        return healthBuilder.withDetail("migrationStatus", status.name()).build();
    }
}
