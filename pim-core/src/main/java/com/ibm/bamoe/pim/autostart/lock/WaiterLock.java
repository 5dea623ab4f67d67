package com.ibm.bamoe.pim.autostart.lock;

/**
 * The lock of an instance that waits for the owner's outcome.
 */
public interface WaiterLock extends StartupLock {
}
