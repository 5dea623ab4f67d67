/*
 * Makes the framework-neutral migration executor an application-scoped CDI bean, passing it the
 * migrations and plan repositories through the injected constructor; all migration behaviour stays
 * in the superclass.
 */
package com.ibm.bamoe.pim.migration;

import com.ibm.bamoe.pim.persistence.ProcessInstanceMigrationPlanRepository;
import com.ibm.bamoe.pim.persistence.ProcessInstanceMigrationsRepository;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.inject.Inject;

@ApplicationScoped
public class QuarkusProcessInstanceMigrationExecutor extends ProcessInstanceMigrationExecutor {

    /** No-arg constructor for CDI client proxies. */
    QuarkusProcessInstanceMigrationExecutor() {
        // Nulls suffice here because a client proxy forwards each call to the injected instance.
        this(null, null);
    }

    @Inject
    public QuarkusProcessInstanceMigrationExecutor(ProcessInstanceMigrationsRepository migrationsRepository,
            ProcessInstanceMigrationPlanRepository planRepository) {
        super(migrationsRepository, planRepository);
    }
}
