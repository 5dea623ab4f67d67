package com.ibm.bamoe.pim.subsystem.context.sql.cte;

import com.ibm.bamoe.pim.subsystem.context.sql.api.MergeSQLStatement;

/**
 * The body of a WITH clause that defines cte_task_definitions (task_id, task_name,
 * task_reference_name): the user tasks of the application.
 */
public class TaskDefinitionCteSQLStatement implements MergeSQLStatement {

    private final String statement;

    public TaskDefinitionCteSQLStatement(String statement) {
        this.statement = statement;
    }

    @Override
    public String getStatement() {
        return statement;
    }
}
