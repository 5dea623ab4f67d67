package com.ibm.bamoe.pim.api.service;

/**
 * Migrates the instances of a plan's source process to its target process.
 */
public interface ProcessInstanceMigrationManagementService {

    /**
     * Limits of the database the service runs on.
     *
     * @param maxIdsPerStatement how many process instance ids one batch of migration rows holds
     */
    record Configuration(int maxIdsPerStatement) {
    }
}
