/*
 * Maps one JSON plan spec file into an InstalledPlanSpec with Jackson and stamps it with the
 * file's bare name, which later log lines and messages use.
 */
package com.ibm.bamoe.pim.autostart.migration;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.bamoe.pim.api.model.InstalledPlanSpec;
import com.ibm.bamoe.pim.autostart.migration.exceptions.PimAutostartException;

import java.io.IOException;
import java.nio.file.Path;

/**
 * Reads one plan spec file (JSON) into an {@link InstalledPlanSpec} named after the file.
 */
public class PlanSpecLoader {

    private final ObjectMapper objectMapper;

    public PlanSpecLoader(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    public InstalledPlanSpec load(Path file) {
        try {
            InstalledPlanSpec spec = objectMapper.readValue(file.toFile(), InstalledPlanSpec.class);
            // Only the file name is kept, not the folder: plans/orders.json becomes orders.json.
            spec.setFileName(file.getFileName().toString());
            return spec;
        } catch (IOException e) {
            // Unreadable files and JSON that does not map both arrive here as IOException and
            // become a PimAutostartException that names the file.
            throw new PimAutostartException("Couldn't read plan spec file '" + file.getFileName() + "': " + e.getMessage(), e);
        }
    }
}
