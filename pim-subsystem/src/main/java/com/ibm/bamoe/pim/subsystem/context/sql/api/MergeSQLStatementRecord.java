/*
 * Builds merge SQL by filling each %s in the template with the select queries in order; too few
 * queries makes String.formatted throw.
 */
package com.ibm.bamoe.pim.subsystem.context.sql.api;

public record MergeSQLStatementRecord(String mergeStatement, String... mergeSelectQueries) implements MergeSQLStatement {

    public String getStatement() {
        return mergeStatement.formatted((Object[]) mergeSelectQueries);
    }

}
