/*
 * Unchecked exception with only the default constructor, so it carries no message or cause.
 */
package com.ibm.bamoe.pim.api.service.exceptions;

public class ProcessInstanceMigrationPlanInUseException extends RuntimeException {

}
