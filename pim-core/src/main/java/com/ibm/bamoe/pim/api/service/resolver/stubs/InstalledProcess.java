/*
 * Stands in for a process definition that the runtime has not deployed, so that its stored
 * instances can still be read. The id and version passed to the constructor answer the identity
 * methods, and node lookup finds nothing. Each method that would create, signal or model instances
 * throws an UnsupportedOperationException that names the id and version. The instance store is
 * built on the first call to instances() and reused after that.
 */
package com.ibm.bamoe.pim.api.service.resolver.stubs;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.kie.kogito.Model;
import org.kie.kogito.correlation.CompositeCorrelation;
import org.kie.kogito.correlation.CorrelationService;
import org.kie.kogito.internal.process.runtime.KogitoNode;
import org.kie.kogito.internal.process.workitem.KogitoWorkItemHandler;
import org.kie.kogito.internal.process.workitem.Policy;
import org.kie.kogito.internal.process.workitem.WorkItemTransition;
import org.kie.kogito.process.ProcessInstance;
import org.kie.kogito.process.ProcessInstances;
import org.kie.kogito.process.ProcessInstancesFactory;
import org.kie.kogito.process.Signal;
import org.kie.kogito.process.WorkItem;

/**
 * A process definition that is no longer deployed: only its id and version are known, it has no
 * nodes, and its stored instances are reached through the runtime's {@link ProcessInstancesFactory}
 * so they can be moved to the target process. Nothing else can be done with it.
 */
public class InstalledProcess implements org.kie.kogito.process.Process<Model> {

    private final String id;
    private final String version;
    private final ProcessInstancesFactory processInstancesFactory;
    /**
     * Stays null until instances() first runs, then holds the store the factory built, so every
     * later call returns that same store.
     */
    private ProcessInstances<Model> instances;

    public InstalledProcess(String id, String version, ProcessInstancesFactory processInstancesFactory) {
        this.id = id;
        this.version = version;
        this.processInstancesFactory = processInstancesFactory;
    }

    @Override
    public String id() {
        return id;
    }

    @Override
    public String name() {
        // Without a definition no name is known, so the id serves as the name; a subclass that has
        // a parsed definition overrides this.
        return id;
    }

    @Override
    public String version() {
        return version;
    }

    @Override
    public String type() {
        return "BPMN";
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized ProcessInstances<Model> instances() {
        if (instances == null) {
            instances = (ProcessInstances<Model>) processInstancesFactory.createProcessInstances(this);
        }
        return instances;
    }

    @Override
    public Collection<KogitoNode> findNodes(Predicate<KogitoNode> filter) {
        // There is no definition, so there are no nodes: any filter gives an empty, unmodifiable
        // list, and the filter is never called.
        return List.of();
    }

    @Override
    public ProcessInstance<Model> createInstance(Model workingMemory) {
        throw notDeployed();
    }

    @Override
    public ProcessInstance<Model> createInstance(String businessKey, Model workingMemory) {
        throw notDeployed();
    }

    @Override
    public ProcessInstance<Model> createInstance(String businessKey, CompositeCorrelation correlation, Model workingMemory) {
        throw notDeployed();
    }

    @Override
    public CorrelationService correlations() {
        throw notDeployed();
    }

    @Override
    public <S> void send(Signal<S> sig) {
        throw notDeployed();
    }

    @Override
    public Model createModel() {
        throw notDeployed();
    }

    @Override
    public void activate() {
        // nothing to activate: the definition is not deployed
    }

    @Override
    public void deactivate() {
        // nothing to deactivate: the definition is not deployed
    }

    @Override
    public WorkItemTransition newTransition(WorkItem workItem, String transitionId, Map<String, Object> map, Policy... policy) {
        throw notDeployed();
    }

    @Override
    public KogitoWorkItemHandler getKogitoWorkItemHandler(String name) {
        throw notDeployed();
    }

    private UnsupportedOperationException notDeployed() {
        // The exception is returned, not thrown, so that callers can write throw notDeployed(),
        // which ends a value-returning method as the compiler requires. For id orders and version
        // 1.0 the message reads "Process orders version 1.0 is not deployed".
        return new UnsupportedOperationException("Process " + id + " version " + version + " is not deployed");
    }
}
