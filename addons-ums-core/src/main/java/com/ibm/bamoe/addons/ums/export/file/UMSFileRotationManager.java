package com.ibm.bamoe.addons.ums.export.file;

import com.ibm.bamoe.addons.ums.config.UMSConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages file rotation for UMS data files.
 * Handles size-based rotation when data files exceed maximum size.
 *
 * Rotation Strategy:
 * - Check file size before writing
 * - If size exceeds the configured max size, rotate files
 * - Rotation naming: the data file name with "_N" inserted before the
 *                    extension (or appended if there is none), N from 1
 *                    up to maxFiles
 * - When maxFiles is reached, oldest file is deleted
 *
 * Each rotation moves the current active data file to the next available suffix number,
 * up to the maxFiles limit. When the limit is exceeded, the oldest rotated file
 * is deleted to make room for the new file.
 *
 * @see UMSConfig
 */
public class UMSFileRotationManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(UMSFileRotationManager.class);

    private final UMSConfig config;

    /**
     * Create a new UMS file rotation manager.
     */
    public UMSFileRotationManager(UMSConfig config) {
        this.config = config;
    }

    /**
     * Check if the UMS data file needs rotation.
     * Rotation is needed if current file size exceeds max-size.
     */
    public boolean needsRotation() throws IOException {
        Path dataFilePath = config.getDataFilePath();
        if (!Files.exists(dataFilePath)) {
            return false; // New file doesn't need rotation
        }

        long fileSize = Files.size(dataFilePath);
        // The comparison is strictly greater, so a file exactly at the max size is not rotated.
        // Because the check runs before a write, the active file can exceed the max by up to one
        // record.
        boolean needsRotation = fileSize > config.getDataMaxSize();

        if (needsRotation) {
            LOGGER.debug("UMS data file rotation needed: size={} max={}",
                    fileSize, config.getDataMaxSize());
        }

        return needsRotation;
    }

    /**
     * Rotate the UMS data file by renaming with incremented suffix.
     * The current file is renamed to the rotated file name for the
     * next available suffix number.
     */
    public void rotateDataFile() throws IOException {
        Path dataFilePath = config.getDataFilePath();

        if (!Files.exists(dataFilePath)) {
            return; // Nothing to rotate
        }

        // Find next available suffix number
        int suffix = findNextAvailableSuffix();

        // Check if we've reached the max-files limit
        if (suffix > config.getDataMaxFiles()) {
            // All slots 1..maxFiles are taken. The shift leaves slot maxFiles empty, and the
            // active file moves there as the newest.
            handleMaxFilesLimit();
            suffix = config.getDataMaxFiles(); // Reuse the highest available slot
        }

        // The target is either the first gap found by the search or the slot the shift just
        // vacated.
        Path rotatedFilePath = getRotatedFilePath(suffix);

        // Move current data file to rotated name
        Files.move(dataFilePath, rotatedFilePath, StandardCopyOption.REPLACE_EXISTING);

        LOGGER.debug("Rotated UMS data file {} -> {}",
                dataFilePath.getFileName(), rotatedFilePath.getFileName());
    }

    /**
     * Find the next available suffix number (1, 2, 3, etc.).
     * Returns a number above max-files if all slots are taken.
     */
    private int findNextAvailableSuffix() {
        // This returns the first gap, not one past the highest slot. With maxFiles=3, if _1 and _3
        // exist and _2 is missing, it returns 2; if all three exist, the loop ends with suffix 4
        // and returns 4.
        int suffix = 1;
        Path rotatedFilePath;

        do {
            rotatedFilePath = getRotatedFilePath(suffix);
            suffix++;
        } while (Files.exists(rotatedFilePath) && suffix <= config.getDataMaxFiles());

        // When the loop stopped on a missing path, suffix was already incremented past it, hence
        // suffix - 1.
        return Files.exists(rotatedFilePath) ? suffix : suffix - 1;
    }

    /**
     * Handle the case where max-files limit is reached.
     * Deletes the oldest rotated file and shifts others.
     */
    private void handleMaxFilesLimit() throws IOException {
        // Delete the oldest file (suffix 1)
        Path oldestFile = getRotatedFilePath(1);
        if (Files.exists(oldestFile)) {
            Files.delete(oldestFile);
        }

        // Shift remaining files down
        for (int i = 2; i <= config.getDataMaxFiles(); i++) {
            // Ascending order moves 2 to 1 before 3 to 2, so no file is overwritten before it has
            // been moved itself. After the loop the highest slot is empty.
            Path fromFile = getRotatedFilePath(i);
            Path toFile = getRotatedFilePath(i - 1);
            if (Files.exists(fromFile)) {
                Files.move(fromFile, toFile, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Get the path for a rotated file with the given suffix.
     */
    private Path getRotatedFilePath(int suffix) {
        // For example, "metrics.log" with suffix 3 gives "metrics_3.log", and "metrics" gives
        // "metrics_3". dotIndex > 0 treats a leading dot as no extension, so ".metrics" gives
        // ".metrics_3".
        String baseFilename = config.getDataFilename();
        // Insert suffix before the extension or at end if no extension
        int dotIndex = baseFilename.lastIndexOf('.');
        String rotatedFilename;
        if (dotIndex > 0) {
            rotatedFilename = baseFilename.substring(0, dotIndex) + "_" + suffix +
                    baseFilename.substring(dotIndex);
        } else {
            rotatedFilename = baseFilename + "_" + suffix;
        }
        // Rotated files resolve against getSwidDirectoryPath, not against the parent of the data
        // file path.
        return config.getSwidDirectoryPath().resolve(rotatedFilename);
    }

    /**
     * Get list of all rotated files.
     *
     * @return list of rotated file paths in order (suffix 1, 2, ...)
     */
    public List<Path> getRotatedFiles() {
        List<Path> rotatedFiles = new ArrayList<>();
        // Only suffixes 1..maxFiles are listed. getTotalDataFileSize and cleanupRotatedFiles see
        // only these files.
        for (int i = 1; i <= config.getDataMaxFiles(); i++) {
            Path rotatedFile = getRotatedFilePath(i);
            if (Files.exists(rotatedFile)) {
                rotatedFiles.add(rotatedFile);
            }
        }
        return rotatedFiles;
    }

    /**
     * Get total size of all data files (including rotated files).
     *
     * @return total size in bytes
     * @throws IOException if unable to read file sizes
     */
    public long getTotalDataFileSize() throws IOException {
        long totalSize = 0;
        Path dataFilePath = config.getDataFilePath();
        if (Files.exists(dataFilePath)) {
            totalSize += Files.size(dataFilePath);
        }
        for (Path rotatedFile : getRotatedFiles()) {
            totalSize += Files.size(rotatedFile);
        }
        return totalSize;
    }

    /**
     * Delete all rotated files.
     *
     * @return number of files deleted
     * @throws IOException if unable to delete files
     */
    public int cleanupRotatedFiles() throws IOException {
        List<Path> rotatedFiles = getRotatedFiles();
        int deletedCount = 0;

        for (Path rotatedFile : rotatedFiles) {
            // If a file is removed between listing and this call, Files.delete throws, which ends
            // the loop and loses the count.
            Files.delete(rotatedFile);
            deletedCount++;
        }

        return deletedCount;
    }

    /**
     * Get statistics about file rotation.
     */
    public String getStatistics() {
        try {
            long totalSize = getTotalDataFileSize();
            int rotatedCount = getRotatedFiles().size();
            return String.format("UMSFileRotation[totalSize=%d bytes, rotatedFiles=%d, maxFiles=%d]",
                    totalSize, rotatedCount, config.getDataMaxFiles());
        } catch (IOException e) {
            return "UMSFileRotation[error: " + e.getMessage() + "]";
        }
    }
}
