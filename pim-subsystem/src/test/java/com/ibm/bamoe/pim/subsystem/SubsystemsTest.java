/*
 * Runs the user task, embedded jobs and data index subsystems against one PostgreSQL test database
 * and checks the stored rows after migration m under the orders plan from 1.0 to 2.0. setUp builds
 * the database, saves the plan, records the migration and mocks the host task taskB once for all
 * tests. Each test then inserts its own rows, runs one subsystem and reads tables back through
 * rows. The CTE built from the mocked UserTasks is shared by the user task and data index tests.
 */
package com.ibm.bamoe.pim.subsystem;

import static com.ibm.bamoe.pim.PimTestDatabase.execute;
import static com.ibm.bamoe.pim.subsystem.context.database.DataBaseType.POSTGRESQL;
import static com.ibm.bamoe.pim.subsystem.context.sql.cte.TaskDefinitionCteSQLStatementProducer.buildTaskDefinitionCteSQLStatement;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.ibm.bamoe.pim.PimTestDatabase;
import com.ibm.bamoe.pim.api.model.MigrationPlan;
import com.ibm.bamoe.pim.api.model.MigrationPlanType;
import com.ibm.bamoe.pim.api.model.NodeMapping;
import com.ibm.bamoe.pim.persistence.JDBCProcessInstanceMigrationPlanRepository;
import com.ibm.bamoe.pim.persistence.JDBCProcessInstanceMigrationRepository;
import com.ibm.bamoe.pim.subsystem.context.database.DataBaseTypeHelper;
import com.ibm.bamoe.pim.subsystem.context.sql.cte.TaskDefinitionCteSQLStatement;
import com.ibm.bamoe.pim.subsystem.dataIndex.DataIndexSubsystem;
import com.ibm.bamoe.pim.subsystem.dataIndex.migrations.JobEntityMigration;
import com.ibm.bamoe.pim.subsystem.dataIndex.migrations.NodeInstanceEntityMigration;
import com.ibm.bamoe.pim.subsystem.dataIndex.migrations.UserTaskInstanceEntityMigration;
import com.ibm.bamoe.pim.subsystem.dataIndex.sql.DataIndexSubsystemSQLQueriesProducer;
import com.ibm.bamoe.pim.subsystem.jobs.JobsSubsystem;
import com.ibm.bamoe.pim.subsystem.jobs.sql.JobsSubsystemSQLProducer;
import com.ibm.bamoe.pim.subsystem.usertasks.UserTasksSubsystem;
import com.ibm.bamoe.pim.subsystem.usertasks.sql.UserTasksSubsystemSQLProducer;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.sql.DataSource;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.kie.kogito.usertask.UserTask;
import org.kie.kogito.usertask.UserTasks;

/**
 * Instance p1 is pending in migration m, p2 is already applied, p3 is not migrated; p4 is a child
 * of p1. Node mapping taskA -> taskB; the application's task taskB is named "Bob's task".
 */
class SubsystemsTest {

    /**
     * Source and target process are both orders, so only versions and task data change. That lets
     * every assertion tell moved rows (2.0) from untouched ones (1.0).
     */
    static final MigrationPlan PLAN = new MigrationPlan("plan", MigrationPlanType.INSTALLED, "orders", "1.0", "orders", "2.0",
            null, List.of(new NodeMapping("taskA", "taskB")));

    static DataSource dataSource;
    static UserTasks userTasks = mock(UserTasks.class);
    static TaskDefinitionCteSQLStatement cte;

    @BeforeAll
    static void setUp() throws Exception {
        dataSource = PimTestDatabase.create("pim_subsystems", "user-tasks.sql", "embedded-jobs.sql", "data-index.sql");
        new JDBCProcessInstanceMigrationPlanRepository(dataSource, null).save(PLAN);
        JDBCProcessInstanceMigrationRepository migrations = new JDBCProcessInstanceMigrationRepository(dataSource, null);
        // Recording p1 and p2 and then marking p2 applied leaves p1 as the only pending instance;
        // p3 is never recorded, so it stands for an instance outside the migration.
        migrations.recordMigration("m", "plan", List.of("p1", "p2"));
        migrations.markApplied("p2");
        UserTask taskB = mock(UserTask.class);
        when(taskB.id()).thenReturn("taskB");
        when(taskB.getTaskName()).thenReturn("Bob's task");
        when(taskB.getReferenceName()).thenReturn("refB");
        // These stubs are how the CTE builder below sees the host's tasks, so they must be in
        // place before the CTE is built; otherwise cte_task_definitions would lack taskB's row.
        when(userTasks.userTaskIds()).thenReturn(List.of("taskB"));
        when(userTasks.userTaskById("taskB")).thenReturn(taskB);
        cte = buildTaskDefinitionCteSQLStatement(Optional.of(userTasks));
    }

