package com.ibm.bamoe.pim.api.service.event;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.bamoe.pim.api.model.NodeMapping;
import com.ibm.bamoe.pim.api.service.resolver.stubs.RemoteProcess;
import com.ibm.bamoe.pim.api.service.resolver.util.ProcessDefinitionParser;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

class EventMappingExtractorTest {

    static RemoteProcess process(String resource) throws Exception {
        try (InputStream in = EventMappingExtractorTest.class.getResourceAsStream("/" + resource)) {
            String xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return new RemoteProcess("events", "x", ProcessDefinitionParser.parseProcessDefinition(xml).orElseThrow(), null);
        }
    }

    @Test
    void withoutMappingsSharedNodeIdsYieldOnlyTheRenamedEvents() throws Exception {
        // wait1 is renamed, wait3 keeps its name, wait2 exists in the source only
        assertEquals(List.of(new EventMappingExtractor.EventMapping("approve", "approved", "wait1", false)),
                EventMappingExtractor.extract(List.of(), process("pim-events-v1.bpmn"), process("pim-events-v2.bpmn")));
    }

    @Test
    void explicitMappingsFollowTheMappedNodesAndMarkParameterNamesDynamic() throws Exception {
        assertEquals(List.of(new EventMappingExtractor.EventMapping("order-#{id}", "order-#{key}", "wait2b", true)),
                EventMappingExtractor.extract(List.of(new NodeMapping("wait2", "wait2b"), new NodeMapping("wait3", "wait3")),
                        process("pim-events-v1.bpmn"), process("pim-events-v2.bpmn")));
    }
}
