/*
 * Inspects the configured data source once and exposes the detected database type as an
 * application-wide bean that the SQL query producers inject.
 */
package com.ibm.bamoe.pim.subsystem.context.database;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.enterprise.inject.Produces;

import javax.sql.DataSource;

public class QuarkusDataBaseTypeProducer {

    @ApplicationScoped
    @Produces
    public DataBaseTypeBean produceDataBaseType(
            final DataSource dataSource) {

        return new DataBaseTypeBean(DataBaseTypeHelper.lookupDataBaseType(dataSource));
    }
}
