/*
 * Checks the readiness response's name, status and migrationStatus data for three cases: a
 * disabled check, a successful run and a failed one.
 */
package com.ibm.bamoe.pim.autostart.checks;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.bamoe.pim.autostart.lock.LockStatus;

import org.eclipse.microprofile.health.HealthCheckResponse;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class QuarkusMigrationReadinessCheckTest {

    /**
     * The first row completes the holder with RUNNING yet expects UP and DISABLED, which shows
     * that a disabled check ignores the holder.
     */
    @ParameterizedTest
    @CsvSource({
            "false, RUNNING, UP, DISABLED",
            "true, SUCCESS, UP, SUCCESS",
            "true, FAILED, DOWN, FAILED" })
    void readyOnlyWhenTheStartupMigrationSucceededOrIsOff(boolean enabled, LockStatus outcome,
            HealthCheckResponse.Status expected, String migrationStatus) {
        MigrationStatusHolder holder = new MigrationStatusHolder();
        holder.complete(outcome);
        QuarkusMigrationReadinessCheck check = new QuarkusMigrationReadinessCheck(holder);
        check.enabled = enabled;

        HealthCheckResponse response = check.call();

        // The name is fixed, and the data map must be present in every case, since orElseThrow
        // fails otherwise.
        assertEquals("startup-migration", response.getName());
        assertEquals(expected, response.getStatus());
        assertEquals(migrationStatus, response.getData().orElseThrow().get("migrationStatus"));
    }
}
