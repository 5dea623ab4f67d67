package com.ibm.bamoe.pim.api.service;

import java.util.Collection;

/**
 * Finds the instances of a migration that wait at any of the given nodes of the target process.
 */
public interface EventInstanceScopeProvider {
    Collection<String> findWaitingAtNodes(String migrationId, String targetProcessId, String targetProcessVersion,
            Collection<String> nodeIds);
}
