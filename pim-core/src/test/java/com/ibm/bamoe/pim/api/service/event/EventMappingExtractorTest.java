/*
 * Tests EventMappingExtractor against two small generated BPMN processes. bpmn builds a linear
 * chain from start through the given signal catch events to end, and each catch waits on its own
 * signal. extract compares a fixed source process with a fixed target process. Without node
 * mappings, only shared node ids whose signal name changed yield a mapping. With explicit
 * mappings, the mapped target node is used and parameterised names are marked dynamic.
 */
package com.ibm.bamoe.pim.api.service.event;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.bamoe.pim.api.model.NodeMapping;
import com.ibm.bamoe.pim.api.service.event.EventMappingExtractor.EventMapping;
import com.ibm.bamoe.pim.api.service.resolver.stubs.RemoteProcess;
import com.ibm.bamoe.pim.api.service.resolver.util.ProcessDefinitionParser;

import java.util.List;

import org.junit.jupiter.api.Test;

public class EventMappingExtractorTest {

    /**
     * Process "events": start, one signal catch event per "nodeId=signal name", end.
     */
    public static String bpmn(String... catches) {
        StringBuilder signals = new StringBuilder();
        StringBuilder flow = new StringBuilder("<startEvent id='start'/>");
        String previous = "start";
        for (String event : catches) {
            // "wait2=order-#{id}" gives node id wait2 and signal name order-#{id}; only the first
            // two parts of the split are used.
            String[] idName = event.split("=");
            // Signal ids are s_ plus the node id, so each catch event refers to its own signal.
            signals.append("<signal id='s_%s' name='%s'/>".formatted(idName[0], idName[1]));
            // Positional arguments: %1$s is the previous node and %2$s is this catch, so the flow
            // f_<nodeId> links the chain in argument order.
            flow.append("<sequenceFlow id='f_%2$s' sourceRef='%1$s' targetRef='%2$s'/><intermediateCatchEvent id='%2$s'>"
                    .formatted(previous, idName[0])).append("<signalEventDefinition signalRef='s_%s'/></intermediateCatchEvent>".formatted(idName[0]));
            previous = idName[0];
        }
        // The final flow starts at the last catch, or at start when no catches are given.
        return ("<definitions xmlns='http://www.omg.org/spec/BPMN/20100524/MODEL' xmlns:drools='http://www.jboss.org/drools' id='d' "
                + "targetNamespace='t'>%s<process id='events' drools:packageName='org.acme' isExecutable='true'>%s"
                + "<sequenceFlow id='f_end' sourceRef='%s' targetRef='end'/><endEvent id='end'/></process></definitions>")
                .formatted(signals, flow, previous);
    }

    /**
     * parseProcessDefinition returns an Optional, and orElseThrow fails the test when it is empty.
     */
    static RemoteProcess process(String... catches) throws Exception {
        return new RemoteProcess("events", "x", ProcessDefinitionParser.parseProcessDefinition(bpmn(catches)).orElseThrow(), null);
    }

    static List<EventMapping> extract(List<NodeMapping> mappings) throws Exception {
        // The source waits on approve, order-#{id} and keep at wait1, wait2 and wait3. The target
        // waits on approved, order-#{key} and keep at wait1, wait2b and wait3.
        return EventMappingExtractor.extract(mappings, process("wait1=approve", "wait2=order-#{id}", "wait3=keep"),
                process("wait1=approved", "wait2b=order-#{key}", "wait3=keep"));
    }

    /**
     * Traced: wait1 exists in both processes with a new name and gives one mapping. wait3 keeps
     * "keep" and gives none. wait2 has no target counterpart.
     */
    @Test
    void withoutMappingsSharedNodeIdsYieldOnlyTheRenamedEvents() throws Exception {
        // wait1 is renamed, wait3 keeps its name, wait2 exists in the source only
        assertEquals(List.of(new EventMapping("approve", "approved", "wait1", false)), extract(List.of()));
    }

    @Test
    void explicitMappingsFollowTheMappedNodesAndMarkParameterNamesDynamic() throws Exception {
        // wait2 to wait2b gives the parameterised rename with the flag true, and wait3 to wait3
        // gives nothing because the name is unchanged. wait1 is not mapped and yields nothing, so
        // explicit mappings replace the shared-id matching.
        assertEquals(List.of(new EventMapping("order-#{id}", "order-#{key}", "wait2b", true)),
                extract(List.of(new NodeMapping("wait2", "wait2b"), new NodeMapping("wait3", "wait3"))));
    }
}