    /**
     * Returns each row as its column values joined by '|', in result order, so tests compare whole
     * rows as strings. A SQL NULL comes back from getString as null and String.join writes it as
     * the word null, so a row (x, NULL) reads x|null.
     */
    static List<String> rows(String sql) throws Exception {
        List<String> rows = new ArrayList<>();
        try (Connection connection = dataSource.getConnection(); ResultSet rs = connection.createStatement().executeQuery(sql)) {
            while (rs.next()) {
                List<String> row = new ArrayList<>();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    row.add(rs.getString(i));
                }
                rows.add(String.join("|", row));
            }
        }
        return rows;
    }

    @Test
    void databaseTypeAndTaskDefinitionsComeFromTheHost() throws Exception {
        assertEquals(POSTGRESQL, DataBaseTypeHelper.lookupDataBaseType(dataSource));
        // The CTE alone yields one row built from the stubbed taskB: its id, name and reference
        // name.
        assertEquals(List.of("taskB|Bob's task|refB"), rows("WITH " + cte.getStatement() + " SELECT * FROM cte_task_definitions"));
        // With no UserTasks the CTE still defines cte_task_definitions, just with no rows, so
        // queries joining it stay valid and match nothing.
        assertEquals(List.of(), rows("WITH " + buildTaskDefinitionCteSQLStatement(Optional.empty()).getStatement()
                + " SELECT * FROM cte_task_definitions"));
    }

    @Test
    void userTasksOfPendingInstancesMoveAndMappedOnesTakeTheTargetTask() throws Exception {
        // t1 is a mapped taskA on pending p1 and t2 an unmapped taskC on p1. t3 sits on unmigrated
        // p3, t4 on applied p2, and t5 belongs to child p4 whose root is p1.
        execute(dataSource, "INSERT INTO jbpm_user_tasks VALUES ('t1', 'A', 'taskA', 'p1', 'orders', '1.0', 'p1', 'orders', '1.0'), "
                + "('t2', 'C', 'taskC', 'p1', 'orders', '1.0', 'p1', 'orders', '1.0'), ('t3', 'A', 'taskA', 'p3', 'orders', '1.0', 'p3', 'orders', '1.0'), "
                + "('t4', 'A', 'taskA', 'p2', 'orders', '1.0', 'p2', 'orders', '1.0'), ('t5', 'S', 'taskS', 'p4', 'child', '1.0', 'p1', 'orders', '1.0')");

        new UserTasksSubsystem(dataSource, userTasks, UserTasksSubsystemSQLProducer.fromDatabaseType(POSTGRESQL, cte)).migrate("m", PLAN);

        // Only t1 takes the target task's name and id, while t2 keeps its own but moves to 2.0. t3
        // and t4 stay at 1.0. t5 keeps its own process at 1.0 while its root version follows p1 to
        // 2.0.
        assertEquals(List.of("t1|Bob's task|taskB|2.0|2.0", "t2|C|taskC|2.0|2.0", "t3|A|taskA|1.0|1.0", "t4|A|taskA|1.0|1.0",
                "t5|S|taskS|1.0|2.0"), rows("SELECT id, task_name, user_task_id, process_version, root_process_version FROM jbpm_user_tasks ORDER BY id"));
    }

    @Test
    void jobsOfPendingInstancesMoveUnlessExecutedOrCanceled() throws Exception {
        // User task ut1 on p1 lets j5, correlated with ut1, count as a job of p1. The other jobs
        // are a scheduled, an executed and a canceled job of p1, plus a scheduled job of applied
        // p2.
        execute(dataSource, "INSERT INTO jbpm_user_tasks (id, process_instance_id) VALUES ('ut1', 'p1'); "
                + "INSERT INTO job_details (id, correlation_id, status, process_id, process_version, recipient) SELECT j, c, s, 'orders', '1.0', "
                + "'{\"data\": {\"jobDescription\": {\"processVersion\": \"1.0\"}}}' FROM (VALUES ('j1', 'p1', 'SCHEDULED'), "
                + "('j2', 'p1', 'EXECUTED'), ('j3', 'p1', 'CANCELED'), ('j4', 'p2', 'SCHEDULED'), ('j5', 'ut1', 'SCHEDULED')) v (j, c, s)");

        new JobsSubsystem(dataSource, JobsSubsystemSQLProducer.fromDatabaseType(POSTGRESQL, true)).migrate("m", PLAN);

        // j1 and j5 move both in the column and in the processVersion inside recipient; executed
        // j2, canceled j3 and applied p2's j4 keep 1.0.
        assertEquals(List.of("j1|2.0|2.0", "j2|1.0|1.0", "j3|1.0|1.0", "j4|1.0|1.0", "j5|2.0|2.0"),
                rows("SELECT id, process_version, recipient->'data'->'jobDescription'->>'processVersion' FROM job_details ORDER BY id"));
    }

    @Test
    void dataIndexMovesTheActiveNodesTasksAndJobsOfPendingInstances() throws Exception {
        // n1 is an active taskA node on p1, n2 an active taskC node on p1, n3 an exited taskA node
        // and n4 an active node of unmigrated p3. d1 to d3 mirror t1 to t3, with endpoints holding
        // process, instance, task name and reference segments.
        execute(dataSource, """
                INSERT INTO definitions_nodes (id, unique_id, name, process_id, process_version)
                    VALUES ('1', 'taskB', 'Task B', 'orders', '2.0'), ('2', 'taskC', 'Task C', 'orders', '2.0');
                INSERT INTO nodes (id, process_instance_id, definition_id, node_id, name, exit) VALUES ('n1', 'p1', 'taskA', 'taskA', 'A', NULL),
                    ('n2', 'p1', 'taskC', 'taskC', 'C', NULL), ('n3', 'p1', 'taskA', 'taskA', 'A', now()), ('n4', 'p3', 'taskA', 'taskA', 'A', NULL);
                INSERT INTO tasks (id, process_instance_id, process_id, process_version, root_process_instance_id, root_process_id,
                    root_process_version, name, user_task_id, endpoint, external_reference_id) VALUES
                    ('d1', 'p1', 'orders', '1.0', 'p1', 'orders', '1.0', 'A', 'taskA', 'http://h/orders/p1/A/x1', 'x1'),
                    ('d2', 'p1', 'orders', '1.0', 'p1', 'orders', '1.0', 'C', 'taskC', 'http://h/orders/p1/C/x2', 'x2'),
                    ('d3', 'p3', 'orders', '1.0', 'p3', 'orders', '1.0', 'A', 'taskA', 'http://h/orders/p3/A/x3', 'x3');
                INSERT INTO jobs (id, process_instance_id, process_id, process_version, status)
                    VALUES ('dj1', 'p1', 'orders', '1.0', 'SCHEDULED'), ('dj2', 'p1', 'orders', '1.0', 'EXECUTED')""");

        new DataIndexSubsystem(new UserTaskInstanceEntityMigration(dataSource, userTasks,
                DataIndexSubsystemSQLQueriesProducer.getUserTaskInstanceEntityMigrationSQLQueriesFromDataBaseType(POSTGRESQL, cte)),
                new NodeInstanceEntityMigration(dataSource, DataIndexSubsystemSQLQueriesProducer.getNodeInstanceEntityMigrationFromDatabaseType(POSTGRESQL)),
                new JobEntityMigration(dataSource)).migrate("m", PLAN);

        // n1 takes the mapped node taskB and its target definition name Task B, and n2 keeps taskC
        // but takes the name stored for it in version 2.0. Exited n3 and p3's n4 are left alone.
        assertEquals(List.of("n1|taskB|Task B", "n2|taskC|Task C", "n3|taskA|A", "n4|taskA|A"), rows("SELECT id, definition_id, name FROM nodes ORDER BY id"));
        // d1's endpoint swaps the task name segment for Bob's task, while d2's keeps C; the
        // process segment orders is rewritten with the same value.
        assertEquals(List.of("d1|2.0|Bob's task|taskB|http://h/orders/p1/Bob's task/x1|2.0", "d2|2.0|C|taskC|http://h/orders/p1/C/x2|2.0",
                "d3|1.0|A|taskA|http://h/orders/p3/A/x3|1.0"), rows("SELECT id, process_version, name, user_task_id, endpoint, root_process_version FROM tasks ORDER BY id"));
        assertEquals(List.of("dj1|2.0", "dj2|1.0"), rows("SELECT id, process_version FROM jobs ORDER BY id"));
    }
}
