/*
 * Reads the Quarkus log file and checks that the started application listed the bamoe-addons-ums
 * and bamoe-quarkus-devui features.
 */
package org.acme;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import io.quarkus.test.junit.QuarkusTest;

import static org.assertj.core.api.Assertions.assertThat;

@QuarkusTest
class InstalledFeaturesTest {

    @Test
    void applicationStartsWithTheAddOnFeatures() throws Exception {
        // The reduce keeps the last matching line, so a log holding several starts is judged by
        // the newest one. orElseThrow fails the test when no line matches.
        String features = Files.readAllLines(Path.of("target/quarkus.log")).stream()
                .filter(line -> line.contains("Installed features:"))
                .reduce((first, last) -> last)
                .orElseThrow();
        assertThat(features).contains("bamoe-addons-ums", "bamoe-quarkus-devui");
    }
}
