/*
 * Tests when the data file is rotated and where it goes. Rotation triggers only when the file is
 * larger than the maximum size. The active file then moves to the lowest free numbered name. When
 * every number up to the file limit is taken, the first file is dropped and the others shift down
 * one place.
 */
package com.ibm.bamoe.addons.ums.export.file;

import com.ibm.bamoe.addons.ums.TestConfigs;
import com.ibm.bamoe.addons.ums.config.UMSConfig;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import static org.assertj.core.api.Assertions.assertThat;

class UMSFileRotationManagerTest {

    @TempDir
    Path dir;

    /**
     * Boundary: a file of exactly the 10-byte limit does not rotate, and one of 11 bytes does, so
     * the size must exceed the limit.
     */
    @ParameterizedTest
    @CsvSource({ "10, false", "11, true" })
    void rotatesOnlyAboveTheMaxSize(int fileSize, boolean expected) throws Exception {
        UMSConfig config = TestConfigs.nonContainerized(dir);
        config.setDataMaxSize(10);
        Files.writeString(config.getDataFilePath(), "x".repeat(fileSize));

        assertThat(new UMSFileRotationManager(config).needsRotation()).isEqualTo(expected);
    }

    @Test
    void movesTheDataFileToTheFirstFreeSuffix() throws Exception {
        UMSConfig config = TestConfigs.nonContainerized(dir);
        // Numbers 1 and 3 are taken, so 2 is the first free suffix.
        Files.writeString(dir.resolve("BAMOE_PAMOE.ums.data_1.json"), "one");
        Files.writeString(dir.resolve("BAMOE_PAMOE.ums.data_3.json"), "three");
        Files.writeString(config.getDataFilePath(), "active");

        new UMSFileRotationManager(config).rotateDataFile();

        // The active file is moved, not copied.
        assertThat(config.getDataFilePath()).doesNotExist();
        assertThat(dir.resolve("BAMOE_PAMOE.ums.data_2.json")).hasContent("active");
    }

    @Test
    void dropsTheOldestAndShiftsWhenAllSlotsAreTaken() throws Exception {
        UMSConfig config = TestConfigs.nonContainerized(dir);
        // With dataMaxFiles set to 3 in TestConfigs, these three files reach the limit.
        for (int i = 1; i <= 3; i++) {
            Files.writeString(dir.resolve("BAMOE_PAMOE.ums.data_" + i + ".json"), "old" + i);
        }
        Files.writeString(config.getDataFilePath(), "active");

        new UMSFileRotationManager(config).rotateDataFile();

        // old1 is gone, each remaining file moves down one number, and the active file takes the
        // last.
        assertThat(dir.resolve("BAMOE_PAMOE.ums.data_1.json")).hasContent("old2");
        assertThat(dir.resolve("BAMOE_PAMOE.ums.data_2.json")).hasContent("old3");
        assertThat(dir.resolve("BAMOE_PAMOE.ums.data_3.json")).hasContent("active");
        assertThat(config.getDataFilePath()).doesNotExist();
    }
}
