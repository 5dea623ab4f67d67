/*
 * Builds the objects the startup migration uses: a plan spec loader on the injected ObjectMapper,
 * a JDBC lock acquirer over the DataSource, the coordinator, and the spec executor, which reaches
 * plans through the plan repository and the management service. The coordinator and executor
 * receive the same TransactionalRunner bean.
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

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.enterprise.inject.Produces;

import javax.sql.DataSource;

import org.kie.kogito.KogitoGAV;
import org.kie.kogito.config.ConfigBean;

/**
 * Produces the startup-migration CDI beans for the Quarkus runtime.
 *
 * <p>
 * All beans are {@code @ApplicationScoped}, so a single
 * {@link MigrationStatusHolder} instance is shared by every bean that
 * injects it.
 */
@ApplicationScoped
public class QuarkusStartupLockProducer {

    @Produces
    @ApplicationScoped
    public MigrationStatusHolder migrationStatusHolder() {
        return new MigrationStatusHolder();
    }

    @Produces
    @ApplicationScoped
    public PlanSpecLoader planSpecLoader(ObjectMapper objectMapper) {
        return new PlanSpecLoader(objectMapper);
    }

    /**
     * Declared by its concrete type; CDI exposes a producer's return type together with its
     * supertypes when matching injection points such as the coordinator's StartupLockAcquirer.
     */
    @Produces
    @ApplicationScoped
    public JdbcStartupLockAcquirer startupLockAcquirer(DataSource dataSource) {
        return new JdbcStartupLockAcquirer(dataSource);
    }

    @Produces
    @ApplicationScoped
    public StartupMigrationCoordinator startupMigrationCoordinator(
            ConfigBean configBean, StartupLockAcquirer lockAcquirer, TransactionalRunner txRunner) {
        // The coordinator needs the application's GAV; if ConfigBean has none, creating this bean
        // throws IllegalStateException instead of passing an empty value on.
        KogitoGAV gav = configBean.getGav()
                .orElseThrow(() -> new IllegalStateException("Couldn't resolve application GAV"));
        return new StartupMigrationCoordinator(gav, lockAcquirer, txRunner);
    }

    @Produces
    @ApplicationScoped
    public StartupSpecExecutor startupSpecExecutor(
            ProcessInstanceMigrationPlanRepository planRepository,
            ProcessInstanceMigrationManagementService managementService,
            TransactionalRunner txRunner) {
        return new StartupSpecExecutor(planRepository, managementService, txRunner);
    }
}
