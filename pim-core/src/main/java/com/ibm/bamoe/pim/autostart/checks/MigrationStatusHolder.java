package com.ibm.bamoe.pim.autostart.checks;

import com.ibm.bamoe.pim.autostart.lock.LockStatus;

/**
 * The outcome of the startup migration for the readiness checks: RUNNING until it completes.
 */
public class MigrationStatusHolder {

    private volatile LockStatus status = LockStatus.RUNNING;

    public LockStatus currentStatus() {
        return status;
    }

    public void complete(LockStatus status) {
        this.status = status;
    }
}
