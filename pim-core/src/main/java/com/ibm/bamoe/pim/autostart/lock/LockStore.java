package com.ibm.bamoe.pim.autostart.lock;

/**
 * Where the status of a startup lock is kept.
 */
public interface LockStore {

    /**
     * @return the stored status, null when no lock row exists
     */
    LockStatus readStatus(String lockKey);

    void release(String lockKey, LockStatus terminalStatus);
}
