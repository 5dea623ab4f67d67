package org.acme;

import com.ibm.bamoe.addons.ums.UMSMetricsService;
import com.ibm.bamoe.addons.ums.config.UMSConfig;
import com.ibm.bamoe.addons.ums.export.file.UMSDataFileManager;
import com.ibm.bamoe.addons.ums.model.UMSMetric;

import java.nio.file.Path;
import java.time.Duration;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpStatus;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

/**
 * UMS usage metering (addons-ums-springboot) in the host: process instances run, the scheduled export writes
 * the nodes they left to the data file.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = "bamoe.ums.export.interval=500ms")
class UmsNodeCountTest {

    @TempDir
    static Path swid;

    @DynamicPropertySource
    static void swidDirectory(DynamicPropertyRegistry registry) {
        registry.add("bamoe.ums.swid.directory", swid::toString);
    }

    @Autowired
    TestRestTemplate rest;

    @Autowired
    UMSConfig config;

    @Autowired
    UMSMetricsService metricsService;

    @Test
    void exportsTheNodesLeftByProcessInstances() throws Exception {
        for (int i = 0; i < 4; i++) {
            assertThat(rest.postForEntity("/hello", Map.of("name", "ums" + i), Map.class).getStatusCode())
                    .isEqualTo(HttpStatus.CREATED);
        }
        UMSDataFileManager dataFile = new UMSDataFileManager(config);

        // hello leaves three nodes per instance: start, script task, end; an export may be in
        // progress, so wait until the data file holds all of them
        await().atMost(Duration.ofSeconds(30)).ignoreExceptions().untilAsserted(() -> assertThat(dataFile.dataFileExists()
                && !metricsService.hasPendingMetrics() ? dataFile.readDataFile().stream()
                        .flatMap(entry -> entry.getInstances().stream())
                        .flatMap(instance -> instance.getMetrics().stream())
                        .mapToLong(UMSMetric::getNodeExecutionCount)
                        .sum() : -1).isEqualTo(12));
        assertThat(config.getMetaFilePath()).exists();
    }
}
