/*
 * Exercises FormsStorage against a temporary folder holding two complete forms and one source
 * without a configuration.
 */
package com.ibm.bamoe.spring.boot.webconsole.controller.forms;

import com.ibm.bamoe.spring.boot.webconsole.controller.forms.model.FormContent;
import com.ibm.bamoe.spring.boot.webconsole.controller.forms.model.FormFilter;
import com.ibm.bamoe.spring.boot.webconsole.controller.forms.model.FormInfo;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class FormsStorageTest {

    @TempDir
    Path folder;

    private FormsStorage storage;

    @BeforeEach
    void forms() throws IOException {
        Files.writeString(folder.resolve("a.html"), "<form>a</form>");
        Files.writeString(folder.resolve("a.config"), "{}");
        Files.writeString(folder.resolve("b.tsx"), "b");
        Files.writeString(folder.resolve("b.config"), "{}");
        // Has no "no-config.config", so it is not indexed until the test that adds one.
        Files.writeString(folder.resolve("no-config.html"), "ignored");
        storage = new FormsStorage(folder.toString());
    }

    @Test
    void listsFormsOptionallyFilteredByName() {
        var a = new FormInfo("a", "html");
        var b = new FormInfo("b", "tsx");
        // The map is sorted by name, so "a" comes before "b" whatever order the folder lists them
        // in.
        assertEquals(List.of(a, b), List.copyOf(storage.getFormInfoList(null)));
        assertEquals(List.of(a, b), List.copyOf(storage.getFormInfoList(new FormFilter(List.of()))));
        // "c" is not indexed and is simply skipped.
        assertEquals(List.of(b), List.copyOf(storage.getFormInfoList(new FormFilter(List.of("b", "c")))));
    }

    @Test
    void countsTheFormsReadAtTheLastRefresh() throws IOException {
        assertEquals(2, storage.getFormsCount());
        // The new config makes "no-config" a form on disk, but the count stays at 2 until
        // refresh() rescans.
        Files.writeString(folder.resolve("no-config.config"), "{}");
        assertEquals(2, storage.getFormsCount());
        storage.refresh();
        assertEquals(3, storage.getFormsCount());
    }

    @Test
    void unknownFormIsNotFound() {
        assertThrows(FileNotFoundException.class, () -> storage.getFormContent("no-config"));
        // "../a" is not an index key, so it is rejected before any path is built.
        assertThrows(FileNotFoundException.class, () -> storage.updateFormContent("../a", new FormContent("x", "{}")));
    }

    @Test
    void updatedFormIsWrittenToItsFiles() throws IOException {
        var content = new FormContent("<form>changed</form>", "{\"resources\":{}}");
        storage.updateFormContent("a", content);
        assertEquals("<form>changed</form>", Files.readString(folder.resolve("a.html")));
        // Reading back through the storage must return both files exactly as written.
        assertEquals(content, storage.getFormContent("a"));
    }
}
