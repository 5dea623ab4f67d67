/*
 * Registers the user-tasks migration SQL queries as a bean, built by a static factory from the
 * database type and task-definition CTE beans.
 */
package com.ibm.bamoe.pim.subsystem.userTasks.sql;

import com.ibm.bamoe.pim.subsystem.context.database.DataBaseType;
import com.ibm.bamoe.pim.subsystem.context.sql.cte.TaskDefinitionCteSQLStatement;
import com.ibm.bamoe.pim.subsystem.usertasks.sql.UserTasksMigrationSQLQueries;
import com.ibm.bamoe.pim.subsystem.usertasks.sql.UserTasksSubsystemSQLProducer;

import org.jbpm.usertask.jpa.springboot.SpringBootJPAUserTaskInstances;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnClass(SpringBootJPAUserTaskInstances.class)
public class SpringBootUserTasksSubsystemMigrationSQLQueriesProducer {

  @Bean
  public UserTasksMigrationSQLQueries userTasksMigrationSQLQueries(DataBaseType dataBaseType,
      TaskDefinitionCteSQLStatement cteTaskDefinition) {
    return UserTasksSubsystemSQLProducer.fromDatabaseType(dataBaseType, cteTaskDefinition);
  }
}
