package com.ibm.bamoe.pim.api.service;

import com.ibm.bamoe.pim.api.model.MigrationPlan;

/**
 * Migrates the instances of a plan's source process to its target process.
 */
public interface ProcessInstanceMigrationManagementService {

    /**
     * Migrates every instance of the plan's source process id and version.
     *
     * @return how many instances were migrated
     * @throws IllegalArgumentException when the plan does not fit the deployed processes
     */
    long migrate(MigrationPlan plan);

    /**
     * Limits of the database the service runs on.
     *
     * @param maxIdsPerStatement how many process instance ids one batch of migration rows holds
     */
    record Configuration(int maxIdsPerStatement) {
    }
}
