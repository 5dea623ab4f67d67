/*
 * Hooks into jbpm's instance marshalling: after an instance is unmarshalled, its pending migration
 * is applied, and before it is marshalled again, that migration is marked applied. Both hooks do
 * nothing while no executor is set in the holder.
 */
package com.ibm.bamoe.pim.migration;

import org.jbpm.flow.serialization.ProcessInstanceMarshallerListener;
import org.kie.kogito.internal.process.runtime.KogitoProcessRuntime;
import org.kie.kogito.internal.process.runtime.KogitoWorkflowProcessInstance;

/**
 * Found by jbpm through ServiceLoader; reaches the host's executor through the holder.
 */
public class ProcessInstanceMigrationMarshallerListener implements ProcessInstanceMarshallerListener {

    @Override
    public void afterUnmarshallProcess(KogitoProcessRuntime runtime, KogitoWorkflowProcessInstance processInstance) {
        ProcessInstanceMigrationServiceHolder.getService().ifPresent(executor -> executor.applyPendingMigration(processInstance));
    }

    @Override
    public void beforeMarshallProcess(KogitoProcessRuntime runtime, KogitoWorkflowProcessInstance processInstance) {
        ProcessInstanceMigrationServiceHolder.getService().ifPresent(executor -> executor.markAppliedIfMigrated(processInstance));
    }
}
