/*
 * Adapts the shared startup migration runner to Quarkus, and all behaviour is inherited. The plans
 * directory comes from bamoe.pim.migrate-on-start.plans-path, defaulting to /opt/pim/plans. It is
 * passed with the spec loader, batch validator and spec executor to the superclass.
 */
package com.ibm.bamoe.pim.autostart.migration;

import com.ibm.bamoe.pim.autostart.validation.BatchSpecValidator;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.inject.Inject;

import org.eclipse.microprofile.config.inject.ConfigProperty;

@ApplicationScoped
public class QuarkusStartupMigrationRunner extends AbstractStartupMigrationRunner {

    /** No-arg constructor for CDI client proxies. */
    QuarkusStartupMigrationRunner() {
        super(null, null, null, null);
    }

    @Inject
    public QuarkusStartupMigrationRunner(
            @ConfigProperty(name = "bamoe.pim.migrate-on-start.plans-path", defaultValue = "/opt/pim/plans") String plansPath,
            PlanSpecLoader planSpecLoader, BatchSpecValidator batchSpecValidator, StartupSpecExecutor specExecutor) {
        super(plansPath, planSpecLoader, batchSpecValidator, specExecutor);
    }
}
