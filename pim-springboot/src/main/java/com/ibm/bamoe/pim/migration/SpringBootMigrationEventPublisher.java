/*
 * Forwards each new-migration event to the subsystem migrator. Spring creates this bean and
 * supplies the migrator through the constructor, and onNewMigration passes the event on unchanged.
 */
package com.ibm.bamoe.pim.migration;

import com.ibm.bamoe.pim.migration.event.MigrationEventPublisher;
import com.ibm.bamoe.pim.migration.event.NewMigrationEvent;
import com.ibm.bamoe.pim.subsystem.SubsystemMigrator;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SpringBootMigrationEventPublisher implements MigrationEventPublisher {

  private final SubsystemMigrator subsystemMigrator;

  @Autowired
  public SpringBootMigrationEventPublisher(SubsystemMigrator subsystemMigrator) {
    this.subsystemMigrator = subsystemMigrator;
  }

  @Override
  public void onNewMigration(NewMigrationEvent event){
    this.subsystemMigrator.migrate(event);
  }
}
