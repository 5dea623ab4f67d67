/*
 * Represents the instance whose INSERT created the lock row. It always reports ownership and keeps
 * its status in memory, starting at RUNNING. On release it writes the terminal status to the
 * shared row through the LockStore.
 */
package com.ibm.bamoe.pim.persistence.lock;

import com.ibm.bamoe.pim.autostart.lock.ExecutorLock;
import com.ibm.bamoe.pim.autostart.lock.LockStatus;
import com.ibm.bamoe.pim.autostart.lock.LockStore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ExecutorLockImpl implements ExecutorLock {

    private static final Logger LOG = LoggerFactory.getLogger(ExecutorLockImpl.class);

    private final LockStore store;
    private final String lockKey;
    /**
     * Volatile so that a thread calling getStatus sees the terminal value written by release on
     * another thread.
     */
    private volatile LockStatus status = LockStatus.RUNNING;

    ExecutorLockImpl(LockStore store, String lockKey) {
        this.store = store;
        this.lockKey = lockKey;
    }

    @Override
    public boolean isOwner() {
        return true;
    }

    @Override
    public LockStatus getStatus() {
        return status;
    }

    @Override
    public void release(LockStatus terminalStatus) {
        // RUNNING is the initial state, so only a terminal value may end the lock.
        if (terminalStatus == LockStatus.RUNNING) {
            throw new IllegalArgumentException("Cannot release lock with RUNNING status");
        }
        this.status = terminalStatus;
        store.release(lockKey, terminalStatus);
        LOG.info("Startup lock released with status {}", terminalStatus);
    }
}
