/*
 * At application startup, hands the container-managed migration executor to a static holder so
 * code outside CDI can reach it.
 */
package com.ibm.bamoe.pim.migration;

import io.quarkus.runtime.Startup;

import jakarta.annotation.PostConstruct;
import jakarta.enterprise.context.ApplicationScoped;
import jakarta.inject.Inject;

@Startup
@ApplicationScoped
public class QuarkusProcessInstanceMigrationBootstrap {
    
    @Inject
    ProcessInstanceMigrationExecutor pimService;

    @PostConstruct
    public void init() {
        // Runs once after injection, so pimService is already set when it is stored.
        ProcessInstanceMigrationServiceHolder.setService(pimService);
    }
}
