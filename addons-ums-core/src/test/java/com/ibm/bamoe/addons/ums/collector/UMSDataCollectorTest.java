/*
 * Checks that reset after building an entry removes only what that entry counted, so a node
 * recorded between buildDataEntry and reset remains.
 */
package com.ibm.bamoe.addons.ums.collector;

import com.ibm.bamoe.addons.ums.TestConfigs;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.assertj.core.api.Assertions.assertThat;

class UMSDataCollectorTest {

    @TempDir
    Path dir;

    @Test
    void nodesRecordedWhileAnEntryIsExportedStayForTheNext() {
        UMSDataCollector collector = new UMSDataCollector(TestConfigs.nonContainerized(dir));
        collector.recordNodeExecution();
        collector.recordNodeExecution();
        collector.buildDataEntry();
        collector.recordNodeExecution();
        collector.reset();

        // The built entry held two executions and one came after it, so one remains.
        assertThat(collector.getTotalNodeExecutions()).isEqualTo(1);
    }
}
