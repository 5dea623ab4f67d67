/*
 * Tests ProcessDefinitionResolver with one deployed stub process, "events" at 2.0. processes wraps
 * given Process objects in a Processes lookup, and other test classes import it. The tests show
 * three results. Source XML in a spec is parsed into a RemoteProcess at the spec's source version,
 * while the target resolves to the deployed process. Saved plans resolve their source to the
 * deployed process only on an exact version match and otherwise to an InstalledProcess stub at the
 * plan's version. Unparseable XML yields no source.
 */
package com.ibm.bamoe.pim.api.service.resolver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.ibm.bamoe.pim.api.model.MigrationPlan;
import com.ibm.bamoe.pim.api.model.MigrationPlanType;
import com.ibm.bamoe.pim.api.model.PlanSpec;
import com.ibm.bamoe.pim.api.service.event.EventMappingExtractorTest;
import com.ibm.bamoe.pim.api.service.resolver.stubs.InstalledProcess;
import com.ibm.bamoe.pim.api.service.resolver.stubs.RemoteProcess;

import java.util.Collection;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.kie.kogito.Model;
import org.kie.kogito.process.Process;
import org.kie.kogito.process.Processes;

public class ProcessDefinitionResolverTest {

    static final Process<Model> DEPLOYED = new InstalledProcess("events", "2.0", null);

    /**
     * The given processes, by id.
     */
    public static Processes processes(Process<?>... deployed) {
        // processById returns the first process with that id, or null when none matches.
        return new Processes() {
            @Override
            @SuppressWarnings("unchecked")
            public Process<? extends Model> processById(String id) {
                return (Process<? extends Model>) List.of(deployed).stream().filter(p -> p.id().equals(id)).findFirst().orElse(null);
            }

            @Override
            public Collection<String> processIds() {
                return List.of(deployed).stream().map(Process::id).toList();
            }
        };
    }

    static final ProcessDefinitionResolver RESOLVER = new ProcessDefinitionResolver(processes(DEPLOYED), null);

    static Process<? extends Model> source(String version, String xml) {
        return RESOLVER.resolveProcesses(new MigrationPlan("p", MigrationPlanType.INSTALLED, "events", version, "events", "2.0", xml, List.of()))
                .sourceProcess().orElse(null);
    }

    @Test
    void sourceXmlIsParsedIntoARemoteProcessWithTheSpecsCoordinates() {
        PlanSpec spec = new PlanSpec();
        spec.setSourceProcessId("events");
        spec.setSourceProcessVersion("1.0");
        spec.setTargetProcessId("events");
        // This XML has start, one catch event and end, which is why the parsed source has 3 nodes.
        spec.setSourceProcessXml(EventMappingExtractorTest.bpmn("wait=go"));

        ProcessDefinitionResolver.ProcessResolutionContext context = RESOLVER.resolveProcesses(spec);
        Process<? extends Model> source = context.sourceProcess().orElseThrow();
        assertInstanceOf(RemoteProcess.class, source);
        // The version comes from the spec's sourceProcessVersion, not from the XML.
        assertEquals("1.0", source.version());
        assertEquals(3, source.findNodes(n -> true).size());
        assertEquals(DEPLOYED, context.targetProcess().orElseThrow());
        // allProcesses lists only the deployed processes; the parsed source is not added to it.
        assertEquals(List.of(DEPLOYED), RESOLVER.allProcesses());
    }

    @Test
    void savedPlansMatchLocalVersionsExactlyFallBackToTheInstalledStubAndRejectBadXml() {
        // 2.0 equals the deployed version, so the deployed instance itself is returned.
        assertEquals(DEPLOYED, source("2.0", null));
        // 1.0 differs from the deployed 2.0, so a stub carrying 1.0 is returned instead.
        Process<? extends Model> stub = source("1.0", null);
        assertInstanceOf(InstalledProcess.class, stub);
        assertEquals("1.0", stub.version());
        // The XML cannot be parsed, so the source Optional is empty.
        assertEquals(null, source("1.0", "<not-bpmn"));
        // Even when the deployed process has no version, the stub's version comes from the plan.
        ProcessDefinitionResolver unversioned = new ProcessDefinitionResolver(processes(new InstalledProcess("events", null, null)), null);
        assertEquals("1.0", unversioned.resolveProcesses(new MigrationPlan("p", MigrationPlanType.INSTALLED, "events", "1.0", "events", "2.0",
                null, List.of())).sourceProcess().orElseThrow().version());
    }
}
