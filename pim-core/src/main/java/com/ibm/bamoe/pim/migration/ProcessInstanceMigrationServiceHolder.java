package com.ibm.bamoe.pim.migration;

import java.util.Optional;

/**
 * Hands the host's executor bean to the marshaller listener, which jbpm creates outside the
 * container.
 */
public final class ProcessInstanceMigrationServiceHolder {

    private static volatile ProcessInstanceMigrationExecutor service;

    private ProcessInstanceMigrationServiceHolder() {
    }

    public static void setService(ProcessInstanceMigrationExecutor executor) {
        service = executor;
    }

    public static Optional<ProcessInstanceMigrationExecutor> getService() {
        return Optional.ofNullable(service);
    }
}
