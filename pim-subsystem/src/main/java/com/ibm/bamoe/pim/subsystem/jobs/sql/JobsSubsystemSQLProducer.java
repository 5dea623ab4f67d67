package com.ibm.bamoe.pim.subsystem.jobs.sql;

import com.ibm.bamoe.pim.subsystem.context.database.DataBaseType;

public class JobsSubsystemSQLProducer {

    /**
     * Select default SQL query statements based on database type.
     *
     * @param dataBaseType Database Type
     * @return {@code JobsMigrationSQLQueries}
     */
    public static JobsMigrationSQLQueries fromDatabaseType(final DataBaseType dataBaseType) {
        // Assumes no user task jobs, so the user task getters of the result return null.
        return fromDatabaseType(dataBaseType, false);
    }

    /**
     * Same as {@link #fromDatabaseType(DataBaseType)} but with the knowledge if the default Jobs Service storage has
     * also UserTask jobs.
     *
     * @param dataBaseType    Database Type
     * @param withUserTaskJobs {@code true} if User Task jobs are present in Jobs Service storage
     * @return {@code JobsMigrationSQLQueries}
     */
    public static JobsMigrationSQLQueries fromDatabaseType(final DataBaseType dataBaseType,
                                                           final boolean withUserTaskJobs) {
        final AbstractJobsMigrationSQLQueries queries;
        // A null dataBaseType throws NullPointerException at this switch. Any type not listed gets
        // the jsonb-based default dialect, which needs PostgreSQL syntax.
        switch (dataBaseType) {
            case H2:
                queries = new H2JobsMigrationSQLQueries(withUserTaskJobs);
                break;
            case ORACLE:
                queries = new OracleJobsMigrationSQLQueries(withUserTaskJobs);
                break;
            case MSSQL:
                queries = new MSSQLJobsMigrationSQLQueries(withUserTaskJobs);
                break;
            case DB2:
                queries = new DB2JobsMigrationSQLQueries(withUserTaskJobs);
                break;
            default:
                queries = new DefaultJobsMigrationSQLQueries(withUserTaskJobs);
                break;
        }
        return queries;
    }
}
