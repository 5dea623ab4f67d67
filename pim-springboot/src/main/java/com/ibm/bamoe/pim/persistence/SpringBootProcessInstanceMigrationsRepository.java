/*
 * Exposes the JDBC migration repository as a Spring component over the application's DataSource
 * and Processes; the class-level @Transactional wraps each public method called through the Spring
 * proxy in a transaction.
 */
package com.ibm.bamoe.pim.persistence;

import javax.sql.DataSource;

import org.kie.kogito.process.Processes;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional
public class SpringBootProcessInstanceMigrationsRepository extends JDBCProcessInstanceMigrationRepository {
    @Autowired
    public SpringBootProcessInstanceMigrationsRepository(DataSource dataSource, Processes processes) {
        super(dataSource, processes);
    }
}
