/*
 * Adds a definition parsed from BPMN XML to the not-deployed stub, so the name and nodes come from
 * that definition while instance access and the throwing methods stay those of the parent.
 */
package com.ibm.bamoe.pim.api.service.resolver.stubs;

import java.util.Collection;
import java.util.function.Predicate;

import org.jbpm.workflow.core.impl.WorkflowProcessImpl;
import org.kie.kogito.internal.process.runtime.KogitoNode;
import org.kie.kogito.process.ProcessInstancesFactory;

/**
 * A process definition that is not deployed but was handed in as BPMN XML: its nodes come from the
 * parsed definition.
 */
public class RemoteProcess extends InstalledProcess {

    private final org.kie.api.definition.process.Process definition;

    public RemoteProcess(String id, String version, org.kie.api.definition.process.Process definition,
            ProcessInstancesFactory processInstancesFactory) {
        super(id, version, processInstancesFactory);
        this.definition = definition;
    }

    @Override
    public String name() {
        return definition.getName();
    }

    @Override
    public Collection<KogitoNode> findNodes(Predicate<KogitoNode> filter) {
        // The definition is cast to WorkflowProcessImpl, and nodes inside nested containers are
        // included; each node is cast to KogitoNode before the filter sees it.
        return ((WorkflowProcessImpl) definition).getNodesRecursively().stream()
                .map(KogitoNode.class::cast)
                .filter(filter)
                .toList();
    }
}
