/*
 * Builds the process instance migration management service and its collaborators as CDI beans,
 * leaving the container to order creation from the parameter lists. The event instance scope
 * provider is built first, since the post-migration event type updater takes it. The management
 * service then combines that updater with the process definition resolver, a database-specific
 * configuration, the plan and migration repositories and the event publisher. The database type
 * reported by DataBaseTypeBean drives two choices: the SQL for the event scope query and the
 * service configuration. Which scope provider is built depends on whether a data index subsystem
 * bean is present.
 */
package com.ibm.bamoe.pim.api;

import com.ibm.bamoe.pim.api.service.EventInstanceScopeProvider;
import com.ibm.bamoe.pim.api.service.PlanSpecValidatorImpl;
import com.ibm.bamoe.pim.api.service.ProcessInstanceMigrationManagementService;
import com.ibm.bamoe.pim.api.service.ProcessInstanceMigrationManagementServiceImpl;
import com.ibm.bamoe.pim.api.service.event.PostMigrationEventTypeUpdater;
import com.ibm.bamoe.pim.api.service.resolver.ProcessDefinitionResolver;
import com.ibm.bamoe.pim.migration.event.MigrationEventPublisher;
import com.ibm.bamoe.pim.persistence.ProcessInstanceMigrationPlanRepository;
import com.ibm.bamoe.pim.persistence.ProcessInstanceMigrationsRepository;
import com.ibm.bamoe.pim.persistence.RepositoryEventInstanceScopeProvider;
import com.ibm.bamoe.pim.subsystem.context.database.DataBaseTypeBean;
import com.ibm.bamoe.pim.subsystem.context.database.DataBaseTypeHelper;
import com.ibm.bamoe.pim.subsystem.dataIndex.DataIndexEventInstanceScopeProvider;
import com.ibm.bamoe.pim.subsystem.dataIndex.QuarkusDataIndexSubsystem;
import com.ibm.bamoe.pim.subsystem.dataIndex.sql.DataIndexSubsystemSQLQueriesProducer;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.enterprise.inject.Instance;
import jakarta.enterprise.inject.Produces;

import javax.sql.DataSource;

import org.kie.kogito.process.ProcessInstancesFactory;
import org.kie.kogito.process.Processes;

@ApplicationScoped
public class QuarkusProcessInstanceManagementServiceProducer {

  @Produces
  public ProcessDefinitionResolver producePIMProcessDefinitionResolver(Processes processes,
      ProcessInstancesFactory processInstancesFactory) {
    return new ProcessDefinitionResolver(processes, processInstancesFactory);
  }

  @Produces
  public EventInstanceScopeProvider produceEventInstanceScopeProvider(DataBaseTypeBean dataBaseTypeBean,
      Instance<QuarkusDataIndexSubsystem> dataIndexSubsystem,
      ProcessInstanceMigrationsRepository pimMigrationsRepository,
      DataSource dataSource) {

    // isResolvable is true only when exactly one matching bean exists, so with no data index
    // subsystem, or an ambiguous set, the code falls back to the repository-backed provider; the
    // subsystem bean itself is never obtained, only tested.
    if (dataIndexSubsystem.isResolvable()) {
      // The event scope query text is picked from the database type, so the SQL run over the
      // injected DataSource varies with that type.
      return new DataIndexEventInstanceScopeProvider(dataSource,
          DataIndexSubsystemSQLQueriesProducer.getEventInstanceScopeQuery(dataBaseTypeBean.getType()));
    }
    // In this branch the DataSource and database type go unused; scope is resolved through the
    // migrations repository instead.
    return new RepositoryEventInstanceScopeProvider(pimMigrationsRepository);
  }

  @Produces
  public PostMigrationEventTypeUpdater producePostMigrationEventTypeUpdater(ProcessInstanceMigrationsRepository pimMigrationsRepository,
      EventInstanceScopeProvider eventInstanceScopeProvider) {
    return new PostMigrationEventTypeUpdater(pimMigrationsRepository, eventInstanceScopeProvider);
  }

  @Produces
  public ProcessInstanceMigrationManagementService producePIMManagementService(
      ProcessInstanceMigrationPlanRepository pimMigrationPlansRepository,
      ProcessInstanceMigrationsRepository pimMigrationsRepository, MigrationEventPublisher migrationEventPublisher,
      ProcessDefinitionResolver processDefinitionResolver, ProcessInstanceMigrationManagementService.Configuration configuration,
      PostMigrationEventTypeUpdater eventTypeUpdater) {
    // The producer has no scope annotation and so is dependent-scoped, meaning each injection
    // point gets its own service with a freshly created PlanSpecValidatorImpl.
    return new ProcessInstanceMigrationManagementServiceImpl(new PlanSpecValidatorImpl(), pimMigrationPlansRepository,
        pimMigrationsRepository, migrationEventPublisher, processDefinitionResolver, configuration, eventTypeUpdater);
  }

  @Produces
  public ProcessInstanceMigrationManagementService.Configuration producePIMManagementServiceConfiguration(DataBaseTypeBean dataBaseTypeBean) {
    // Service settings are derived solely from the database type, so two deployments on different
    // database types can get different configurations.
    return DataBaseTypeHelper.createDbSpecificServiceConfiguration(dataBaseTypeBean.getType());
  }
}
