/*
 * Builds the task-definition CTE statement bean. The user task registry is injected as an
 * Optional, so this bean is still created when no UserTasks bean exists.
 */
package com.ibm.bamoe.pim.subsystem.context.sql.cte;

import java.util.Optional;

import org.kie.kogito.usertask.UserTasks;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SpringTaskDefinitionCteSQLStatementProducer {

  @Bean
  public TaskDefinitionCteSQLStatement taskDefinitionCteSQLStatement(Optional<UserTasks> userTasks) {
    return TaskDefinitionCteSQLStatementProducer.buildTaskDefinitionCteSQLStatement(userTasks);
  }
}
