/*
 * Holds a fixed set of GraphQL operation names, each tagged as a read (QUERY) or a change
 * (MUTATION). Each constant keeps its name and type in final fields set once by the constructor,
 * so nothing here changes after class loading. Incoming names are turned into constants by
 * fromOperationName, which callers must expect to return null for names outside this set.
 */
package com.ibm.bamoe.rbac.permissions.model;

/**
 * Enum representing BAMOE GraphQL operations that require RBAC authorization.
 * Each operation has an associated type (QUERY or MUTATION).
 */
public enum GraphQLOperation {
    /**
     * These display strings are what fromOperationName matches against, case-insensitively, so two
     * names that differ only in letter case would make the later constant unreachable.
     */
    PROCESS_INSTANCES("ProcessInstances", OperationType.QUERY),
    COUNT_PROCESS_INSTANCES("CountProcessInstances", OperationType.QUERY),
    PROCESS_INSTANCE_ABORT("ProcessInstanceAbort", OperationType.MUTATION),
    PROCESS_INSTANCE_RETRY("ProcessInstanceRetry", OperationType.MUTATION),
    PROCESS_INSTANCE_SKIP("ProcessInstanceSkip", OperationType.MUTATION),
    PROCESS_INSTANCE_UPDATE_VARIABLES("ProcessInstanceUpdateVariables", OperationType.MUTATION),
    PROCESS_INSTANCE_RESCHEDULE_SLA_TIMER("ProcessInstanceRescheduleSlaTimer", OperationType.MUTATION),
    NODE_INSTANCE_TRIGGER("NodeInstanceTrigger", OperationType.MUTATION),
    NODE_INSTANCE_CANCEL("NodeInstanceCancel", OperationType.MUTATION),
    NODE_INSTANCE_RETRIGGER("NodeInstanceRetrigger", OperationType.MUTATION),
    NODE_INSTANCE_RESCHEDULE_SLA_TIMER("NodeInstanceRescheduleSlaTimer", OperationType.MUTATION),
    PROCESS_DEFINITIONS("ProcessDefinitions", OperationType.QUERY),
    COUNT_PROCESS_DEFINITIONS("CountProcessDefinitions", OperationType.QUERY),
    JOBS("Jobs", OperationType.QUERY),
    COUNT_JOBS("CountJobs", OperationType.QUERY),
    JOB_CANCEL("JobCancel", OperationType.MUTATION),
    JOB_RESCHEDULE("JobReschedule", OperationType.MUTATION),
    USER_TASK_INSTANCES("UserTaskInstances", OperationType.QUERY),
    COUNT_USER_TASK_INSTANCES("CountUserTaskInstances", OperationType.QUERY),
    USER_TASK_INSTANCE_UPDATE("UserTaskInstanceUpdate", OperationType.MUTATION),
    USER_TASK_INSTANCE_COMMENT_CREATE("UserTaskInstanceCommentCreate", OperationType.MUTATION),
    USER_TASK_INSTANCE_COMMENT_UPDATE("UserTaskInstanceCommentUpdate", OperationType.MUTATION),
    USER_TASK_INSTANCE_COMMENT_DELETE("UserTaskInstanceCommentDelete", OperationType.MUTATION),
    USER_TASK_INSTANCE_ATTACHMENT_CREATE("UserTaskInstanceAttachmentCreate", OperationType.MUTATION),
    USER_TASK_INSTANCE_ATTACHMENT_UPDATE("UserTaskInstanceAttachmentUpdate", OperationType.MUTATION),
    USER_TASK_INSTANCE_ATTACHMENT_DELETE("UserTaskInstanceAttachmentDelete", OperationType.MUTATION);

    /**
     * Must not be null, because fromOperationName calls equalsIgnoreCase on it for every lookup.
     */
    private final String operationName;
    private final OperationType type;

    public enum OperationType {
        QUERY,
        MUTATION
    }

    GraphQLOperation(String operationName, OperationType type) {
        this.operationName = operationName;
        this.type = type;
    }

    public String getOperationName() {
        return operationName;
    }

    public OperationType getType() {
        return type;
    }

    /**
     * Finds the GraphQLOperation matching the given operation name, ignoring case.
     *
     * @param name the operation name to search for
     * @return the matching GraphQLOperation, or null if not found
     */
    public static GraphQLOperation fromOperationName(String name) {
        // Linear scan over all 26 constants in declaration order, returning the first match; for
        // example "processinstanceabort" returns PROCESS_INSTANCE_ABORT.
        for (GraphQLOperation op : values()) {
            // A null name raises no exception, since equalsIgnoreCase(null) is false, so it falls
            // through to the null return.
            if (op.operationName.equalsIgnoreCase(name)) {
                return op;
            }
        }
        // Reached for unknown, empty or null names; callers must check for null before calling
        // getType or getOperationName.
        return null;
    }
}
