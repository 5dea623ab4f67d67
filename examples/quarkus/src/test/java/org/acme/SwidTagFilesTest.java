/*
 * Checks that starting the application wrote one SWID tag file per edition under iso-swid. Each
 * file must have been written during this JVM's life and carry the edition's name, tag id and the
 * project.version system property. Calling createSwidFile on both generators again must still
 * leave exactly two .swidtag files.
 */
package org.acme;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import com.ibm.bamoe.addons.ums.config.UMSConfig;
import com.ibm.bamoe.ilmt.common.AbstractDMOESwidTagGen;
import com.ibm.bamoe.ilmt.quarkus.dmoe.DMOESwidTagGen;
import com.ibm.bamoe.ilmt.quarkus.pamoe.PAMOESwidTagGen;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import io.quarkus.test.junit.QuarkusTest;

import jakarta.inject.Inject;

import static org.assertj.core.api.Assertions.assertThat;

@QuarkusTest
class SwidTagFilesTest {

    @Inject
    DMOESwidTagGen dmoe;

    @Inject
    PAMOESwidTagGen pamoe;

    @Test
    void startWritesOneTagFilePerEdition() throws Exception {
        assertTag(UMSConfig.DEFAULT_COMPONENT_NAME, UMSConfig.PAMOE_COMPONENT_ID);
        assertTag(AbstractDMOESwidTagGen.DMOE_COMPONENT_NAME, AbstractDMOESwidTagGen.DMOE_COMPONENT_ID);

        dmoe.createSwidFile();
        pamoe.createSwidFile();
        try (Stream<Path> files = Files.list(Path.of("iso-swid"))) {
            // Exactly two files must remain, so a repeated write must not add a third file for
            // either edition.
            assertThat(files.filter(file -> file.toString().endsWith(".swidtag"))).hasSize(2);
        }
    }

    private static void assertTag(String name, String tagId) throws Exception {
        // Files are named "ibm.com_" plus the tag id plus ".swidtag".
        File file = Path.of("iso-swid", "ibm.com_" + tagId + ".swidtag").toFile();
        // A timestamp not earlier than JVM start shows the file was written by this run, not left
        // from a previous one.
        assertThat(file.lastModified()).isGreaterThanOrEqualTo(ManagementFactory.getRuntimeMXBean().getStartTime());
        Element tag = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
        assertThat(tag.getAttribute("name")).isEqualTo(name);
        assertThat(tag.getAttribute("tagId")).isEqualTo(tagId);
        // getAttribute gives "" for a missing attribute and getProperty gives null for an unset
        // property, so the test fails if project.version is not passed to the JVM.
        assertThat(tag.getAttribute("version")).isEqualTo(System.getProperty("project.version"));
    }
}
