package com.ibm.bamoe.pim.autostart.lock;

/**
 * Status of the startup lock: RUNNING while the owner migrates, then SUCCESS or FAILED.
 */
public enum LockStatus {
    RUNNING,
    SUCCESS,
    FAILED
}
