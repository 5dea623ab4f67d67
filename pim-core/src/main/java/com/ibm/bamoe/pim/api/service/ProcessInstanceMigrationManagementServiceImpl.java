/*
 * Runs one migration in a fixed order: resolve both processes, validate, read the source's
 * instance ids, record them in batches under a fresh migration id, publish the new-migration
 * event, move the instances, then update event types. Any validation failure aborts before
 * anything is written. The returned count is the number of instance ids found, not a figure
 * reported by the move.
 */
package com.ibm.bamoe.pim.api.service;

import com.ibm.bamoe.pim.api.model.MigrationPlan;
import com.ibm.bamoe.pim.api.service.event.PostMigrationEventTypeUpdater;
import com.ibm.bamoe.pim.api.service.resolver.ProcessDefinitionResolver;
import com.ibm.bamoe.pim.api.service.resolver.ProcessDefinitionResolver.ProcessResolutionContext;
import com.ibm.bamoe.pim.migration.event.MigrationEventPublisher;
import com.ibm.bamoe.pim.migration.event.NewMigrationEvent;
import com.ibm.bamoe.pim.persistence.ProcessInstanceMigrationPlanRepository;
import com.ibm.bamoe.pim.persistence.ProcessInstanceMigrationsRepository;

import java.util.List;
import java.util.UUID;

import org.kie.kogito.Model;
import org.kie.kogito.process.Process;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Resolves and checks the plan, records one migration row per instance of the source process id
 * and version, has the subsystems move their data, moves the instances in the runtime's storage
 * and updates their event types. Node mappings reach each instance when it is next read (see
 * ProcessInstanceMigrationExecutor), which reads the saved plan again.
 */
public class ProcessInstanceMigrationManagementServiceImpl implements ProcessInstanceMigrationManagementService {

    private static final Logger LOGGER = LoggerFactory.getLogger(ProcessInstanceMigrationManagementServiceImpl.class);

    private final PlanSpecValidatorImpl planValidator;
    private final ProcessInstanceMigrationsRepository migrationsRepository;
    private final MigrationEventPublisher eventPublisher;
    private final ProcessDefinitionResolver processDefinitionResolver;
    /**
     * Supplies the batch size for the migration rows.
     */
    private final Configuration configuration;
    private final PostMigrationEventTypeUpdater eventTypeUpdater;

    public ProcessInstanceMigrationManagementServiceImpl(PlanSpecValidatorImpl planValidator,
            ProcessInstanceMigrationPlanRepository planRepository, ProcessInstanceMigrationsRepository migrationsRepository,
            MigrationEventPublisher eventPublisher, ProcessDefinitionResolver processDefinitionResolver, Configuration configuration,
            PostMigrationEventTypeUpdater eventTypeUpdater) {
        this.planValidator = planValidator;
        this.migrationsRepository = migrationsRepository;
        this.eventPublisher = eventPublisher;
        this.processDefinitionResolver = processDefinitionResolver;
        this.configuration = configuration;
        this.eventTypeUpdater = eventTypeUpdater;
    }

    @Override
    public long migrate(MigrationPlan plan) {
        ProcessResolutionContext context = processDefinitionResolver.resolveProcesses(plan);
        List<String> violations = planValidator.validate(plan, context);
        if (!violations.isEmpty()) {
            // All violations are joined with single spaces into one message; nothing has been
            // written yet.
            throw new IllegalArgumentException(String.join(" ", violations));
        }
        // Cannot throw here: the validator adds a violation whenever either process is unresolved,
        // and any violation aborts above.
        Process<? extends Model> source = context.sourceProcess().orElseThrow();
        Process<? extends Model> target = context.targetProcess().orElseThrow();

        List<String> instanceIds = migrationsRepository.findProcessInstanceIds(plan.getSourceProcessId(), plan.getSourceProcessVersion());
        if (instanceIds.isEmpty()) {
            LOGGER.info("Plan {}: no instances of {} {} to migrate", plan.getId(), plan.getSourceProcessId(), plan.getSourceProcessVersion());
            // No instances means no migration id, no rows, no event and no move.
            return 0;
        }
        String migrationId = UUID.randomUUID().toString();
        int batch = configuration.maxIdsPerStatement();
        // Batches of at most maxIdsPerStatement ids. Example: 2500 ids with a batch of 1000 give
        // the ranges 0 to 1000, 1000 to 2000 and 2000 to 2500. The batch size must be positive, or
        // from never advances.
        for (int from = 0; from < instanceIds.size(); from += batch) {
            migrationsRepository.recordMigration(migrationId, plan.getId(), instanceIds.subList(from, Math.min(from + batch, instanceIds.size())));
        }
        // The rows are written first, so the migration id this event carries already has its
        // instances recorded.
        eventPublisher.onNewMigration(new NewMigrationEvent(migrationId, plan));
        // The move goes by the target's id and version; event types are updated only after it.
        source.instances().migrateAll(target.id(), target.version());
        eventTypeUpdater.update(migrationId, plan, source, target);
        LOGGER.info("Migration {} of plan {}: {} instance(s) moved to {} {}", migrationId, plan.getId(), instanceIds.size(),
                target.id(), target.version());
        return instanceIds.size();
    }
}
