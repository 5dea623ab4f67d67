package com.ibm.bamoe.spring.boot.webconsole.controller.forms.model;

import java.util.List;

/**
 * The form names a forms list is restricted to ({@code ?names=a;b}).
 */
public record FormFilter(List<String> names) {
}
