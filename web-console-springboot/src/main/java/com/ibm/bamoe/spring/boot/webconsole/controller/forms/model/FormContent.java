package com.ibm.bamoe.spring.boot.webconsole.controller.forms.model;

/**
 * What a form holds: the text of its source file and the text of its configuration file.
 */
public record FormContent(String source, String configuration) {
}
