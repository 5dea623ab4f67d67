/*
 * Binds the job entity migration to the container's data source and runs each of its business
 * methods inside a transaction through the class-level annotation.
 */
package com.ibm.bamoe.pim.subsystem.dataIndex.migrations;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.inject.Inject;
import jakarta.transaction.Transactional;

import javax.sql.DataSource;

@ApplicationScoped
@Transactional
public class QuarkusJobEntityMigration extends JobEntityMigration {

    public QuarkusJobEntityMigration() {
        // Passes null in place of a data source; the container builds the bean through the
        // injected constructor.
        this(null);
    }

    @Inject
    public QuarkusJobEntityMigration(final DataSource datasource) {
        super(datasource);
    }
}
