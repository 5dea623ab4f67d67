package com.ibm.bamoe.spring.boot.webconsole.controller.forms.model;

/**
 * One entry of the forms list: the form name and its type, the extension of its source file (e.g. "html").
 */
public record FormInfo(String name, String type) {
}
