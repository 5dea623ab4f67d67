/*
 * Represents a non-owning instance that keeps only the key and reads the shared row's status from
 * the LockStore on every getStatus call.
 */
package com.ibm.bamoe.pim.persistence.lock;

import com.ibm.bamoe.pim.autostart.lock.LockStatus;
import com.ibm.bamoe.pim.autostart.lock.LockStore;
import com.ibm.bamoe.pim.autostart.lock.WaiterLock;

class WaiterLockImpl implements WaiterLock {
    private final LockStore store;
    private final String lockKey;

    WaiterLockImpl(LockStore store, String lockKey) {
        this.store = store;
        this.lockKey = lockKey;
    }

    @Override
    public boolean isOwner() {
        return false;
    }

    @Override
    public LockStatus getStatus() {
        var status = store.readStatus(lockKey);
        // A missing row is treated as still RUNNING.
        return status != null ? status : LockStatus.RUNNING;
    }
}
