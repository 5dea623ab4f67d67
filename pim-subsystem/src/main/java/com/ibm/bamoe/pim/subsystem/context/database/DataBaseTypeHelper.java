package com.ibm.bamoe.pim.subsystem.context.database;

import com.ibm.bamoe.pim.api.service.ProcessInstanceMigrationManagementService;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Locale;

import javax.sql.DataSource;

/**
 * Database type from the data source's metadata, and the service limits that go with it.
 */
public final class DataBaseTypeHelper {

    private DataBaseTypeHelper() {
    }

    public static DataBaseType lookupDataBaseType(DataSource dataSource) {
        try (Connection connection = dataSource.getConnection()) {
            String product = connection.getMetaData().getDatabaseProductName();
            String name = product.toLowerCase(Locale.ROOT);
            if (name.contains("postgres")) {
                return DataBaseType.POSTGRESQL;
            } else if (name.equals("h2")) {
                return DataBaseType.H2;
            } else if (name.contains("oracle")) {
                return DataBaseType.ORACLE;
            } else if (name.contains("sql server")) {
                return DataBaseType.MSSQL;
            } else if (name.startsWith("db2")) {
                return DataBaseType.DB2;
            }
            throw new IllegalStateException("Process instance migration does not support the database " + product);
        } catch (SQLException e) {
            throw new IllegalStateException("Couldn't read the database type", e);
        }
    }

    /**
     * SQL Server takes at most 2100 parameters per statement and Oracle 1000 items per IN list, so
     * their batches of instance ids stay below those.
     */
    public static ProcessInstanceMigrationManagementService.Configuration createDbSpecificServiceConfiguration(
            DataBaseType dataBaseType) {
        return switch (dataBaseType) {
            case MSSQL -> new ProcessInstanceMigrationManagementService.Configuration(2000);
            case ORACLE -> new ProcessInstanceMigrationManagementService.Configuration(1000);
            default -> new ProcessInstanceMigrationManagementService.Configuration(5000);
        };
    }
}
