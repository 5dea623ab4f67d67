/*
 * Runs a supplied action in its own JTA transaction and returns its result. REQUIRES_NEW suspends
 * any caller transaction, and the timeout is 3600 seconds unless bamoe.pim.transaction-timeout
 * sets it.
 */
package com.ibm.bamoe.pim.autostart.migration;

import io.quarkus.narayana.jta.runtime.TransactionConfiguration;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.transaction.Transactional;

import java.util.function.Supplier;

@ApplicationScoped
public class QuarkusTransactionalRunner implements TransactionalRunner {

    @Override
    @Transactional(value = Transactional.TxType.REQUIRES_NEW)
    @TransactionConfiguration(timeout = 3600, timeoutFromConfigProperty = "bamoe.pim.transaction-timeout")
    public <T> T runInNewTransaction(Supplier<T> action) {
        // The interceptor applies only when this method is called through the CDI bean, not
        // through a plain instance.
        return action.get();
    }
}
