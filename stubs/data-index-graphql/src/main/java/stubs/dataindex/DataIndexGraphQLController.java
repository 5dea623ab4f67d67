/*
 * STAND-IN: the Data Index GraphQL endpoint (/graphql) for Spring Boot hosts, which Kogito 10.1 does
 * not have. It serves the Data Index query names that RbacGraphQLInstrumentation checks, from the host's
 * own process instances and user tasks, as org.kie.kogito.index.model objects.
 */
package stubs.dataindex;

import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import org.kie.kogito.index.model.ProcessInstance;
import org.kie.kogito.index.model.UserTaskInstance;
import org.kie.kogito.process.Processes;
import org.kie.kogito.process.WorkItem;
import org.kie.kogito.usertask.UserTasks;
import org.springframework.graphql.data.method.annotation.QueryMapping;
import org.springframework.stereotype.Controller;

@Controller
public class DataIndexGraphQLController {

    private final Processes processes;
    private final UserTasks userTasks;

    public DataIndexGraphQLController(Processes processes, UserTasks userTasks) {
        this.processes = processes;
        this.userTasks = userTasks;
    }

    /**
     * Unlike the Data Index query, no where, orderBy or pagination arguments are taken, so every
     * instance is returned, with only id, processId and state filled.
     */
    @QueryMapping(name = "ProcessInstances")
    public List<ProcessInstance> processInstances() {
        return instances().map(pi -> {
            ProcessInstance result = new ProcessInstance();
            result.setId(pi.id());
            result.setProcessId(pi.process().id());
            result.setState(pi.status());
            return result;
        }).toList();
    }

    /**
     * This query also takes no filter arguments.
     */
    @QueryMapping(name = "UserTaskInstances")
    public List<UserTaskInstance> userTaskInstances() {
        // the host's user tasks are the external references of the active work items
        return instances().flatMap(pi -> pi.workItems().stream()
                .map(WorkItem::getExternalReferenceId)
                .map(id -> id == null ? Optional.<org.kie.kogito.usertask.UserTaskInstance> empty() : userTasks.instances().findById(id))
                .flatMap(Optional::stream)
                .map(task -> {
                    UserTaskInstance result = new UserTaskInstance();
                    result.setId(task.getId());
                    result.setName(task.getTaskName());
                    result.setState(task.getStatus() == null ? null : task.getStatus().getName());
                    result.setProcessId(pi.process().id());
                    result.setProcessInstanceId(pi.id());
                    result.setActualOwner(task.getActualOwner());
                    result.setPotentialUsers(task.getPotentialUsers());
                    result.setPotentialGroups(task.getPotentialGroups());
                    result.setExcludedUsers(task.getExcludedUsers());
                    return result;
                })).toList();
    }

    @QueryMapping(name = "CountProcessInstances")
    public int countProcessInstances() {
        return processInstances().size();
    }

    @QueryMapping(name = "CountUserTaskInstances")
    public int countUserTaskInstances() {
        return userTaskInstances().size();
    }

    private Stream<org.kie.kogito.process.ProcessInstance<?>> instances() {
        return processes.processIds().stream()
                .flatMap(id -> processes.processById(id).instances().stream())
                .map(pi -> (org.kie.kogito.process.ProcessInstance<?>) pi);
    }
}
