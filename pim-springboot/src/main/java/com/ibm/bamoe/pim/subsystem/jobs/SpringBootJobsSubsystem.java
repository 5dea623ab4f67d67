/*
 * Registers the jobs subsystem as a Spring Boot component, only when the Kogito Spring Boot JPA
 * job store class is on the classpath, and hands the data source and migration queries to
 * JobsSubsystem.
 */
package com.ibm.bamoe.pim.subsystem.jobs;

import com.ibm.bamoe.pim.subsystem.jobs.sql.JobsMigrationSQLQueries;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional
@ConditionalOnClass(name = "org.kie.kogito.app.jobs.springboot.jpa.SpringbootJPAJobStoreConfiguration")
public class SpringBootJobsSubsystem extends JobsSubsystem {

    @Autowired
    public SpringBootJobsSubsystem(DataSource dataSource,
            JobsMigrationSQLQueries sqlQueries) {
        // The queries come from SpringBootJobsSQLQueriesProducer, chosen by database type and user
        // tasks presence.
        super(dataSource, sqlQueries);
    }

}
