/*
 * Builds a PostgreSQL DataSource on localhost for a given schema, drops and recreates that schema,
 * and runs Kogito's Flyway migrations into it. It then executes each named DDL file from
 * stubs/storage-ddl. A test class passes its own schema name, so it starts from empty tables that
 * are not shared with other classes.
 */
package com.ibm.bamoe.pim;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

import org.kie.flyway.initializer.KieFlywayInitializer;
import org.postgresql.ds.PGSimpleDataSource;

/**
 * A fresh schema in the test database (-Dtest.db) with Kogito's runtime tables and the PIM tables,
 * both created through Kogito's Flyway integration, plus the named stand-in DDL of stubs/storage-ddl.
 */
public final class PimTestDatabase {

    private PimTestDatabase() {
    }

    /**
     * The schema name is concatenated into SQL, so it must be a plain identifier.
     */
    public static DataSource create(String schema, String... standInDdl) throws SQLException, IOException {
        PGSimpleDataSource dataSource = new PGSimpleDataSource();
        dataSource.setServerNames(new String[] { "localhost" });
        dataSource.setDatabaseName(System.getProperty("TEST_DB", "bamoe_test"));
        dataSource.setUser("bamoe");
        dataSource.setPassword("bamoe");
        dataSource.setCurrentSchema(schema);
        // CASCADE also removes the tables a previous run left in the schema, so recreating it
        // cannot fail on leftovers.
        execute(dataSource, "DROP SCHEMA IF EXISTS " + schema + " CASCADE; CREATE SCHEMA " + schema);
        // Flyway runs after setCurrentSchema, so the migrated tables are created in the fresh
        // schema.
        KieFlywayInitializer.builder().withDatasource(dataSource)
                .withClassLoader(PimTestDatabase.class.getClassLoader()).build().migrate();
        for (String ddl : standInDdl) {
            // The path is resolved against the working directory's parent, so tests must run from
            // a module directory that sits next to stubs.
            execute(dataSource, Files.readString(Path.of("..", "stubs", "storage-ddl", ddl)));
        }
        return dataSource;
    }

    public static void execute(DataSource dataSource, String sql) throws SQLException {
        try (Connection connection = dataSource.getConnection(); Statement stmt = connection.createStatement()) {
            stmt.execute(sql);
        }
    }
}
