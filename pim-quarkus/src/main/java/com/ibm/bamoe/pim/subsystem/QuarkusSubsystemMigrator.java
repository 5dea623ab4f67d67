/*
 * Makes the base subsystem migrator an application-scoped, transactional bean, wired with the
 * migration preparation and an Instance handle over the BamoeSubsystem beans.
 */
package com.ibm.bamoe.pim.subsystem;

import com.ibm.bamoe.pim.subsystem.context.preparation.MigrationPreparation;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.enterprise.inject.Instance;
import jakarta.inject.Inject;
import jakarta.transaction.Transactional;

@ApplicationScoped
@Transactional
public class QuarkusSubsystemMigrator extends BaseSubsystemMigrator {

    public QuarkusSubsystemMigrator() {
        super();
    }

    /**
     * The Instance is resolved lazily, so injection succeeds even when no BamoeSubsystem bean
     * exists.
     */
    @Inject
    public QuarkusSubsystemMigrator(MigrationPreparation preparation,
                                    Instance<BamoeSubsystem> subsystems) {
        super(preparation, subsystems);
    }

}
