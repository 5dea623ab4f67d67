/*
 * Tests writing, reading back and validating the data file. From the expected results, each record
 * begins with the ASCII record separator followed by a JSON array of entries, the file ends with a
 * newline, and the validator rejects any record that breaks that shape.
 */
package com.ibm.bamoe.addons.ums.export.file;

import com.ibm.bamoe.addons.ums.TestConfigs;
import com.ibm.bamoe.addons.ums.collector.UMSDataCollector;
import com.ibm.bamoe.addons.ums.config.UMSConfig;
import com.ibm.bamoe.addons.ums.model.UMSDataEntry;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import static org.assertj.core.api.Assertions.assertThat;

class UMSDataFileManagerTest {

    /**
     * U+001E, the record separator character that begins each record.
     */
    private static final String RS = "\u001e";

    @TempDir
    Path dir;

    @Test
    void appendedRecordsReadBackWithTheirCounts() throws Exception {
        UMSConfig config = TestConfigs.nonContainerized(dir.resolve("swid"));
        UMSDataCollector collector = new UMSDataCollector(config);
        UMSDataFileManager manager = new UMSDataFileManager(config);
        // Writes two entries, of 3 and 5 executions; reset between them keeps each entry to its
        // own count.
        for (int count : new int[] { 3, 5 }) {
            for (int i = 0; i < count; i++) {
                collector.recordNodeExecution();
            }
            manager.appendToDataFile(collector.buildDataEntry());
            collector.reset();
        }

        List<UMSDataEntry> entries = manager.readDataFile();

        assertThat(entries).extracting(e -> e.getInstances().get(0).getMetrics().get(0).getNodeExecutionCount())
                .containsExactly(3L, 5L);
        // Checks toMap of the second entry as text, so both the config values and the count must
        // appear.
        assertThat(entries.get(1).toMap().toString())
                .contains("mappingId=BAMOE_NODE_EXECUTION_COUNT", "version=9.3.0-build42", "node_execution_count=5");
        // The whole file starts with the separator and an array, and ends with a newline after the
        // last array.
        assertThat(Files.readString(config.getDataFilePath())).startsWith(RS + "[{").endsWith("}]\n");
        // Two appends give two records.
        assertThat(manager.countRecords()).isEqualTo(2);
        assertThat(manager.validateDataFileFormat()).isTrue();
    }

    /**
     * Cases: an empty file is valid, and so is a lone empty array after a separator. A record
     * without the separator fails, as does one with a space before it or one followed by a record
     * that is not JSON. The separator is written as <RS> in the CSV and replaced before writing.
     */
    @ParameterizedTest
    @CsvSource(value = {
            "'', true",
            "'<RS>[]', true",
            "'[{\"mappingId\":\"m\"}]', false",
            "' <RS>[]', false",
            "'<RS>[{\"mappingId\":\"m\"}]<RS>not json', false" })
    void validatesTheRecordFormat(String content, boolean valid) throws Exception {
        // Here the SWID directory is the temp directory itself, so the data file lies directly in
        // it.
        UMSConfig config = TestConfigs.nonContainerized(dir);
        Files.writeString(config.getDataFilePath(), content.replace("<RS>", RS));

        assertThat(new UMSDataFileManager(config).validateDataFileFormat()).isEqualTo(valid);
    }
}
