/*
 * Registers the framework-neutral migration executor as a Spring component, supplying its
 * migrations and plan repositories through the autowired constructor; the superclass does all the
 * work.
 */
package com.ibm.bamoe.pim.migration;

import com.ibm.bamoe.pim.persistence.ProcessInstanceMigrationPlanRepository;
import com.ibm.bamoe.pim.persistence.ProcessInstanceMigrationsRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SpringBootProcessInstanceMigrationExecutor extends ProcessInstanceMigrationExecutor {

    @Autowired
    public SpringBootProcessInstanceMigrationExecutor(ProcessInstanceMigrationsRepository migrationsRepository,
            ProcessInstanceMigrationPlanRepository planRepository) {
        super(migrationsRepository, planRepository);
    }
}
