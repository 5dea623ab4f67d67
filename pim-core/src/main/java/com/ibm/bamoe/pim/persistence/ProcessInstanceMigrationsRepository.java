package com.ibm.bamoe.pim.persistence;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The migration rows (one per process instance and migration) and the stored event types of the
 * migrated instances.
 */
public interface ProcessInstanceMigrationsRepository {

    /**
     * Ids of the stored runtime instances of a process id and version.
     */
    List<String> findProcessInstanceIds(String processId, String processVersion);

    /**
     * Records one pending migration row per process instance id.
     */
    void recordMigration(String migrationId, String planId, Collection<String> processInstanceIds);

    /**
     * Ids of every instance of a migration, applied or not.
     */
    List<String> findMigrationInstanceIds(String migrationId);

    /**
     * The plan ids of the instance's migrations that are not applied yet, oldest first.
     */
    List<String> findPendingPlanIds(String processInstanceId);

    /**
     * Marks the instance's pending migration rows applied.
     */
    void markApplied(String processInstanceId);

    /**
     * Renames event types (old name to new name) of every instance of the migration.
     */
    void updateEventTypesBulk(String migrationId, Map<String, String> renames);

    /**
     * Replaces the stored event types of one instance.
     */
    void updateEventTypes(String processInstanceId, String[] eventTypes);
}
