/*
 * Prepares a statement's SQL on the caller's connection, binds each value as a string by position,
 * and returns the updated row count.
 */
package com.ibm.bamoe.pim.subsystem.context.sql.api;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Runs a statement with its values bound in order.
 */
public final class MergeSQLStatementExecutor {

    private MergeSQLStatementExecutor() {
    }

    /**
     * Only the prepared statement is closed; the connection stays open for the caller's next
     * statement.
     */
    public static int execute(Connection connection, MergeSQLStatement statement, String... params) throws SQLException {
        try (PreparedStatement stmt = connection.prepareStatement(statement.getStatement())) {
            for (int i = 0; i < params.length; i++) {
                stmt.setString(i + 1, params[i]);
            }
            return stmt.executeUpdate();
        }
    }
}
