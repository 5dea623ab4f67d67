package com.ibm.bamoe.pim.persistence;

import com.ibm.bamoe.pim.api.model.MigrationPlan;

import java.util.Optional;

/**
 * Stores migration plans with their node mappings.
 */
public interface ProcessInstanceMigrationPlanRepository {

    void save(MigrationPlan plan);

    Optional<MigrationPlan> findById(String planId);

    /**
     * The INSTALLED plan for these coordinates, if one was saved before.
     */
    Optional<MigrationPlan> findInstalled(String sourceProcessId, String sourceProcessVersion, String targetProcessId,
            String targetProcessVersion);
}
