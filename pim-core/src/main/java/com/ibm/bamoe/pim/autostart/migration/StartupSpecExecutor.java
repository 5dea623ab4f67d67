/*
 * Executes one plan spec. Inside a single new transaction it reuses a stored INSTALLED plan with
 * the same source and target ids and versions, or saves a new one. It then passes that plan to the
 * management service and logs how many instances the service reports as migrated.
 */
package com.ibm.bamoe.pim.autostart.migration;

import com.ibm.bamoe.pim.api.model.InstalledPlanSpec;
import com.ibm.bamoe.pim.api.model.MigrationPlan;
import com.ibm.bamoe.pim.api.model.MigrationPlanType;
import com.ibm.bamoe.pim.api.service.ProcessInstanceMigrationManagementService;
import com.ibm.bamoe.pim.persistence.ProcessInstanceMigrationPlanRepository;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Migrates the instances of one plan spec in a new transaction: saves the INSTALLED plan of the
 * spec (or finds it again after a restart) and has the management service migrate it.
 */
public class StartupSpecExecutor {

    private static final Logger LOGGER = LoggerFactory.getLogger(StartupSpecExecutor.class);

    private final ProcessInstanceMigrationPlanRepository planRepository;
    private final ProcessInstanceMigrationManagementService managementService;
    private final TransactionalRunner transactionalRunner;

    public StartupSpecExecutor(ProcessInstanceMigrationPlanRepository planRepository,
            ProcessInstanceMigrationManagementService managementService, TransactionalRunner transactionalRunner) {
        this.planRepository = planRepository;
        this.managementService = managementService;
        this.transactionalRunner = transactionalRunner;
    }

    public void execute(InstalledPlanSpec spec) {
        // Lookup, save and migration run in the same new transaction, which commits when the
        // lambda returns. Looking the plan up first means that a restart after a partial run
        // reuses the earlier plan instead of saving another for the same coordinates.
        long migrated = transactionalRunner.runInNewTransaction(() -> {
            MigrationPlan plan = planRepository.findInstalled(spec.getSourceProcessId(), spec.getSourceProcessVersion(),
                    spec.getTargetProcessId(), spec.getTargetProcessVersion()).orElseGet(() -> save(spec));
            return managementService.migrate(plan);
        });
        LOGGER.info("Plan spec '{}': {} instance(s) of {} {} migrated to {} {}", spec.getFileName(), migrated,
                spec.getSourceProcessId(), spec.getSourceProcessVersion(), spec.getTargetProcessId(), spec.getTargetProcessVersion());
    }

    private MigrationPlan save(InstalledPlanSpec spec) {
        // A random UUID identifies the new plan; the spec's source XML and node mappings are
        // stored with it under the INSTALLED type, which is the type findInstalled looks for.
        MigrationPlan plan = new MigrationPlan(UUID.randomUUID().toString(), MigrationPlanType.INSTALLED, spec.getSourceProcessId(),
                spec.getSourceProcessVersion(), spec.getTargetProcessId(), spec.getTargetProcessVersion(), spec.getSourceProcessXml(),
                spec.getNodeMappings());
        planRepository.save(plan);
        return plan;
    }
}
