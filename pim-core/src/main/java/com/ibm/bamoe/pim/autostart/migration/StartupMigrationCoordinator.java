package com.ibm.bamoe.pim.autostart.migration;

import com.ibm.bamoe.pim.autostart.lock.ExecutorLock;
import com.ibm.bamoe.pim.autostart.lock.LockStatus;
import com.ibm.bamoe.pim.autostart.lock.StartupLock;
import com.ibm.bamoe.pim.autostart.lock.StartupLockAcquirer;

import java.lang.management.ManagementFactory;

import org.kie.kogito.KogitoGAV;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the startup migration once per release of the application (the lock key comes from its
 * GAV), however many replicas start: the lock owner runs it and stores the outcome, the others
 * wait for that outcome and take it as their own.
 */
public class StartupMigrationCoordinator {

    private static final Logger LOGGER = LoggerFactory.getLogger(StartupMigrationCoordinator.class);

    static final long POLL_INTERVAL_MILLIS = 500;

    private final KogitoGAV gav;
    private final StartupLockAcquirer lockAcquirer;
    private final TransactionalRunner transactionalRunner;

    public StartupMigrationCoordinator(KogitoGAV gav, StartupLockAcquirer lockAcquirer, TransactionalRunner transactionalRunner) {
        this.gav = gav;
        this.lockAcquirer = lockAcquirer;
        this.transactionalRunner = transactionalRunner;
    }

    public LockStatus coordinate(StartupMigrationRunner runner) {
        String lockKey = "bamoe-pim:" + gav.getGroupId() + ":" + gav.getArtifactId() + ":" + gav.getVersion();
        String lockHolder = ManagementFactory.getRuntimeMXBean().getName();
        // Lock writes commit at once, so other replicas see the lock and its outcome.
        StartupLock lock = transactionalRunner.runInNewTransaction(() -> lockAcquirer.acquire(lockKey, lockHolder));
        if (lock.isOwner()) {
            LockStatus outcome = runAsOwner(runner);
            transactionalRunner.runInNewTransaction(() -> {
                ((ExecutorLock) lock).release(outcome);
                return outcome;
            });
            return outcome;
        }
        return waitForOwner(lock, lockKey);
    }

    private static LockStatus runAsOwner(StartupMigrationRunner runner) {
        try {
            runner.run();
            return LockStatus.SUCCESS;
        } catch (RuntimeException e) {
            LOGGER.error("Startup migration failed: {}", e.getMessage(), e);
            return LockStatus.FAILED;
        }
    }

    private static LockStatus waitForOwner(StartupLock lock, String lockKey) {
        LockStatus status;
        while ((status = lock.getStatus()) == LockStatus.RUNNING) {
            LOGGER.info("Waiting for the startup migration of {} run by another instance", lockKey);
            try {
                Thread.sleep(POLL_INTERVAL_MILLIS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return LockStatus.FAILED;
            }
        }
        LOGGER.info("Startup migration of {} ended with {} on another instance", lockKey, status);
        return status;
    }
}
