package com.ibm.bamoe.spring.boot.webconsole.controller.forms;

import com.ibm.bamoe.spring.boot.webconsole.controller.forms.model.FormContent;
import com.ibm.bamoe.spring.boot.webconsole.controller.forms.model.FormFilter;
import com.ibm.bamoe.spring.boot.webconsole.controller.forms.model.FormInfo;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * The project's forms, kept in one folder: a form "name" is its source file "name.&lt;type&gt;" (e.g.
 * "name.html") with its configuration "name.config" beside it. The list is read when the storage
 * starts and again on {@link #refresh()}.
 */
@Component
public class FormsStorage {

    private static final Logger LOGGER = LoggerFactory.getLogger(FormsStorage.class);
    private static final String CONFIG_EXTENSION = ".config";

    private final Path formsFolder;
    /**
     * Replaced as a whole by refresh() and never changed in place, so volatile is enough for
     * readers on other threads to see the newest index.
     */
    private volatile Map<String, FormInfo> forms = Map.of();

    /**
     * A relative path such as the default src/main/resources/forms is resolved against the working
     * directory.
     */
    public FormsStorage(@Value("${bamoe.web-console.forms-folder:src/main/resources/forms}") String formsFolder) {
        this.formsFolder = Path.of(formsFolder);
        refresh();
    }

    public void refresh() {
        var found = new TreeMap<String, FormInfo>();
        if (Files.isDirectory(formsFolder)) {
            try (Stream<Path> files = Files.list(formsFolder)) {
                // Drops config files and names with no dot or only a leading one, such as "README"
                // or ".gitignore".
                files.map(file -> file.getFileName().toString())
                        .filter(file -> !file.endsWith(CONFIG_EXTENSION) && file.lastIndexOf('.') > 0)
                        .forEach(file -> {
                            // The name runs up to the last dot, so "my.form.html" gives name
                            // "my.form" and type "html".
                            var name = file.substring(0, file.lastIndexOf('.'));
                            // A source file without its matching .config beside it is not a form.
                            if (Files.isRegularFile(formsFolder.resolve(name + CONFIG_EXTENSION))) {
                                // Two sources with the same name, such as "a.html" and "a.tsx",
                                // share one key, and the one listed later wins.
                                found.put(name, new FormInfo(name, file.substring(name.length() + 1)));
                            }
                        });
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        } else {
            // A missing folder gives an empty index rather than an error.
            LOGGER.warn("Forms folder '{}' not found", formsFolder.toAbsolutePath());
        }
        // Built fully before the swap, so callers never see a half-filled index.
        forms = found;
    }

    public Collection<FormInfo> getFormInfoList(FormFilter filter) {
        // A null filter or an empty name list means no restriction; requested names that are not
        // indexed are simply left out.
        if (filter == null || filter.names().isEmpty()) {
            return forms.values();
        }
        return forms.values().stream().filter(form -> filter.names().contains(form.name())).toList();
    }

    public int getFormsCount() {
        return forms.size();
    }

    public FormContent getFormContent(String formName) throws IOException {
        var form = find(formName);
        return new FormContent(Files.readString(sourceFile(form)), Files.readString(configFile(form)));
    }

    public void updateFormContent(String formName, FormContent formContent) throws IOException {
        var form = find(formName);
        // The source is written before the configuration, and neither write updates the index.
        Files.writeString(sourceFile(form), formContent.source());
        Files.writeString(configFile(form), formContent.configuration());
    }

    private FormInfo find(String formName) throws FileNotFoundException {
        var form = forms.get(formName);
        if (form == null) {
            throw new FileNotFoundException("No form '" + formName + "' in " + formsFolder);
        }
        return form;
    }

    private Path sourceFile(FormInfo form) {
        return formsFolder.resolve(form.name() + "." + form.type());
    }

    private Path configFile(FormInfo form) {
        return formsFolder.resolve(form.name() + CONFIG_EXTENSION);
    }
}
