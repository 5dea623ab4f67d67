/*
 * Provides a REST API under /forms that lists, counts, reads and updates forms, active only under
 * the dev or development Spring profiles. Each handler passes its request straight to the injected
 * FormsStorage and wraps the result in a 200 response. The controller keeps no state of its own
 * apart from that storage reference. Only the list endpoint calls refresh before reading, so the
 * other endpoints read storage as earlier calls left it.
 */
package com.ibm.bamoe.spring.boot.webconsole.controller.forms;

import com.ibm.bamoe.spring.boot.webconsole.controller.forms.model.FormContent;
import com.ibm.bamoe.spring.boot.webconsole.controller.forms.model.FormFilter;

import java.io.FileNotFoundException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import static org.springframework.http.MediaType.APPLICATION_JSON_VALUE;
import static org.springframework.http.MediaType.TEXT_PLAIN_VALUE;

/**
 * Every endpoint catches its own exceptions and answers 500 with a plain-text message, so error
 * details appear only in the log, never in the response.
 */
@RestController
@RequestMapping("/forms")
@Profile({"dev", "development"})
public class FormsService {

    // The single storage instance is shared by all four handlers. It is set once in the
    // constructor and never reassigned.
    private final FormsStorage storage;
    private static final Logger LOGGER = LoggerFactory.getLogger(FormsService.class);

    // Spring supplies the FormsStorage bean here through constructor injection.
    @Autowired
    public FormsService(FormsStorage storage) {
        this.storage = storage;
    }

    @GetMapping(value = "/list", produces = APPLICATION_JSON_VALUE)
    public ResponseEntity<?> getFormsList(@RequestParam(name = "names", required = false) FormFilter filter) {
        try {
            // Storage is refreshed on every list request, before the filter is applied.
            storage.refresh();
            return ResponseEntity.ok(storage.getFormInfoList(filter));
        } catch (Exception e) {
            // A list failure is logged at warn level, while count and update failures use error
            // level.
            LOGGER.warn("Error while getting forms list: ", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body("Unexpected error while getting forms list. "
                    + "Please see the logs for more details.");
        }
    }

    @GetMapping(value = "/count", produces = TEXT_PLAIN_VALUE)
    public ResponseEntity<?> formsCount() {
        try {
            // Unlike /list, no refresh runs before counting. The count is returned as plain text,
            // e.g. "3".
            return ResponseEntity.ok(String.valueOf(storage.getFormsCount()));
        } catch (Exception e) {
            LOGGER.error("Error while getting forms count: ", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body("Unexpected error while getting forms count. "
                    + "Please see the logs for more details.");
        }
    }

    // Spring prefers literal paths over path variables, so GET /forms/list and /forms/count reach
    // their own handlers rather than this one.
    @GetMapping(value = "/{formName}", produces = APPLICATION_JSON_VALUE)
    public ResponseEntity<?> getFormContent(@PathVariable("formName") String formName) {
        try {
            // The FileNotFoundException handler must come before the general Exception handler,
            // because Java rejects a catch clause for a subtype placed after its supertype.
            return ResponseEntity.ok(storage.getFormContent(formName));
        } catch (FileNotFoundException fe) {
            // A missing form file gets its own message but still a 500 status, not 404.
            LOGGER.warn("Form file for '{}' not found", formName.replace('\n', '_').replace('\r', '_'), fe);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body("A form file for the specified form name not found. Please "
                    + "see the logs for more details. ");
        } catch (Exception e) {
            // Line breaks in the caller-supplied name become underscores, so one request always
            // logs as one line.
            LOGGER.warn("Couldn't find form '{}'", formName.replace('\n', '_').replace('\r', '_'), e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body("Unexpected error while getting form content. Please see the" +
                    " logs " +
                    "for more details.");
        }
    }

    // This POST uses the same path as the GET. A request whose content type is not JSON is
    // rejected by Spring before this method runs.
    @PostMapping(value = "/{formName}", consumes = APPLICATION_JSON_VALUE, produces = APPLICATION_JSON_VALUE)
    public ResponseEntity<?> updateFormContent(@PathVariable("formName") String formName, @RequestBody FormContent formContent) {
        try {
            storage.updateFormContent(formName, formContent);
            // Success returns 200 with an empty body.
            return ResponseEntity.ok().build();
        } catch (Exception e) {
            // Unlike the read handler, this log line does not include the form name.
            LOGGER.error("Unexpected error while updating the form content.", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body("Unexpected error while updating the form content. " +
                    "Please see " +
                    "the logs for more details.");
        }
    }

}
