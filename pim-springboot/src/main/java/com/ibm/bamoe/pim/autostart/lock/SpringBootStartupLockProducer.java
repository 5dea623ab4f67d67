/*
 * Declares the beans that the migrate-on-start path needs, active only when that property is true.
 * These are a shared status holder, a JSON plan loader, a JDBC startup lock acquirer, the
 * coordinator that uses the lock, and the executor that applies plan specs through the management
 * service. The coordinator and the executor receive the same TransactionalRunner bean.
 */
package com.ibm.bamoe.pim.autostart.lock;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.bamoe.pim.api.service.ProcessInstanceMigrationManagementService;
import com.ibm.bamoe.pim.autostart.checks.MigrationStatusHolder;
import com.ibm.bamoe.pim.autostart.migration.PlanSpecLoader;
import com.ibm.bamoe.pim.autostart.migration.StartupMigrationCoordinator;
import com.ibm.bamoe.pim.autostart.migration.StartupSpecExecutor;
import com.ibm.bamoe.pim.autostart.migration.TransactionalRunner;
import com.ibm.bamoe.pim.persistence.ProcessInstanceMigrationPlanRepository;
import com.ibm.bamoe.pim.persistence.lock.JdbcStartupLockAcquirer;

import javax.sql.DataSource;

import org.kie.kogito.KogitoGAV;
import org.kie.kogito.config.ConfigBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.datasource.TransactionAwareDataSourceProxy;

@Configuration
@ConditionalOnProperty(name = "bamoe.pim.migrate-on-start.enabled", havingValue = "true")
public class SpringBootStartupLockProducer {

    /**
     * A single holder instance is injected into both the startup observer and the health
     * indicator, so the indicator reads the status the migration path sets.
     */
    @Bean
    public MigrationStatusHolder migrationStatusHolder() {
        return new MigrationStatusHolder();
    }

    @Bean
    public PlanSpecLoader planSpecLoader(ObjectMapper objectMapper) {
        return new PlanSpecLoader(objectMapper);
    }

    @Bean
    public JdbcStartupLockAcquirer startupLockAcquirer(DataSource dataSource) {
        // TransactionAwareDataSourceProxy makes the acquirer's connections join any Spring-managed
        // transaction active on the thread, so its statements commit or roll back with that
        // transaction.
        TransactionAwareDataSourceProxy transactionalDataSource = new TransactionAwareDataSourceProxy(dataSource);
        return new JdbcStartupLockAcquirer(transactionalDataSource);
    }

    @Bean
    public StartupMigrationCoordinator startupMigrationCoordinator(
            ConfigBean configBean,
            StartupLockAcquirer startupLockAcquirer,
            TransactionalRunner transactionalRunner) {
        // Startup fails with IllegalStateException when the Kogito configuration has no
        // application GAV, because the coordinator cannot be built without one.
        KogitoGAV gav = configBean.getGav()
                .orElseThrow(() -> new IllegalStateException("Couldn't resolve application GAV"));
        return new StartupMigrationCoordinator(gav, startupLockAcquirer, transactionalRunner);
    }

    @Bean
    public StartupSpecExecutor startupSpecExecutor(
            ProcessInstanceMigrationPlanRepository planRepository,
            ProcessInstanceMigrationManagementService migrationManagementService,
            TransactionalRunner transactionalRunner) {
        // The executor stores and runs plans through the plan repository and management service,
        // using the shared TransactionalRunner for transaction boundaries.
        return new StartupSpecExecutor(planRepository, migrationManagementService, transactionalRunner);
    }

}
