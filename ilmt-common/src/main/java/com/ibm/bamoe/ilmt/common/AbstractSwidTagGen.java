package com.ibm.bamoe.ilmt.common;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import com.ibm.bamoe.addons.ums.config.UMSConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes the ISO/IEC 19770-2 software identification (SWID) tag of one edition, so that a
 * license-metering scanner finds what is installed.
 */
public abstract class AbstractSwidTagGen {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractSwidTagGen.class);

    /**
     * Relative to the working directory: the default directory the UMS add-on writes its metering
     * files to.
     */
    public static final String SWID_DIRECTORY = "iso-swid";

    private static final String SWID_NAMESPACE = "http://standards.iso.org/iso/19770/-2/2015/schema.xsd";
    private static final String CREATOR_NAME = "IBM";
    private static final String CREATOR_REGID = "ibm.com";

    private final String name;
    private final String tagId;

    protected AbstractSwidTagGen(String name, String tagId) {
        this.name = name;
        this.tagId = tagId;
    }

    /**
     * Writes (or rewrites) this edition's tag file, one file per tag id; the directory is created
     * when missing. A failure is logged and does not stop the application.
     */
    public void createSwidFile() {
        Path file = Paths.get(SWID_DIRECTORY, CREATOR_REGID + "_" + tagId + ".swidtag");
        try {
            Files.createDirectories(file.getParent());
            try (Writer out = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                XMLStreamWriter xml = XMLOutputFactory.newFactory().createXMLStreamWriter(out);
                xml.writeStartDocument("UTF-8", "1.0");
                xml.writeStartElement("SoftwareIdentity");
                xml.writeDefaultNamespace(SWID_NAMESPACE);
                xml.writeAttribute("name", name);
                xml.writeAttribute("tagId", tagId);
                xml.writeAttribute("version", UMSConfig.BAMOE_PRODUCT_VERSION);
                xml.writeEmptyElement("Entity");
                xml.writeAttribute("name", CREATOR_NAME);
                xml.writeAttribute("regid", CREATOR_REGID);
                xml.writeAttribute("role", "tagCreator softwareCreator");
                xml.writeEndDocument();
                xml.close();
            }
            LOGGER.info("SWID tag of {} {} written to {}", name, UMSConfig.BAMOE_PRODUCT_VERSION, file.toAbsolutePath());
        } catch (IOException | XMLStreamException e) {
            LOGGER.error("Unable to write the SWID tag file {}", file.toAbsolutePath(), e);
        }
    }
}
