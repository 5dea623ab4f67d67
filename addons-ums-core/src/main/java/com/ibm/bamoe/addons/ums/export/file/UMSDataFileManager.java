package com.ibm.bamoe.addons.ums.export.file;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.ibm.bamoe.addons.ums.config.UMSConfig;
import com.ibm.bamoe.addons.ums.model.UMSDataEntry;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages the UMS data file, in which each record is prefixed by the
 * ASCII Record Separator character (0x1E) and terminated by a newline.
 *
 * Each call to {@link #appendToDataFile(UMSDataEntry)} appends one
 * RS-prefixed record; reading splits the file on RS.
 *
 * File layout:
 * <pre>
 * &lt;RS&gt;[{...}]\n
 * &lt;RS&gt;[{...}]\n
 * &lt;RS&gt;[{...}]\n
 * </pre>
 *
 * Each record is a single-element JSON array holding one UMSDataEntry.
 *
 * @see UMSDataEntry
 * @see UMSFileRotationManager
 */
public class UMSDataFileManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(UMSDataFileManager.class);

    /** ASCII Record Separator character (0x1E = 30 decimal). */
    private static final char RECORD_SEPARATOR = (char) 30;

    private final UMSConfig config;
    private final ObjectMapper objectMapper;
    private final UMSFileRotationManager rotationManager;

    /**
     * Create a new UMS data file manager.
     */
    public UMSDataFileManager(UMSConfig config) {
        this.config = config;
        this.objectMapper = new ObjectMapper();
        this.objectMapper.registerModule(new JavaTimeModule());
        this.rotationManager = new UMSFileRotationManager(config);
    }

    /**
     * Append a UMS data entry as a single RS-prefixed record to the
     * data file, rotating the file first if it has grown too large.
     *
     * @param dataEntry the UMS data entry to append
     * @throws IOException if unable to write to file
     */
    public void appendToDataFile(UMSDataEntry dataEntry) throws IOException {
        // Rotation is checked before the write, so a record is never split across files, and a
        // file only pushed over the limit by this append stays active until the next call.
        Path dataFilePath = config.getDataFilePath();
        // Check if rotation is needed (before writing)
        if (rotationManager.needsRotation()) {
            // After a rotation the active path no longer exists, and the CREATE option below
            // starts a new file there.
            rotationManager.rotateDataFile();
        }

        // Ensure parent directory exists
        Path parentDir = dataFilePath.getParent();
        if (parentDir != null && !Files.exists(parentDir)) {
            Files.createDirectories(parentDir);
        }

        String record = buildRecord(dataEntry);
        // The whole record goes out in one call. CREATE with APPEND creates a missing file and
        // otherwise adds to its end.
        Files.writeString(dataFilePath,
                record,
                StandardCharsets.UTF_8,
                StandardOpenOption.CREATE,
                StandardOpenOption.APPEND);

        LOGGER.debug("Appended UMS metrics to {}", dataFilePath);
    }

    /**
     * Build the full RS-prefixed record string for a single data entry.
     *
     * @param dataEntry the UMSDataEntry to serialize
     * @return the RS-prefixed JSON record string
     * @throws IOException if serialization fails
     */
    private String buildRecord(UMSDataEntry dataEntry) throws IOException {
        // A one-element list serializes as "[{...}]", and parseRecords keeps element 0. JSON
        // output escapes control characters inside strings, so RS never occurs within recordJson
        // and can serve as the delimiter.
        String recordJson = objectMapper.writeValueAsString(List.of(dataEntry));
        // RS + recordJson + \n
        return RECORD_SEPARATOR + recordJson + "\n";
    }

    /**
     * Read all UMS data entries from the data file.
     * Parses records separated by RS (0x1E) character.
     *
     * @return list of UMS data entries
     * @throws IOException if unable to read file
     */
    public List<UMSDataEntry> readDataFile() throws IOException {
        Path dataFilePath = config.getDataFilePath();
        if (!Files.exists(dataFilePath)) {
            // Unlike countRecords and getDataFileSize, a missing file is an error here rather than
            // an empty result.
            throw new IOException("Data file does not exist: " + dataFilePath);
        }

        String content = Files.readString(dataFilePath, StandardCharsets.UTF_8);
        return parseRecords(content);
    }

    /**
     * Parse a string containing RS-separated records into a list of
     * UMSDataEntry objects. Uses RS (0x1E) as the record delimiter and
     * takes the first entry of each record's array.
     *
     * @param content the file content to parse
     * @return list of parsed UMSDataEntry objects
     * @throws IOException if parsing fails
     */
    private List<UMSDataEntry> parseRecords(String content) throws IOException {
        // The file starts with RS, so the first piece is the empty string before it. For example,
        // "<RS>[x]\n<RS>[y]\n" splits into "", "[x]\n" and "[y]\n".
        String[] records = content.split(String.valueOf(RECORD_SEPARATOR));
        List<UMSDataEntry> entries = new ArrayList<>();

        for (String record : records) {
            // Trimming drops the trailing newline, and empty pieces, including the leading one,
            // are skipped.
            String trimmed = record.trim();
            if (!trimmed.isEmpty()) {
                // One malformed record throws and fails the whole read; entries parsed before it
                // are not returned.
                UMSDataEntry[] array = objectMapper.readValue(trimmed, UMSDataEntry[].class);
                // An empty array adds nothing, and elements after the first are ignored.
                if (array.length > 0) {
                    entries.add(array[0]);
                }
            }
        }
        return entries;
    }

    /**
     * Count the number of records in the data file by counting
     * RS (0x1E) delimiters.
     *
     * @return the number of records
     * @throws IOException if unable to read file
     */
    public int countRecords() throws IOException {
        Path dataFilePath = config.getDataFilePath();
        if (!Files.exists(dataFilePath)) {
            return 0;
        }

        String content = Files.readString(dataFilePath, StandardCharsets.UTF_8);
        // This counts RS characters without parsing, so it does not check that records are valid.
        // A record holding an empty array counts here but is dropped by readDataFile.
        int count = 0;
        for (char c : content.toCharArray()) {
            if (c == RECORD_SEPARATOR) {
                count++;
            }
        }
        return count;
    }

    /**
     * Check if the UMS data file exists.
     */
    public boolean dataFileExists() {
        return Files.exists(config.getDataFilePath());
    }

    /**
     * Get the size of the data file in bytes.
     */
    public long getDataFileSize() throws IOException {
        Path dataFilePath = config.getDataFilePath();
        return Files.exists(dataFilePath) ? Files.size(dataFilePath) : 0;
    }

    /**
     * Delete the data file.
     */
    public void deleteDataFile() throws IOException {
        Path dataFilePath = config.getDataFilePath();
        if (Files.exists(dataFilePath)) {
            Files.delete(dataFilePath);
        }
    }

    /**
     * Validate UMS data file format — the content must start with RS
     * and all records must parse as JSON.
     *
     * @return true if valid, false otherwise
     */
    public boolean validateDataFileFormat() {
        // The catch covers I/O and parse errors alike, so this never throws; any failure shows
        // only as false and a debug log.
        try {
            Path dataFilePath = config.getDataFilePath();
            if (!Files.exists(dataFilePath)) {
                return true; // Missing file is valid
            }
            String content = Files.readString(dataFilePath, StandardCharsets.UTF_8);
            if (content.isEmpty()) {
                return true;
            }
            // Content must start with the RS character
            if (content.charAt(0) != RECORD_SEPARATOR) {
                // Leading whitespace or any other character before the first RS makes the file
                // invalid.
                return false;
            }
            // Try to parse
            parseRecords(content);
            return true;
        } catch (Exception e) {
            LOGGER.debug("UMS data file validation failed: {}", e.getMessage());
            return false;
        }
    }

    /**
     * Get statistics about the UMS data file.
     */
    public String getStatistics() {
        try {
            // Each figure reads the file separately, so appends made in between can make them
            // disagree.
            return String.format("UMSDataFile[size=%d bytes, records=%d, valid=%s]",
                    getDataFileSize(),
                    countRecords(),
                    validateDataFileFormat());
        } catch (IOException e) {
            return "UMSDataFile[error: " + e.getMessage() + "]";
        }
    }
}
