/*
 * Chooses the pre-migration preparation for a database type: PostgreSQL gets a preparation that
 * runs against the given data source, and every other type gets one that does nothing.
 */
package com.ibm.bamoe.pim.subsystem.context.preparation;

import com.ibm.bamoe.pim.subsystem.context.database.DataBaseType;
import com.ibm.bamoe.pim.subsystem.context.preparation.impl.NoOpMigrationPreparation;
import com.ibm.bamoe.pim.subsystem.context.preparation.impl.PostgreSQLMigrationPreparation;

import javax.sql.DataSource;

public class MigrationPreparationFactory {

    private MigrationPreparationFactory() {
        // Intentionally left blank
    }

    public static MigrationPreparation create(DataBaseType dataBaseType, DataSource dataSource) {
        if (dataBaseType.equals(DataBaseType.POSTGRESQL)) {
            return new PostgreSQLMigrationPreparation(dataSource);
        } else {
            // The data source is not used on this path.
            return new NoOpMigrationPreparation();
        }
    }
}
