package com.ibm.bamoe.pim.subsystem.context.database;

/**
 * The databases the migration SQL has dialects for.
 */
public enum DataBaseType {
    POSTGRESQL,
    H2,
    ORACLE,
    MSSQL,
    DB2
}
