/*
 * Checks UMSMetricsService end to end against a temporary SWID directory. Node executions are
 * recorded, each export writes the pending count as one entry in the data file, and shutdown
 * flushes what is left. The second test checks that, without a successful start, recording and
 * exporting have no effect.
 */
package com.ibm.bamoe.addons.ums;

import com.ibm.bamoe.addons.ums.config.UMSConfig;
import com.ibm.bamoe.addons.ums.export.file.UMSDataFileManager;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import static org.assertj.core.api.Assertions.assertThat;

class UMSMetricsServiceTest {

    @TempDir
    Path dir;

    /**
     * Each call counts one node execution on the service.
     */
    private static void recordNodes(UMSMetricsService service, int count) {
        for (int i = 0; i < count; i++) {
            service.recordNodeExecution();
        }
    }

    @Test
    void exportsThePendingCountToTheDataFileAndOnShutdown() throws Exception {
        UMSConfig config = TestConfigs.nonContainerized(dir.resolve("swid"));
        UMSMetricsService service = new UMSMetricsService(config);
        // initialize runs before any recording and writes the metadata file, which is checked
        // next.
        service.initialize();
        assertThat(config.getMetaFilePath()).exists();

        recordNodes(service, 3);
        assertThat(service.exportMetrics()).isTrue();
        // A second export with no new executions returns false and adds no entry.
        assertThat(service.exportMetrics()).as("nothing pending").isFalse();
        recordNodes(service, 2);
        // Shutdown exports the two pending executions as a second entry. The four recorded
        // afterwards are neither written nor left pending.
        service.shutdown();
        recordNodes(service, 4);

        // Reading the file back gives one count per entry, in write order: 3 from the explicit
        // export and 2 from shutdown.
        assertThat(new UMSDataFileManager(config).readDataFile())
                .extracting(e -> e.getInstances().get(0).getMetrics().get(0).getNodeExecutionCount())
                .containsExactly(3L, 2L);
        assertThat(service.hasPendingMetrics()).as("events after shutdown are dropped").isFalse();
    }

    /** Disabled, never initialized, or initialization failed (the SWID directory is a file). */
    @ParameterizedTest
    @ValueSource(strings = { "disabled", "not initialized", "failed" })
    void recordsAndExportsNothingWithoutASuccessfulStart(String state) throws Exception {
        Path swid = dir.resolve("swid");
        UMSConfig config = TestConfigs.nonContainerized(swid);
        // Only the "disabled" case turns the service off; in the other two cases it stays enabled.
        config.setEnabled(!state.equals("disabled"));
        if (state.equals("failed")) {
            // A plain file placed where the SWID directory should be makes initialization fail.
            Files.writeString(swid, "not a directory");
        }
        UMSMetricsService service = new UMSMetricsService(config);
        if (!state.equals("not initialized")) {
            service.initialize();
        }

        recordNodes(service, 5);

        // In all three states the five executions leave nothing pending, no data file is written,
        // and the statistics report initialized=false.
        assertThat(service.hasPendingMetrics()).isFalse();
        assertThat(service.exportMetrics()).isFalse();
        assertThat(Files.exists(config.getDataFilePath())).isFalse();
        assertThat(service.getStatistics()).contains("initialized=false");
    }
}
