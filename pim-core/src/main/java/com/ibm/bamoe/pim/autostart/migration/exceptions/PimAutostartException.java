/*
 * Unchecked exception with a message and optional cause, so callers need not declare it.
 */
package com.ibm.bamoe.pim.autostart.migration.exceptions;

public class PimAutostartException extends RuntimeException {

    public PimAutostartException(String message) {
        super(message);
    }

    public PimAutostartException(String message, Throwable cause) {
        super(message, cause);
    }
}
