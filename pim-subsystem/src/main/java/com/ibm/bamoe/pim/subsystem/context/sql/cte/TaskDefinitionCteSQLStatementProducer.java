/*
 * Turns each user task definition into a row of three literals and joins the rows into the VALUES
 * list of the CTE template. When there is no UserTasks, or it lists no task, it falls back to a
 * row-less CTE with the same columns.
 */
package com.ibm.bamoe.pim.subsystem.context.sql.cte;

import java.util.Optional;
import java.util.stream.Collectors;

import org.kie.kogito.usertask.UserTask;
import org.kie.kogito.usertask.UserTasks;

/**
 * Builds cte_task_definitions from the application's user task definitions. The CTE stands before
 * the statements' own placeholders, so its values are literals (quotes doubled); they come from the
 * deployed definitions, never from a request.
 */
public final class TaskDefinitionCteSQLStatementProducer {

    static final String CTE_TEMPLATE = "cte_task_definitions (task_id, task_name, task_reference_name) AS "
            + "(SELECT task_id, task_name, task_reference_name FROM (VALUES %s) AS v (task_id, task_name, task_reference_name))";

    /**
     * WHERE 1 = 0 yields no rows while the casts keep the three column types, so joins on the CTE
     * simply match nothing.
     */
    static final String EMPTY_CTE = "cte_task_definitions (task_id, task_name, task_reference_name) AS "
            + "(SELECT CAST(NULL AS VARCHAR(255)), CAST(NULL AS VARCHAR(255)), CAST(NULL AS VARCHAR(255)) WHERE 1 = 0)";

    private TaskDefinitionCteSQLStatementProducer() {
    }

    public static TaskDefinitionCteSQLStatement buildTaskDefinitionCteSQLStatement(Optional<UserTasks> userTasks) {
        String rows = userTasks.map(tasks -> tasks.userTaskIds().stream()
                .map(tasks::userTaskById)
                .map(TaskDefinitionCteSQLStatementProducer::row)
                .collect(Collectors.joining(", ")))
                .orElse("");
        // VALUES needs at least one row, hence the separate empty form.
        return new TaskDefinitionCteSQLStatement(rows.isEmpty() ? EMPTY_CTE : CTE_TEMPLATE.formatted(rows));
    }

    private static String row(UserTask userTask) {
        return "(" + literal(userTask.id()) + ", " + literal(userTask.getTaskName()) + ", "
                + literal(userTask.getReferenceName()) + ")";
    }

    private static String literal(String value) {
        // A null becomes a typed NULL; otherwise quotes are doubled, so it's becomes 'it''s'.
        return value == null ? "CAST(NULL AS VARCHAR(255))" : "'" + value.replace("'", "''") + "'";
    }
}
