package com.ibm.bamoe.pim.autostart.lock;

/**
 * The lock of the instance that runs the startup migration.
 */
public interface ExecutorLock extends StartupLock {

    /**
     * Stores the terminal status (SUCCESS or FAILED) for the waiters.
     */
    void release(LockStatus terminalStatus);
}
