/*
 * Checks that the converter splits a names parameter on semicolons.
 */
package com.ibm.bamoe.spring.boot.webconsole.controller.forms.converter;

import java.util.List;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import static org.junit.jupiter.api.Assertions.assertEquals;

class FormFilterConverterTest {

    @ParameterizedTest
    @CsvSource({ "a;b, a|b", "a;;b;, a|b", "a, a" })
    void splitsNamesOnSemicolons(String source, String names) {
        // The expected list is written with "|" separators, and "a;;b;" shows that empty segments
        // are dropped.
        assertEquals(List.of(names.split("\\|")), new FormFilterConverter().convert(source).names());
    }
}
