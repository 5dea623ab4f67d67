/*
 * Lists the plans folder, loads every .json file in sorted path order, validates the whole list at
 * once and only then executes the specs one by one. A missing folder, or a folder with no spec
 * files, returns quietly. Listing, reading and validation failures reach the caller as exceptions.
 */
package com.ibm.bamoe.pim.autostart.migration;

import com.ibm.bamoe.pim.api.model.InstalledPlanSpec;
import com.ibm.bamoe.pim.autostart.migration.exceptions.PimAutostartException;
import com.ibm.bamoe.pim.autostart.validation.BatchSpecValidationResult;
import com.ibm.bamoe.pim.autostart.validation.BatchSpecValidator;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads every plan spec file (*.json) of the plans folder, validates them as one batch and hands
 * each to the {@link StartupSpecExecutor}. A missing or empty folder migrates nothing; any
 * violation stops everything before a plan is saved.
 */
public abstract class AbstractStartupMigrationRunner implements StartupMigrationRunner {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractStartupMigrationRunner.class);

    private final String plansPath;
    private final PlanSpecLoader planSpecLoader;
    private final BatchSpecValidator batchSpecValidator;
    private final StartupSpecExecutor specExecutor;

    protected AbstractStartupMigrationRunner(String plansPath, PlanSpecLoader planSpecLoader, BatchSpecValidator batchSpecValidator,
            StartupSpecExecutor specExecutor) {
        this.plansPath = plansPath;
        this.planSpecLoader = planSpecLoader;
        this.batchSpecValidator = batchSpecValidator;
        this.specExecutor = specExecutor;
    }

    @Override
    public void run() {
        Path folder = Path.of(plansPath);
        // A path that exists but is a plain file also takes this branch and returns quietly.
        if (!Files.isDirectory(folder)) {
            LOGGER.warn("Plans folder {} does not exist - nothing to migrate", folder);
            return;
        }
        List<InstalledPlanSpec> specs;
        // The try-with-resources closes the directory stream. Sorting the paths makes the run
        // order follow file names, so a.json runs before b.json. A file that fails to load throws
        // from inside the stream and aborts the whole run.
        try (Stream<Path> files = Files.list(folder)) {
            specs = files.filter(file -> file.getFileName().toString().endsWith(".json")).sorted()
                    .map(planSpecLoader::load).toList();
        } catch (IOException e) {
            throw new PimAutostartException("Couldn't list the plans folder " + folder, e);
        }
        if (specs.isEmpty()) {
            LOGGER.info("No plan spec files in {} - nothing to migrate", folder);
            return;
        }
        BatchSpecValidationResult result = batchSpecValidator.validate(specs);
        if (!result.hasPassed()) {
            // The violations are joined with single spaces into one message; no spec has been
            // executed yet at this point.
            throw new PimAutostartException("Plan specs in " + folder + " are invalid: " + String.join(" ", result.violations()));
        }
        // The specs run in list order, each in its own transaction; an exception from one stops
        // the loop, and the specs before it have already migrated.
        specs.forEach(specExecutor::execute);
        LOGGER.info("Startup migration of {} plan spec(s) completed", specs.size());
    }
}
