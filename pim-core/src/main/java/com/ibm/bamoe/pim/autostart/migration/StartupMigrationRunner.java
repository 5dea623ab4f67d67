package com.ibm.bamoe.pim.autostart.migration;

/**
 * Runs the startup migration of every plan spec file; throws when it cannot.
 */
public interface StartupMigrationRunner {

    void run();
}
