package com.ibm.bamoe.pim.autostart.migration;

import java.util.function.Supplier;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Runs each action in a new transaction (any caller transaction is suspended), so what it writes
 * is committed when it returns.
 */
@Component
public class SpringBootTransactionalRunner implements TransactionalRunner {

    private final TransactionTemplate transactionTemplate;

    @Autowired
    public SpringBootTransactionalRunner(PlatformTransactionManager transactionManager) {
        this.transactionTemplate = new TransactionTemplate(transactionManager);
        this.transactionTemplate.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
    }

    @Override
    public <T> T runInNewTransaction(Supplier<T> action) {
        return transactionTemplate.execute(status -> action.get());
    }
}
