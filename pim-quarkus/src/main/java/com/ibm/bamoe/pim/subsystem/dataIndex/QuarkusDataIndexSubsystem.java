/*
 * Guards the Data Index migrations behind a check for an in-process Data Index. When the check
 * passes, migrate runs the superclass's task, node and job migrations in order, inside the
 * class-level transaction; otherwise it logs and returns. The task and job migrations arrive
 * injected, while the node-instance migration is built here from the data source and the dialect
 * queries.
 */
package com.ibm.bamoe.pim.subsystem.dataIndex;

import com.ibm.bamoe.pim.api.model.MigrationPlan;
import com.ibm.bamoe.pim.subsystem.dataIndex.migrations.NodeInstanceEntityMigration;
import com.ibm.bamoe.pim.subsystem.dataIndex.migrations.QuarkusJobEntityMigration;
import com.ibm.bamoe.pim.subsystem.dataIndex.migrations.QuarkusUserTaskInstanceEntityMigration;
import com.ibm.bamoe.pim.subsystem.dataIndex.sql.nodeInstance.DataIndexNodeInstanceEntityMigrationSQLQueries;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.enterprise.inject.Instance;
import jakarta.inject.Inject;
import jakarta.transaction.Transactional;

import javax.sql.DataSource;

import org.kie.kogito.index.storage.DataIndexStorageService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ApplicationScoped
@Transactional
public class QuarkusDataIndexSubsystem extends DataIndexSubsystem {

    private static final Logger LOGGER = LoggerFactory.getLogger(QuarkusDataIndexSubsystem.class);

    /**
     * Fixed at construction. True only when exactly one Data Index storage bean resolves, i.e. the
     * application runs the Data Index in-process.
     */
    private final boolean dataIndexPresent;

    /**
     * Leaves no migrations and the flag false, so migrate on this instance only logs and returns.
     */
    QuarkusDataIndexSubsystem() {
        super();
        this.dataIndexPresent = false;
    }

    @Inject
    public QuarkusDataIndexSubsystem(QuarkusUserTaskInstanceEntityMigration userTaskMigration, DataSource dataSource,
            DataIndexNodeInstanceEntityMigrationSQLQueries nodeInstanceQueries, QuarkusJobEntityMigration jobMigration,
            Instance<DataIndexStorageService> dataIndexStorage) {
        // The argument order fixes the run order: tasks, then nodes, then jobs.
        super(userTaskMigration, new NodeInstanceEntityMigration(dataSource, nodeInstanceQueries), jobMigration);
        this.dataIndexPresent = dataIndexStorage.isResolvable();
    }

    @Override
    public void migrate(String migrationId, MigrationPlan plan) {
        // Returning normally means an absent Data Index never fails or rolls back a migration.
        if (!dataIndexPresent) {
            LOGGER.debug("[Data Index] Skipping Data Index migration - the Data Index is not present");
            return;
        }
        super.migrate(migrationId, plan);
    }
}
