/*
 * Starts the startup migration once the Spring context reports ready, and only when
 * bamoe.pim.migrate-on-start.enabled is true. StartupObserverSupport receives the coordinator, the
 * runner and the status holder and performs the migration. This class supplies the Spring trigger
 * and an exit callback.
 */
package com.ibm.bamoe.pim.autostart;

import com.ibm.bamoe.pim.autostart.checks.MigrationStatusHolder;
import com.ibm.bamoe.pim.autostart.migration.StartupMigrationCoordinator;
import com.ibm.bamoe.pim.autostart.migration.StartupMigrationRunner;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

/**
 * Spring Boot startup observer that triggers the startup migration on ApplicationReadyEvent.
 */
@Component
@ConditionalOnProperty(name = "bamoe.pim.migrate-on-start.enabled", havingValue = "true")
public class SpringBootStartupObserver extends StartupObserverSupport {

    private static final Logger LOG = LoggerFactory.getLogger(SpringBootStartupObserver.class);

    @Autowired
    public SpringBootStartupObserver(StartupMigrationCoordinator coordinator,
                                     StartupMigrationRunner migrationRunner,
                                     MigrationStatusHolder statusHolder,
                                     ConfigurableApplicationContext context) {
        // The last argument is a callback the superclass can run to stop the application:
        // SpringApplication.exit closes the context with exit code 1, and System.exit then ends
        // the JVM with that code.
        super(coordinator, migrationRunner, statusHolder, () -> {
        			System.exit(SpringApplication.exit(context, () -> 1));
        		});
    }

    /**
     * Fires on ApplicationReadyEvent, after the context is fully started.
     */
    @EventListener(ApplicationReadyEvent.class)
    public void onApplicationReady() {
        LOG.info("Startup migration triggered");
        // Triggering here rather than at construction means every bean, including repositories and
        // the lock acquirer, is fully initialised before migration starts.
        triggerMigration();
    }
}
