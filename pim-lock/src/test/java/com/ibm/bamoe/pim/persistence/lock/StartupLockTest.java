/*
 * Tests JdbcStartupLockAcquirer and the startup migration flow against the PostgreSQL schema
 * pim_lock. The first test shows that the first acquirer of a key owns the lock, that a later
 * acquirer waits in RUNNING and then sees the status the owner releases with, and that RUNNING is
 * refused as a release status. The second test drives StartupObserverSupport through a coordinator
 * keyed by a Kogito GAV. It shows that one release migrates once, and that a failed run stores
 * FAILED and calls the exit callback. DIRECT runs each action inline without opening a
 * transaction.
 */
package com.ibm.bamoe.pim.persistence.lock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.bamoe.pim.PimTestDatabase;
import com.ibm.bamoe.pim.autostart.StartupObserverSupport;
import com.ibm.bamoe.pim.autostart.checks.MigrationStatusHolder;
import com.ibm.bamoe.pim.autostart.lock.ExecutorLock;
import com.ibm.bamoe.pim.autostart.lock.LockStatus;
import com.ibm.bamoe.pim.autostart.lock.StartupLock;
import com.ibm.bamoe.pim.autostart.migration.StartupMigrationCoordinator;
import com.ibm.bamoe.pim.autostart.migration.StartupMigrationRunner;
import com.ibm.bamoe.pim.autostart.migration.TransactionalRunner;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import javax.sql.DataSource;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.kie.kogito.KogitoGAV;

class StartupLockTest {

    static DataSource dataSource;
    static JdbcStartupLockAcquirer acquirer;
    static final TransactionalRunner DIRECT = new TransactionalRunner() {
        @Override
        public <T> T runInNewTransaction(Supplier<T> action) {
            return action.get();
        }
    };

    @BeforeAll
    static void setUp() throws Exception {
        dataSource = PimTestDatabase.create("pim_lock");
        acquirer = new JdbcStartupLockAcquirer(dataSource);
    }

    @Test
    void theFirstInstanceOwnsTheLockAndWaitersAdoptItsTerminalStatus() {
        // PostgreSQL reports the duplicate key only through SQL state 23505
        StartupLock owner = acquirer.acquire("key-1", "a");
        // Same key with a different id, so this acquirer is not the owner and sees the owner's
        // RUNNING status.
        StartupLock waiter = acquirer.acquire("key-1", "b");
        assertTrue(owner.isOwner());
        assertFalse(waiter.isOwner());
        assertEquals(LockStatus.RUNNING, waiter.getStatus());

        // Release accepts only a terminal status, so RUNNING is rejected.
        assertThrows(IllegalArgumentException.class, () -> ((ExecutorLock) owner).release(LockStatus.RUNNING));
        ((ExecutorLock) owner).release(LockStatus.FAILED);
        // The waiter reads the stored status, so it sees the owner's FAILED after the release.
        assertEquals(LockStatus.FAILED, waiter.getStatus());
    }

    /**
     * Subclass that exposes the protected triggerMigration to the test.
     */
    static class Observer extends StartupObserverSupport {
        Observer(StartupMigrationCoordinator coordinator, StartupMigrationRunner runner, MigrationStatusHolder holder, Runnable exit) {
            super(coordinator, runner, holder, exit);
        }

        void start() {
            triggerMigration();
        }
    }

    /**
     * Uses a fresh status holder on each call and returns its status after the trigger has run.
     */
    static LockStatus start(String version, StartupMigrationRunner runner, AtomicInteger exits) {
        MigrationStatusHolder holder = new MigrationStatusHolder();
        new Observer(new StartupMigrationCoordinator(new KogitoGAV("org.acme", "app", version), acquirer, DIRECT), runner, holder,
                exits::incrementAndGet).start();
        return holder.currentStatus();
    }

    @Test
    void aReleaseMigratesOnceAndAFailedRunEndsTheApplication() {
        AtomicInteger runs = new AtomicInteger();
        AtomicInteger exits = new AtomicInteger();
        // Counting runs and exits separately shows that the first start of release 1 migrated
        // exactly once and did not end the application.
        assertEquals(LockStatus.SUCCESS, start("1", runs::incrementAndGet, exits));
        // a second start of the same release waits for the stored outcome and runs nothing
        assertEquals(LockStatus.SUCCESS, start("1", runs::incrementAndGet, exits));
        // The second start of release 1 did not call its runner.
        assertEquals(1, runs.get());
        assertEquals(0, exits.get());

        // Release 2 uses a new lock key, so its runner executes and throws.
        assertEquals(LockStatus.FAILED, start("2", () -> {
            throw new IllegalStateException("boom");
        }, exits));
        assertEquals(1, exits.get());
        // The lock key is built as bamoe-pim, group, artifact and version joined by colons.
        assertEquals(LockStatus.FAILED, acquirer.lockStore.readStatus("bamoe-pim:org.acme:app:2"));
    }
}
