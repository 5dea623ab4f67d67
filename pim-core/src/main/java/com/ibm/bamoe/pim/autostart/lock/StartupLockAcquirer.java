package com.ibm.bamoe.pim.autostart.lock;

/**
 * Takes the cluster-wide startup lock: the first caller for a key owns it, the others wait.
 */
public interface StartupLockAcquirer {

    StartupLock acquire(String lockKey, String lockHolder);
}
