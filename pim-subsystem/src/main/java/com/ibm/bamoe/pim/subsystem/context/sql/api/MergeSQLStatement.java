/*
 * Declares a source of one ready-to-run SQL merge statement text.
 */
package com.ibm.bamoe.pim.subsystem.context.sql.api;

public interface MergeSQLStatement {
    String getStatement();
}
