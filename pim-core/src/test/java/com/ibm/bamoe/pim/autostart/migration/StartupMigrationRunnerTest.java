/*
 * Tests plan spec loading and the startup runner's control flow. runner builds an anonymous
 * AbstractStartupMigrationRunner over a folder. Its validator appends each batch it receives to
 * validated and always reports failure with the given violations. The tests show that the loader
 * keeps the file name and rejects malformed JSON, that missing or plan-less folders never reach
 * validation, and that all specs are validated as one batch before anything runs.
 */
package com.ibm.bamoe.pim.autostart.migration;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.bamoe.pim.api.model.InstalledPlanSpec;
import com.ibm.bamoe.pim.autostart.migration.exceptions.PimAutostartException;
import com.ibm.bamoe.pim.autostart.validation.BatchSpecValidationResult;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartupMigrationRunnerTest {

    final PlanSpecLoader loader = new PlanSpecLoader(new ObjectMapper());
    /**
     * One entry per validator call, holding the specs of that call in the order received.
     */
    final List<List<InstalledPlanSpec>> validated = new ArrayList<>();

    AbstractStartupMigrationRunner runner(Path folder, List<String> violations) {
        // an executor that fails whenever a spec reaches it
        StartupSpecExecutor unreachable = new StartupSpecExecutor(null, null, null);
        // The validator lambda records the batch and then fails with the given violations.
        return new AbstractStartupMigrationRunner(folder.toString(), loader, specs -> {
            validated.add(specs);
            return BatchSpecValidationResult.failed(violations);
        }, unreachable) {
        };
    }

    @Test
    void loaderKeepsTheFileNameAndRejectsBadJson(@TempDir Path dir) throws Exception {
        // A complete spec with one node mapping. The file name is not part of the JSON.
        Files.writeString(dir.resolve("orders.json"), """
                {"sourceProcessId": "orders", "sourceProcessVersion": "1.0", "targetProcessId": "orders",
                 "targetProcessVersion": "2.0", "nodeMappings": [{"sourceId": "a", "targetId": "b"}]}""");
        InstalledPlanSpec spec = loader.load(dir.resolve("orders.json"));
        // The file name is set from the loaded path.
        assertEquals("orders.json", spec.getFileName());
        assertEquals("2.0", spec.getTargetProcessVersion());
        assertEquals("[a -> b]", spec.getNodeMappings().toString());

        Files.writeString(dir.resolve("bad.json"), "{\"sourceProcessId\": ");
        // The exception message names the file that could not be parsed.
        assertTrue(assertThrows(PimAutostartException.class, () -> loader.load(dir.resolve("bad.json"))).getMessage().contains("bad.json"));
    }

    @Test
    void aMissingOrEmptyFolderMigratesNothing(@TempDir Path dir) throws Exception {
        // Only a non-JSON file is present, so the folder holds no plan.
        Files.writeString(dir.resolve("notes.txt"), "not a plan");
        assertDoesNotThrow(() -> runner(dir.resolve("absent"), List.of("x")).run());
        assertDoesNotThrow(() -> runner(dir, List.of("x")).run());
        // Neither the absent folder nor the folder without JSON files reached the validator.
        assertEquals(List.of(), validated);
    }

    @Test
    void violationsStopEverythingBeforeAnySpecRuns(@TempDir Path dir) throws Exception {
        // Specs with only a source id still load; rejecting them is left to validation.
        Files.writeString(dir.resolve("a.json"), "{\"sourceProcessId\": \"a\"}");
        Files.writeString(dir.resolve("b.json"), "{\"sourceProcessId\": \"b\"}");
        PimAutostartException e = assertThrows(PimAutostartException.class, () -> runner(dir, List.of("first.", "second.")).run());
        // Violations are joined with spaces at the end of the message.
        assertTrue(e.getMessage().endsWith("first. second."), e.getMessage());
        // Both files arrive in a single batch, a.json before b.json.
        assertEquals(List.of("a.json", "b.json"), validated.get(0).stream().map(InstalledPlanSpec::getFileName).toList());
    }
}
