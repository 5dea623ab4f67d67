package com.ibm.bamoe.pim.api.service.resolver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.bamoe.pim.api.model.MigrationPlan;
import com.ibm.bamoe.pim.api.model.MigrationPlanType;
import com.ibm.bamoe.pim.api.model.PlanSpec;
import com.ibm.bamoe.pim.api.service.resolver.stubs.InstalledProcess;
import com.ibm.bamoe.pim.api.service.resolver.stubs.RemoteProcess;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.kie.kogito.Model;
import org.kie.kogito.process.Process;
import org.kie.kogito.process.Processes;

class ProcessDefinitionResolverTest {

    static final Process<Model> DEPLOYED = new InstalledProcess("events", "2.0", null);

    final ProcessDefinitionResolver resolver = new ProcessDefinitionResolver(new Processes() {
        @Override
        public Process<? extends Model> processById(String id) {
            return "events".equals(id) ? DEPLOYED : null;
        }

        @Override
        public Collection<String> processIds() {
            return List.of("events");
        }
    }, null);

    static MigrationPlan plan(String sourceVersion, String xml) {
        return new MigrationPlan("plan", MigrationPlanType.INSTALLED, "events", sourceVersion, "events", "2.0", xml, List.of());
    }

    @Test
    void sourceXmlIsParsedIntoARemoteProcessWithTheSpecsCoordinates() throws Exception {
        PlanSpec spec = new PlanSpec();
        spec.setSourceProcessId("events");
        spec.setSourceProcessVersion("1.0");
        spec.setTargetProcessId("events");
        try (InputStream in = getClass().getResourceAsStream("/pim-events-v1.bpmn")) {
            spec.setSourceProcessXml(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }

        ProcessDefinitionResolver.ProcessResolutionContext context = resolver.resolveProcesses(spec);
        Process<? extends Model> source = context.sourceProcess().orElseThrow();
        assertInstanceOf(RemoteProcess.class, source);
        assertEquals("1.0", source.version());
        assertEquals(5, source.findNodes(n -> true).size());
        assertEquals(DEPLOYED, context.targetProcess().orElseThrow());
        assertEquals(List.of(DEPLOYED), resolver.allProcesses());
    }

    @Test
    void savedPlansMatchLocalVersionsExactlyAndFallBackToTheInstalledStub() {
        ProcessDefinitionResolver.ProcessResolutionContext sameVersion = resolver.resolveProcesses(plan("2.0", null));
        assertEquals(DEPLOYED, sameVersion.sourceProcess().orElseThrow());

        Process<? extends Model> stub = resolver.resolveProcesses(plan("1.0", null)).sourceProcess().orElseThrow();
        assertInstanceOf(InstalledProcess.class, stub);
        assertEquals("1.0", stub.version());
        assertTrue(stub.findNodes(n -> true).isEmpty());
    }

    @Test
    void unparsableSourceXmlResolvesToNothing() {
        assertTrue(resolver.resolveProcesses(plan("1.0", "<not-bpmn")).sourceProcess().isEmpty());
    }
}
