/*
 * Exposes the user-tasks subsystem as a transactional Spring component, handing it the data
 * source, the dialect's queries and the application's UserTasks bean if there is one.
 */
package com.ibm.bamoe.pim.subsystem.userTasks;

import com.ibm.bamoe.pim.subsystem.usertasks.UserTasksSubsystem;
import com.ibm.bamoe.pim.subsystem.usertasks.sql.UserTasksMigrationSQLQueries;

import java.util.Optional;

import javax.sql.DataSource;

import org.jbpm.usertask.jpa.springboot.SpringBootJPAUserTaskInstances;
import org.kie.kogito.usertask.UserTasks;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Active only where the application stores its user tasks with the JPA user-task storage.
 */
@Component
@Transactional
@ConditionalOnClass(SpringBootJPAUserTaskInstances.class)
public class SpringBootUserTasksSubsystem extends UserTasksSubsystem {

    @Autowired
    public SpringBootUserTasksSubsystem(DataSource dataSource, Optional<UserTasks> userTasks, UserTasksMigrationSQLQueries queries) {
        // Spring injects an empty Optional when no UserTasks bean exists, so the superclass
        // receives null instead of the bean failing to start.
        super(dataSource, userTasks.orElse(null), queries);
    }
}
