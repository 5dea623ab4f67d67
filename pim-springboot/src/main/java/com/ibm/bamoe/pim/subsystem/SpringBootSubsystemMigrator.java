/*
 * Registers the subsystem migrator as a Spring bean, giving the base migrator the shared migration
 * preparation and every BamoeSubsystem bean in the context.
 */
package com.ibm.bamoe.pim.subsystem;

import com.ibm.bamoe.pim.subsystem.context.preparation.MigrationPreparation;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional
public class SpringBootSubsystemMigrator extends BaseSubsystemMigrator {

    @Autowired
    public SpringBootSubsystemMigrator(MigrationPreparation preparation,
            List<BamoeSubsystem> subsystems) {
        super(preparation, subsystems);
    }

}
