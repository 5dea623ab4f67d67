package com.ibm.bamoe.pim.subsystem;

/**
 * A subsystem could not move its data for a migration.
 */
public class BamoeSubsystemMigrationException extends RuntimeException {

    public BamoeSubsystemMigrationException(String message, Throwable cause) {
        super(message, cause);
    }
}
