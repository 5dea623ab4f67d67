/*
 * Checks that the Quarkus Data Index subsystem calls the task and job migrations once each when
 * the mocked storage Instance is resolvable, and never when it is not.
 */
package com.ibm.bamoe.pim.subsystem.dataIndex;

import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.ibm.bamoe.pim.api.model.MigrationPlan;
import com.ibm.bamoe.pim.subsystem.dataIndex.migrations.QuarkusJobEntityMigration;
import com.ibm.bamoe.pim.subsystem.dataIndex.migrations.QuarkusUserTaskInstanceEntityMigration;
import com.ibm.bamoe.pim.subsystem.dataIndex.sql.nodeInstance.DataIndexNodeInstanceEntityMigrationSQLQueries;

import jakarta.enterprise.inject.Instance;

import javax.sql.DataSource;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.kie.kogito.index.storage.DataIndexStorageService;

class QuarkusDataIndexSubsystemTest {

    @ParameterizedTest
    @ValueSource(booleans = { true, false })
    @SuppressWarnings("unchecked")
    void migratesOnlyWhenTheApplicationHasTheDataIndex(boolean dataIndexPresent) {
        QuarkusUserTaskInstanceEntityMigration userTasks = mock(QuarkusUserTaskInstanceEntityMigration.class);
        QuarkusJobEntityMigration jobs = mock(QuarkusJobEntityMigration.class);
        // Only isResolvable is stubbed, since the subsystem reads nothing else from the Instance.
        Instance<DataIndexStorageService> storage = mock(Instance.class);
        when(storage.isResolvable()).thenReturn(dataIndexPresent);
        MigrationPlan plan = mock(MigrationPlan.class);

        // Deep stubs make the data source and queries hand back further mocks. That lets the real
        // node-instance migration built inside the constructor run without a database when the
        // Data Index is present.
        new QuarkusDataIndexSubsystem(userTasks, mock(DataSource.class, RETURNS_DEEP_STUBS),
                mock(DataIndexNodeInstanceEntityMigrationSQLQueries.class, RETURNS_DEEP_STUBS), jobs, storage)
                .migrate("m1", plan);

        // The expected call count is 1 when the Data Index is present and 0 when it is absent, so
        // times(0) proves the skip.
        int runs = dataIndexPresent ? 1 : 0;
        verify(userTasks, times(runs)).migrate("m1", plan);
        verify(jobs, times(runs)).migrate("m1", plan);
    }
}
