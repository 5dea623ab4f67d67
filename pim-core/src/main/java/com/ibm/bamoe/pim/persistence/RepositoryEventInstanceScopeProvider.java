package com.ibm.bamoe.pim.persistence;

import com.ibm.bamoe.pim.api.service.EventInstanceScopeProvider;

import java.util.Collection;

/**
 * Used when no Data Index is there to tell where instances wait: every instance of the migration
 * is in scope, whatever nodes it waits at.
 */
public class RepositoryEventInstanceScopeProvider implements EventInstanceScopeProvider {

    private final ProcessInstanceMigrationsRepository migrationsRepository;

    public RepositoryEventInstanceScopeProvider(ProcessInstanceMigrationsRepository migrationsRepository) {
        this.migrationsRepository = migrationsRepository;
    }

    @Override
    public Collection<String> findWaitingAtNodes(String migrationId, String targetProcessId, String targetProcessVersion,
            Collection<String> nodeIds) {
        return migrationsRepository.findMigrationInstanceIds(migrationId);
    }
}
