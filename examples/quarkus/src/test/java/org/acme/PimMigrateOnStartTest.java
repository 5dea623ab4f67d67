/*
 * Checks that an instance recorded as pim_claim 1.0 carries on along the 2.0 flow after the
 * startup migration. The test starts an instance over REST, then rewrites its stored protobuf
 * payload and version column through JDBC. It empties the startup lock table and calls the
 * coordinator directly with the injected runner. Last, it completes the instance's task as jdoe
 * and expects 2.0's outcome.
 */
package org.acme;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;

import javax.sql.DataSource;

import org.jbpm.flow.serialization.protobuf.KogitoProcessInstanceProtobuf.ProcessInstance;
import org.jbpm.flow.serialization.protobuf.KogitoTypesProtobuf.NodeInstance;
import org.junit.jupiter.api.Test;

import com.ibm.bamoe.pim.autostart.lock.LockStatus;
import com.ibm.bamoe.pim.autostart.migration.StartupMigrationCoordinator;
import com.ibm.bamoe.pim.autostart.migration.StartupMigrationRunner;

import io.quarkus.test.junit.QuarkusTest;
import io.restassured.http.ContentType;
import jakarta.inject.Inject;

import static io.restassured.RestAssured.given;
import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.is;

/**
 * The example is built with pim_claim 2.0: the test stores a started instance back as a 1.0
 * instance waiting at 1.0's task "check", then runs the startup migration with the plan of
 * pim-plans/ (check -> assess) and completes the task on 2.0's flow.
 */
@QuarkusTest
class PimMigrateOnStartTest {

    @Inject
    StartupMigrationCoordinator coordinator;

    @Inject
    StartupMigrationRunner runner;

    @Inject
    DataSource dataSource;

    @Test
    void oneDotZeroInstancesCarryOnAlongTwoDotZeroAfterTheStartupMigration() throws Exception {
        String id = given().contentType(ContentType.JSON).body(Map.of("claim", "c1"))
                .post("/pim_claim").then().statusCode(201).extract().path("id");
        // The row is rewritten before coordinate runs, so the migration is given an instance
        // recorded as 1.0 rather than the 2.0 it started on.
        storeAsOneDotZeroAtCheck(id);
        // Clears any lock row left by the application's own startup before the test's coordinate
        // call.
        update("DELETE FROM bamoe_process_instance_migration_startup_lock");

        assertThat(coordinator.coordinate(runner)).isEqualTo(LockStatus.SUCCESS);

        // "[0].id" takes the first task jdoe may see on this instance.
        String taskId = given().queryParam("user", "jdoe").get("/pim_claim/{id}/tasks", id)
                .then().statusCode(200).extract().path("[0].id");
        // The outcome text "settled on 2.0" ties the completion to 2.0's flow.
        given().contentType(ContentType.JSON).queryParam("user", "jdoe").body("{}")
                .post("/pim_claim/{id}/Check/{taskId}", id, taskId)
                .then().statusCode(200).body("outcome", is("settled on 2.0"));
    }

    /**
     * Parses the stored payload as a ProcessInstance protobuf, sets its version to 1.0 and moves
     * node instances from "assess" back to "check". Both the payload and the process_version
     * column are then written in the same connection.
     */
    private void storeAsOneDotZeroAtCheck(String id) throws Exception {
        try (Connection connection = dataSource.getConnection();
                PreparedStatement select = connection.prepareStatement("SELECT payload FROM process_instances WHERE id = ?")) {
            select.setString(1, id);
            ResultSet row = select.executeQuery();
            // The result of next() is ignored; without a row, getBytes throws SQLException.
            row.next();
            ProcessInstance.Builder instance = ProcessInstance.parseFrom(row.getBytes(1)).toBuilder().setProcessVersion("1.0");
            for (NodeInstance.Builder node : instance.getContextBuilder().getNodeInstanceBuilderList()) {
                // Every other node id is kept, so only the node the plan maps (check -> assess) is
                // reversed.
                node.setNodeId(node.getNodeId().equals("assess") ? "check" : node.getNodeId());
            }
            // Fails early when no node instance ended at "check", meaning the started instance was
            // not waiting at "assess".
            assertThat(instance.getContext().getNodeInstanceList()).anyMatch(node -> node.getNodeId().equals("check"));
            try (PreparedStatement store = connection.prepareStatement(
                    "UPDATE process_instances SET process_version = '1.0', payload = ? WHERE id = ?")) {
                store.setBytes(1, instance.build().toByteArray());
                store.setString(2, id);
                store.executeUpdate();
            }
        }
    }

    private void update(String sql) throws Exception {
        try (Connection connection = dataSource.getConnection(); PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.executeUpdate();
        }
    }
}
