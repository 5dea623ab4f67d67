/*
 * Finds process instances of a migration that are waiting at given nodes by filling a
 * caller-supplied query template and running it against the data source. The template must contain
 * one %s for the node-id placeholder list and take the migration id as its first parameter,
 * followed by one parameter per node id; the producer's event instance scope query has this shape.
 * Each result is read from the first column of a row. SQL failures are wrapped in an unchecked
 * exception.
 */
package com.ibm.bamoe.pim.subsystem.dataIndex;

import com.ibm.bamoe.pim.api.service.EventInstanceScopeProvider;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.StringJoiner;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides migration scope for event-waiting instances on the Data Index.
 * Queries the {@code nodes} table for process instances of the migration that have
 * active nodes whose {@code definition_id} matches one of the given node ids.
 */
public class DataIndexEventInstanceScopeProvider implements EventInstanceScopeProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(DataIndexEventInstanceScopeProvider.class);

    private final DataSource dataSource;
    private final String baseQuery;

    public DataIndexEventInstanceScopeProvider(final DataSource dataSource, final String baseQuery) {
        this.dataSource = dataSource;
        this.baseQuery = baseQuery;
    }

    @Override
    public Collection<String> findWaitingAtNodes(String migrationId, String targetProcessId,
            String targetProcessVersion, Collection<String> nodeIds) {
        // A null or empty id set returns at once without touching the database, which also avoids
        // building an empty IN list.
        if (nodeIds == null || nodeIds.isEmpty()) {
            return Collections.emptyList();
        }

        String placeholders = buildPlaceholders(nodeIds.size());
        String sql = baseQuery.formatted(placeholders);

        try (Connection connection = dataSource.getConnection();
                PreparedStatement stmt = connection.prepareStatement(sql)) {

            stmt.setString(1, migrationId);
            // Example with three node ids: the placeholders are "?, ?, ?", the migration id binds
            // index 1, and the node ids bind 2, 3 and 4 in the collection's iteration order.
            int idx = 2;
            for (String nodeId : nodeIds) {
                stmt.setString(idx++, nodeId);
            }

            List<String> result = new ArrayList<>();
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    result.add(rs.getString(1));
                }
            }
            LOGGER.debug("Migration {}: Data Index scope query returned {} instance(s) waiting at nodes {}", migrationId, result.size(),
                    nodeIds);
            return result;
        } catch (SQLException e) {
            LOGGER.error("Migration {}: Data Index scope query failed — falling back to full event instance set", migrationId, e);
            throw new DataIndexScopeQueryException("Failed to query Data Index for event-waiting instances in migration " + migrationId, e);
        }
    }

    private static String buildPlaceholders(int count) {
        StringJoiner joiner = new StringJoiner(", ");
        for (int i = 0; i < count; i++) {
            joiner.add("?");
        }
        return joiner.toString();
    }

    /**
     * Unchecked, so it can leave the interface method without a throws clause.
     */
    public static class DataIndexScopeQueryException extends RuntimeException {
        public DataIndexScopeQueryException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
