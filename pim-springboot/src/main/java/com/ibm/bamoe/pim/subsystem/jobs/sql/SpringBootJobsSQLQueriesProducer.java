/*
 * Supplies jobs migration SQL queries only when the Spring Boot JPA job store is present, choosing
 * them by database type and user tasks subsystem presence.
 */
package com.ibm.bamoe.pim.subsystem.jobs.sql;

import com.ibm.bamoe.pim.subsystem.context.database.DataBaseType;
import com.ibm.bamoe.pim.subsystem.userTasks.SpringBootUserTasksSubsystem;

import java.util.Optional;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Matching by class name lets this configuration be skipped when the jobs library is absent.
 */
@Configuration
@ConditionalOnClass(name = "org.kie.kogito.app.jobs.springboot.jpa.SpringbootJPAJobStoreConfiguration")
public class SpringBootJobsSQLQueriesProducer {

    /**
     * Optional injection still creates this bean when no user tasks subsystem bean exists.
     */
    @Bean
    public JobsMigrationSQLQueries jobsMigrationSQLQueries(DataBaseType dataBaseType,
            Optional<SpringBootUserTasksSubsystem> userTasksSubsystem) {
        // The queries depend on whether the user tasks subsystem is available
        return JobsSubsystemSQLProducer.fromDatabaseType(dataBaseType, userTasksSubsystem.isPresent());
    }
}
