/*
 * Turns a BPMN XML string into jbpm process definitions and keeps only the first process found,
 * using the core BPMN, extension and diagram semantic modules.
 */
package com.ibm.bamoe.pim.api.service.resolver.util;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;
import java.util.Optional;

import org.jbpm.bpmn2.xml.BPMNDISemanticModule;
import org.jbpm.bpmn2.xml.BPMNExtensionsSemanticModule;
import org.jbpm.bpmn2.xml.BPMNSemanticModule;
import org.jbpm.compiler.xml.XmlProcessReader;
import org.jbpm.compiler.xml.core.SemanticModules;
import org.kie.api.definition.process.Process;
import org.xml.sax.SAXException;

/**
 * Reads a BPMN definition with jbpm's BPMN reader.
 */
public final class ProcessDefinitionParser {

    private ProcessDefinitionParser() {
    }

    /**
     * @return the first process of the XML, empty when it holds none
     */
    public static Optional<Process> parseProcessDefinition(String bpmnXml) throws SAXException, IOException {
        // Each call builds a fresh module set, so the reader can handle standard BPMN elements,
        // jbpm extension elements and diagram-interchange elements.
        SemanticModules modules = new SemanticModules();
        modules.addSemanticModule(new BPMNSemanticModule());
        modules.addSemanticModule(new BPMNExtensionsSemanticModule());
        modules.addSemanticModule(new BPMNDISemanticModule());
        List<Process> processes = new XmlProcessReader(modules, ProcessDefinitionParser.class.getClassLoader())
                .read(new StringReader(bpmnXml));
        // A null list from the reader and an empty list both give an empty Optional; when there
        // are several processes, those after the first are dropped.
        return processes == null ? Optional.empty() : processes.stream().findFirst();
    }
}
