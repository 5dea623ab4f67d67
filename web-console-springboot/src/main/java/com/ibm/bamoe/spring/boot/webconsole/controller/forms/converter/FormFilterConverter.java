/*
 * Turns a request string into a FormFilter holding the names found between semicolons, as a Spring
 * Converter component.
 */
package com.ibm.bamoe.spring.boot.webconsole.controller.forms.converter;

import com.ibm.bamoe.spring.boot.webconsole.controller.forms.model.FormFilter;

import java.util.Collections;
import java.util.StringTokenizer;
import java.util.stream.Collectors;

import org.springframework.core.convert.converter.Converter;
import org.springframework.stereotype.Component;

@Component
public class FormFilterConverter implements Converter<String, FormFilter> {

    @Override
    public FormFilter convert(String source) {
        // StringTokenizer skips empty tokens, so "a;;b" gives [a, b] and an empty source gives an
        // empty list.
        var tokenizer = new StringTokenizer(source, ";");
        var names = Collections.list(tokenizer).stream().map(Object::toString).collect(Collectors.toList());
        return new FormFilter(names);
    }
}
