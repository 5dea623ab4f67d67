package com.ibm.bamoe.pim.subsystem.dataIndex;

import com.ibm.bamoe.pim.api.model.MigrationPlan;
import com.ibm.bamoe.pim.subsystem.BamoeSubsystem;

import java.util.List;

/**
 * Runs the Data Index entity migrations as one subsystem. User tasks go before node instances:
 * their statements find a task's node by its source node id.
 */
public class DataIndexSubsystem implements BamoeSubsystem {

    private final List<DataIndexEntityMigration> migrations;

    protected DataIndexSubsystem() {
        this.migrations = List.of();
    }

    public DataIndexSubsystem(DataIndexEntityMigration userTaskMigration, DataIndexEntityMigration nodeInstanceMigration,
            DataIndexEntityMigration jobMigration) {
        this.migrations = List.of(userTaskMigration, nodeInstanceMigration, jobMigration);
    }

    @Override
    public void migrate(String migrationId, MigrationPlan migrationPlan) {
        migrations.forEach(migration -> migration.migrate(migrationId, migrationPlan));
    }
}
