/*
 * Runs UMSHttpExporter against an in-process HttpServer on a free loopback port. The handler
 * records each request with its arrival time, headers and parsed JSON body, then answers with the
 * next queued status, or 201 when the queue is empty. Tests queue failures, export one entry built
 * by a real collector, and check the number of attempts, the gaps between them, the auth header
 * and the payload.
 */
package com.ibm.bamoe.addons.ums.export.http;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.bamoe.addons.ums.TestConfigs;
import com.ibm.bamoe.addons.ums.collector.UMSDataCollector;
import com.ibm.bamoe.addons.ums.config.UMSConfig;
import com.ibm.bamoe.addons.ums.model.UMSDataEntry;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * The exporter against a local HTTP server that answers with the queued statuses (then 201).
 */
class UMSHttpExporterTest {

    /**
     * nanos is System.nanoTime at arrival and is used to measure the backoff between attempts.
     */
    record Request(long nanos, Headers headers, JsonNode body) {
    }

    /**
     * The test thread fills this before the export, and the server thread polls it for each
     * request.
     */
    private final Deque<Integer> statuses = new ArrayDeque<>();
    /**
     * A CopyOnWriteArrayList, because the server thread adds to it while the test thread reads.
     */
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private UMSConfig config;

    @BeforeEach
    void startServer() throws Exception {
        // Port 0 lets the system pick a free port; a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/v1/event", exchange -> {
            requests.add(new Request(System.nanoTime(), exchange.getRequestHeaders(),
                    new ObjectMapper().readTree(exchange.getRequestBody())));
            Integer status = statuses.poll();
            // A length of -1 sends a response with no body.
            exchange.sendResponseHeaders(status != null ? status : 201, -1);
            exchange.close();
        });
        server.start();
        // The endpoint is built after start, once the real port is known.
        config = TestConfigs.containerized("http://127.0.0.1:" + server.getAddress().getPort() + "/api/v1/event");
    }

    @AfterEach
    void stopServer() {
        server.stop(0);
    }

    private UMSDataEntry entryWithCount(int count) {
        UMSDataCollector collector = new UMSDataCollector(config);
        for (int i = 0; i < count; i++) {
            collector.recordNodeExecution();
        }
        return collector.buildDataEntry();
    }

    @ParameterizedTest
    @CsvSource({ "'', true, 1", "'500,503', true, 3", "'500,500,500', false, 3" })
    void retriesWithGrowingBackoff(String failures, boolean exported, int attempts) {
        // Splitting an empty string gives one empty element, which is skipped, so the first case
        // queues nothing.
        for (String status : failures.split(",")) {
            if (!status.isEmpty()) {
                statuses.add(Integer.valueOf(status));
            }
        }

        // Cases: success on the first request; 500, then 503, then the default 201, succeeding on
        // the third request; three 500s, which use up retryMaxAttempts of 3 and return false.
        assertThat(new UMSHttpExporter(config).exportMetrics(entryWithCount(2))).isEqualTo(exported);

        assertThat(requests).hasSize(attempts);
        for (int i = 1; i < attempts; i++) {
            // With an initial delay of 50 and a multiplier of 2, the gap before request i+1 is at
            // least 50 << (i-1), that is 50 and then 100. Only a lower bound is asserted, since
            // scheduling can add time.
            long waitedMillis = (requests.get(i).nanos() - requests.get(i - 1).nanos()) / 1_000_000;
            assertThat(waitedMillis).isGreaterThanOrEqualTo(50L << (i - 1));
        }
    }

    /**
     * The type is matched regardless of case ("BASIC"). apikey sends the raw token in X-API-Key,
     * and an unknown type falls back to bearer. The token is sent as given for basic too.
     */
    @ParameterizedTest
    @CsvSource({ "bearer, Authorization, Bearer secret", "BASIC, Authorization, Basic secret",
            "apikey, X-API-Key, secret", "other, Authorization, Bearer secret" })
    void sendsTheAuthHeaderOfTheConfiguredType(String type, String header, String value) {
        config.setApiAuthType(type);

        new UMSHttpExporter(config).exportMetrics(entryWithCount(1));

        assertThat(requests.get(0).headers().getFirst(header)).isEqualTo(value);
    }

    @Test
    void fillsTheTemplateWithNumbersWhereTheValuesAreNumeric() {
        new UMSHttpExporter(config).exportMetrics(entryWithCount(7));

        JsonNode data = requests.get(0).body().get("data");
        // isInt checks the JSON node type, so the quantity must arrive as the number 7 and not as
        // a string.
        assertThat(data.get("metricQuantity").isInt()).isTrue();
        assertThat(data.get("metricQuantity").asInt()).isEqualTo(7);
        // The config version "9.3.0-build42" arrives without its build suffix, and a containerized
        // config gives the deployment type "cluster".
        assertThat(data.get("version").asText()).isEqualTo("9.3.0");
        assertThat(data.get("productId").asText()).isEqualTo(UMSConfig.PAMOE_COMPONENT_ID);
        assertThat(data.get("deployments_type").asText()).isEqualTo("cluster");
    }

    @Test
    void fallsBackToTheDefaultPayloadWhenTheFilledTemplateIsNoJson() {
        // The double quote makes the filled template invalid JSON. The exporter then sends a
        // default payload with a fixed mappingId and no productName, but still with the count.
        config.setComponentName("name with \" quote");

        new UMSHttpExporter(config).exportMetrics(entryWithCount(4));

        JsonNode body = requests.get(0).body();
        assertThat(body.get("mappingId").asText()).isEqualTo("NODE_COUNT_MAPPING_0001");
        assertThat(body.get("data").has("productName")).isFalse();
        assertThat(body.get("data").get("metricQuantity").asInt()).isEqualTo(4);
    }
}
