/*
 * Connects Spring injection to static access: once field injection is done, the post-construct
 * hook gives the executor to a static holder, so the holder gets it only after that hook has run.
 */
package com.ibm.bamoe.pim.migration;

import jakarta.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SpringBootProcessInstanceMigrationBootstrap {

  @Autowired
  private ProcessInstanceMigrationExecutor pimService;

  // Makes the injected executor available through the static holder
  @PostConstruct
  public void init() {
    ProcessInstanceMigrationServiceHolder.setService(pimService);
  }
}
