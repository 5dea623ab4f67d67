/*
 * Produces one application-scoped MigrationPreparation, chosen by MigrationPreparationFactory from
 * the configured database type and bound to the application's data source.
 */
package com.ibm.bamoe.pim.subsystem.context.preparation;

import com.ibm.bamoe.pim.subsystem.context.database.DataBaseTypeBean;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.enterprise.inject.Produces;

import javax.sql.DataSource;

public class QuarkusMigrationPreparationFactory {

    @Produces
    @ApplicationScoped
    public MigrationPreparation migrationPreparation(DataBaseTypeBean dataBaseType, DataSource dataSource) {
        // Runs once per application; later injections reuse the result.
        return MigrationPreparationFactory.create(dataBaseType.getType(), dataSource);
    }

}
