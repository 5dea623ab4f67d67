/*
 * Decides at startup which instance runs the guarded work by inserting one row per lock key into a
 * shared table. acquire delegates to doAcquire, which calls insert. A successful insert yields an
 * ExecutorLockImpl. A constraint-violation failure becomes LockAlreadyHeldException and yields a
 * WaiterLockImpl. Both lock types share one LockStoreImpl, which reads and updates the same row
 * through the DataSource, so waiters that poll the status see the executor's release.
 */
package com.ibm.bamoe.pim.persistence.lock;

import com.ibm.bamoe.pim.autostart.lock.LockStatus;
import com.ibm.bamoe.pim.autostart.lock.LockStore;
import com.ibm.bamoe.pim.autostart.lock.StartupLock;
import com.ibm.bamoe.pim.autostart.lock.StartupLockAcquirer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.Timestamp;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JDBC implementation of {@link StartupLockAcquirer}.
 * Uses INSERT-first pattern: first instance to INSERT owns the lock,
 * subsequent instances get PK violation and enter waiter mode.
 *
 * Table: bamoe_process_instance_migration_startup_lock
 */
public class JdbcStartupLockAcquirer implements StartupLockAcquirer {

    /**
     * Inner-class instance, so it uses this acquirer's dataSource; created once and handed to
     * every lock this acquirer returns.
     */
    final LockStore lockStore = new LockStoreImpl();

    private static final Logger LOG = LoggerFactory.getLogger(JdbcStartupLockAcquirer.class);

    private static final String INSERT_LOCK =
            "INSERT INTO bamoe_process_instance_migration_startup_lock " +
            "(lock_key, updated_at, lock_holder, lock_status) " +
            "VALUES (?, ?, ?, ?)";

    private static final String SELECT_LOCK_STATUS =
            "SELECT lock_status FROM bamoe_process_instance_migration_startup_lock " +
            "WHERE lock_key = ?";

    private static final String UPDATE_LOCK_STATUS =
            "UPDATE bamoe_process_instance_migration_startup_lock " +
            "SET lock_status = ?, updated_at = ? " +
            "WHERE lock_key = ?";

    private final DataSource dataSource;

    public JdbcStartupLockAcquirer(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public StartupLock acquire(String lockKey, String lockHolder) {
        return doAcquire(lockKey, lockHolder);
    }

    /**
     * There is no retry or wait here. One INSERT is attempted and its outcome picks the lock type,
     * while any other database failure propagates as a RuntimeException.
     */
    private StartupLock doAcquire(String lockKey, String lockHolder) {
        try {
            insert(lockKey, lockHolder);
            LOG.info("Startup lock [{}] acquired as executor by {}", lockKey, lockHolder);
            return new ExecutorLockImpl(lockStore, lockKey);
        } catch (LockAlreadyHeldException e) {
            LOG.info("Startup lock [{}] already held — switching to waiter mode", lockKey);
            return new WaiterLockImpl(lockStore, lockKey);
        }
    }

    // ----------------------------------------------------------------
    // DB operations
    // ----------------------------------------------------------------

    private void insert(String lockKey, String lockHolder) {
        try (Connection conn = dataSource.getConnection();
                PreparedStatement stmt = conn.prepareStatement(INSERT_LOCK)) {
            stmt.setString(1, lockKey);
            // A later INSERT with the same lock_key is expected to fail with a constraint
            // violation, which is what turns later callers into waiters.
            stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
            stmt.setString(3, lockHolder);
            stmt.setString(4, LockStatus.RUNNING.name());
            stmt.executeUpdate();
        } catch (SQLIntegrityConstraintViolationException e) {
            throw new LockAlreadyHeldException(e);
        } catch (SQLException e) {
            if (isPkViolation(e)) {
                throw new LockAlreadyHeldException(e);
            }
            throw new RuntimeException("Failed to INSERT startup lock row for: " + lockKey, e);
        }
    }

    // All standard integrity constraint violations have SQLState starting with "23".
    private static boolean isPkViolation(SQLException e) {
        String state = e.getSQLState();
        // A null SQLState counts as no violation and falls through to the generic
        // RuntimeException. For example, "23505" matches and "08001" does not.
        return state != null && state.startsWith("23");
    }

    // ----------------------------------------------------------------
    // Exceptions — thrown internally, converted to lock objects in doAcquire()
    // ----------------------------------------------------------------

    private static final class LockAlreadyHeldException extends RuntimeException {
        LockAlreadyHeldException(Throwable cause) {
            super(cause);
        }
    }

    private final class LockStoreImpl implements LockStore {

        @Override
        public LockStatus readStatus(String lockKey) {
            try (Connection conn = dataSource.getConnection();
                    PreparedStatement stmt = conn.prepareStatement(SELECT_LOCK_STATUS)) {
                stmt.setString(1, lockKey);
                try (ResultSet rs = stmt.executeQuery()) {
                    if (!rs.next()) {
                        // A missing row for the key yields null, which WaiterLockImpl reads as
                        // still RUNNING.
                        return null;
                    }
                    // The stored text must match a LockStatus constant name exactly, otherwise
                    // valueOf throws IllegalArgumentException.
                    return LockStatus.valueOf(rs.getString(1));
                }
            } catch (SQLException e) {
                throw new RuntimeException("Failed to read startup lock status for: " + lockKey, e);
            }
        }

        @Override
        public void release(String lockKey, LockStatus terminalStatus) {
            try (Connection conn = dataSource.getConnection();
                    PreparedStatement stmt = conn.prepareStatement(UPDATE_LOCK_STATUS)) {
                stmt.setString(1, terminalStatus.name());
                stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
                stmt.setString(3, lockKey);
                // The affected-row count is ignored, so a key with no row completes without error.
                stmt.executeUpdate();
            } catch (SQLException e) {
                // Logs before rethrowing, so the failure is recorded even if the caller discards
                // the exception.
                LOG.error("Failed to UPDATE startup lock status to {}", terminalStatus, e);
                throw new RuntimeException("Failed to release startup lock", e);
            }
        }
    }
}
