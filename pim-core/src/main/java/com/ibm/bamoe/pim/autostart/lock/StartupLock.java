package com.ibm.bamoe.pim.autostart.lock;

/**
 * The startup lock as one instance of the application holds it.
 */
public interface StartupLock {

    boolean isOwner();

    LockStatus getStatus();
}
