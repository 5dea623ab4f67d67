package com.ibm.bamoe.pim.autostart.migration;

import java.util.function.Supplier;

/**
 * Runs an action in a transaction of its own, which commits when the action returns.
 */
public interface TransactionalRunner {

    <T> T runInNewTransaction(Supplier<T> action);
}
