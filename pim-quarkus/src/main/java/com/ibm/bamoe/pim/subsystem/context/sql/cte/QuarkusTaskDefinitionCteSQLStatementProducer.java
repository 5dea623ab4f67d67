package com.ibm.bamoe.pim.subsystem.context.sql.cte;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.enterprise.inject.Instance;
import jakarta.enterprise.inject.Produces;

import java.util.Optional;

import org.kie.kogito.usertask.UserTasks;

public class QuarkusTaskDefinitionCteSQLStatementProducer {

    /**
     * The statement is built even when the application has no UserTasks bean (then it defines no
     * task).
     */
    @ApplicationScoped
    @Produces
    public TaskDefinitionCteSQLStatement taskDefinitionCteSQLStatement(Instance<UserTasks> userTasks) {
        return TaskDefinitionCteSQLStatementProducer.buildTaskDefinitionCteSQLStatement(
                userTasks.isResolvable() ? Optional.of(userTasks.get()) : Optional.empty());
    }
}
