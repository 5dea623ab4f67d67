/*
 * Makes the JDBC migration plan repository an application-scoped bean, with each call run in a
 * transaction and its dependencies injected.
 */
package com.ibm.bamoe.pim.persistence;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.inject.Inject;
import jakarta.transaction.Transactional;

import javax.sql.DataSource;

import org.kie.kogito.process.Processes;

@ApplicationScoped
@Transactional
public class QuarkusJDBCProcessInstanceMigrationPlanRepository extends JDBCProcessInstanceMigrationPlanRepository {

    /**
     * No-argument form for the container; it passes null for both dependencies.
     */
    QuarkusJDBCProcessInstanceMigrationPlanRepository() {
        this(null, null);
    }

    @Inject
    public QuarkusJDBCProcessInstanceMigrationPlanRepository(DataSource dataSource, Processes processes) {
        super(dataSource, processes);
    }

}
