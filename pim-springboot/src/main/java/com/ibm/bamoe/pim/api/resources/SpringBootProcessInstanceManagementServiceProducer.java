/*
 * Wires the migration management service and its collaborators as Spring beans. The process
 * definition resolver and the post-migration event type updater both feed into the management
 * service. The updater needs an EventInstanceScopeProvider. That provider is backed by a
 * data-index SQL query when the data-index Spring Boot configuration class is on the classpath,
 * and by the migrations repository otherwise. The injected DataBaseType chooses both the service
 * configuration and that SQL query variant, so that bean must match the real database.
 */
package com.ibm.bamoe.pim.api.resources;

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
import com.ibm.bamoe.pim.subsystem.context.database.DataBaseType;
import com.ibm.bamoe.pim.subsystem.context.database.DataBaseTypeHelper;
import com.ibm.bamoe.pim.subsystem.dataIndex.DataIndexEventInstanceScopeProvider;
import com.ibm.bamoe.pim.subsystem.dataIndex.sql.DataIndexSubsystemSQLQueriesProducer;

import javax.sql.DataSource;

import org.kie.kogito.process.ProcessInstancesFactory;
import org.kie.kogito.process.Processes;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.transaction.annotation.Transactional;

@Configuration
public class SpringBootProcessInstanceManagementServiceProducer {

    /**
     * Gives the resolver the deployed Processes and the ProcessInstancesFactory, so the management
     * service can look up process definitions and their instances through one object.
     */
    @Bean
    public ProcessDefinitionResolver producePIMProcessDefinitionResolver(Processes processes,
            ProcessInstancesFactory processInstancesFactory) {
        return new ProcessDefinitionResolver(processes, processInstancesFactory);
    }

    /**
     * Registered only when the data-index configuration class is present; the scope query is the
     * dialect picked for the injected DataBaseType and runs on the shared DataSource.
     */
    @Bean
    @ConditionalOnClass(name = "org.kie.kogito.index.jpa.springboot.storage.DataIndexSpringbootConfiguration")
    public EventInstanceScopeProvider produceDataIndexEventInstanceScopeProvider(DataSource dataSource,
            DataBaseType dataBaseType) {
        return new DataIndexEventInstanceScopeProvider(dataSource,
                DataIndexSubsystemSQLQueriesProducer.getEventInstanceScopeQuery(dataBaseType));
    }

    /**
     * Fallback provider, created only if no other EventInstanceScopeProvider bean exists, so when
     * the data-index provider above is registered this one is skipped and a single provider
     * reaches the updater.
     */
    @Bean
    @ConditionalOnMissingBean(EventInstanceScopeProvider.class)
    public EventInstanceScopeProvider produceRepositoryEventInstanceScopeProvider(
            ProcessInstanceMigrationsRepository pimMigrationsRepository) {
        return new RepositoryEventInstanceScopeProvider(pimMigrationsRepository);
    }

    @Bean
    public PostMigrationEventTypeUpdater producePostMigrationEventTypeUpdater(
            ProcessInstanceMigrationsRepository pimMigrationsRepository,
            EventInstanceScopeProvider eventInstanceScopeProvider) {

        return new PostMigrationEventTypeUpdater(pimMigrationsRepository, eventInstanceScopeProvider);
    }

    /**
     * The plan-spec validator is constructed here rather than injected, so replacing it means
     * changing this method; the other six arguments are all Spring beans.
     */
    @Bean
    @Transactional
    public ProcessInstanceMigrationManagementService producePIMManagementService(
            ProcessInstanceMigrationPlanRepository pimMigrationPlansRepository,
            ProcessInstanceMigrationsRepository pimMigrationsRepository,
            MigrationEventPublisher eventPublisher,
            ProcessDefinitionResolver processDefinitionResolver,
            ProcessInstanceMigrationManagementService.Configuration configuration,
            PostMigrationEventTypeUpdater postMigrationEventTypeUpdater) {

        return new ProcessInstanceMigrationManagementServiceImpl(
                new PlanSpecValidatorImpl(),
                pimMigrationPlansRepository,
                pimMigrationsRepository,
                eventPublisher,
                processDefinitionResolver,
                configuration,
                postMigrationEventTypeUpdater);
    }
    
    /**
     * Derives service settings from the database type through DataBaseTypeHelper, so switching
     * databases changes this configuration and the data-index query together.
     */
    @Bean
    public ProcessInstanceMigrationManagementService.Configuration producePIMManagementServiceConfiguration(DataBaseType dataBaseType) {
    	return DataBaseTypeHelper.createDbSpecificServiceConfiguration(dataBaseType);
    }
}
