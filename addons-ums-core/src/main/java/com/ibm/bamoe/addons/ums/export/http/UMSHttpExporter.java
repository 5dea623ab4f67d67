package com.ibm.bamoe.addons.ums.export.http;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.ibm.bamoe.addons.ums.config.UMSConfig;
import com.ibm.bamoe.addons.ums.model.UMSDataEntry;
import com.ibm.bamoe.addons.ums.model.UMSMetric;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HTTP Exporter for sending UMS metrics to the UMS API.
 * 
 * Implements retry logic with exponential backoff and configurable timeout.
 */
public class UMSHttpExporter {

    /**
     * Owns no state; each export builds its own request from the current config values.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(UMSHttpExporter.class);
    private static final String PAYLOAD_TEMPLATE_PATH = "/ums-payload-template.json";

    private final UMSConfig config;
    private final ObjectMapper objectMapper;
    private final HttpClient httpClient;
    private final String payloadTemplate;

    /**
     * Create exporter with configuration.
     */
    public UMSHttpExporter(UMSConfig config) {
        // config must be assigned first, because createHttpClient and loadPayloadTemplate run
        // right after and depend on it.
        this.config = config;
        this.objectMapper = new ObjectMapper()
                .registerModule(new JavaTimeModule());
        this.httpClient = createHttpClient();
        // A null template does not fail construction. Every export then builds the default payload
        // instead.
        this.payloadTemplate = loadPayloadTemplate();
    }

    /**
     * Load the UMS payload template from resources.
     */
    private String loadPayloadTemplate() {
        // The path is absolute from the classpath root. A missing resource or a read error returns
        // null and never throws.
        try (InputStream is = getClass().getResourceAsStream(PAYLOAD_TEMPLATE_PATH)) {
            if (is == null) {
                LOGGER.warn("UMS payload template not found at {}, using default structure", PAYLOAD_TEMPLATE_PATH);
                return null;
            }
            return new String(is.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOGGER.warn("Failed to load UMS payload template: {}, using default structure", e.getMessage());
            return null;
        }
    }

    /**
     * Create HTTP client with timeout configuration.
     */
    private HttpClient createHttpClient() {
        // Only the connect timeout is set here. Each request in sendMetrics also sets its own
        // overall timeout from the same value.
        return HttpClient.newBuilder()
                .connectTimeout(Duration.ofMillis(config.getApiTimeout()))
                .build();
    }

    /**
     * Export metrics to UMS API with retry logic.
     * 
     * @param dataEntry The UMS data entry to export
     * @return true if export was successful
     */
    public boolean exportMetrics(UMSDataEntry dataEntry) {
        // A disabled config sends nothing and reports failure.
        if (!config.isEnabled()) {
            return false;
        }

        // Waits grow by the multiplier and are capped at the max delay. With initial 1000ms,
        // multiplier 2 and max 5000ms, the waits are 1000, 2000, 4000 and 5000. No wait follows
        // the last attempt. With max attempts of zero or less, nothing is sent and false is
        // returned.
        int attempt = 0;
        long delay = config.getRetryInitialDelay();

        while (attempt < config.getRetryMaxAttempts()) {
            attempt++;

            try {
                // A non-2xx response returns false, while a network or serialization error throws.
                // Both paths take the same backoff before the next attempt.
                boolean success = sendMetrics(dataEntry);
                if (success) {
                    LOGGER.debug("Exported metrics to UMS API on attempt {}", attempt);
                    return true;
                }
                // Wait before retry with exponential backoff
                if (attempt < config.getRetryMaxAttempts()) {
                    LOGGER.debug("Retrying UMS export in {}ms after failed attempt {}", delay, attempt);
                    Thread.sleep(delay);
                    delay = Math.min((long) (delay * config.getRetryMultiplier()), config.getRetryMaxDelay());
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller still sees it. The interrupt may come
                // from the sleep or from the blocking send, and in both cases the export is
                // abandoned rather than retried.
                Thread.currentThread().interrupt();
                LOGGER.warn("UMS export interrupted");
                return false;
            } catch (Exception e) {
                LOGGER.debug("UMS export attempt {} failed: {}", attempt, e.getMessage());

                // Wait before retry with exponential backoff
                if (attempt < config.getRetryMaxAttempts()) {
                    try {
                        Thread.sleep(delay);
                        delay = Math.min((long) (delay * config.getRetryMultiplier()), config.getRetryMaxDelay());
                    } catch (InterruptedException interruptedException) {
                        Thread.currentThread().interrupt();
                        return false;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Send metrics to UMS API.
     */
    private boolean sendMetrics(UMSDataEntry dataEntry) throws IOException, InterruptedException {
        Map<String, Object> umsPayload = transformToUMSFormat(dataEntry);
        String jsonPayload = objectMapper.writeValueAsString(umsPayload);

        LOGGER.trace("Sending UMS payload: {}", jsonPayload);

        HttpRequest.Builder requestBuilder = HttpRequest.newBuilder()
                .uri(URI.create(config.getApiEndpoint()))
                .timeout(Duration.ofMillis(config.getApiTimeout()))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(jsonPayload));

        // Add authentication header
        addAuthenticationHeader(requestBuilder);

        // Blocking call. IOException and InterruptedException propagate to the retry loop in
        // exportMetrics.
        HttpResponse<String> response = httpClient.send(
                requestBuilder.build(),
                HttpResponse.BodyHandlers.ofString());

        int statusCode = response.statusCode();
        // Only 2xx counts as accepted. Redirect and error statuses return false and are retried.
        if (statusCode >= 200 && statusCode < 300) {
            LOGGER.trace("UMS API response status={}, body={}", statusCode, response.body());
            return true;
        }

        LOGGER.debug("UMS API returned non-success status={}, body={}", statusCode, response.body());
        return false;
    }

    /**
     * Extract the semantic version portion from a product version string.
     * For example: "8.0.1-abc123" -> "8.0.1"
     */
    private String extractSemanticVersion(String fullVersion) {
        // null and empty pass through unchanged. A version without a hyphen is returned whole, so
        // "8.0.1" stays "8.0.1".
        if (fullVersion == null || fullVersion.isEmpty()) {
            return fullVersion;
        }
        // Split by "-" and take the first part (semantic version)
        String[] parts = fullVersion.split("-");
        return parts[0];
    }

    /**
     * Transform UMSDataEntry to UMS API format using the payload template.
     * 
     * The payload template (ums-payload-template.json) defines the structure.
     * Placeholders ${variableName} are replaced with actual values.
     */
    private Map<String, Object> transformToUMSFormat(UMSDataEntry dataEntry) {
        // Calculate total node executions
        long totalNodeExecutions = dataEntry.getInstances().stream()
                .flatMap(instance -> instance.getMetrics().stream())
                .mapToLong(UMSMetric::getNodeExecutionCount)
                .sum();

        // The date comes from the system default time zone and is formatted as yyyy-MM-dd.
        LocalDate today = LocalDate.now();
        String logDate = today.format(DateTimeFormatter.ISO_LOCAL_DATE);

        // The default payload below is used when no template was loaded or when the filled-in
        // template fails to parse.
        if (payloadTemplate != null) {
            try {
                // Build dynamic values for placeholders
                String productId = config.getComponentId();
                // Placeholders are replaced as raw text before parsing, so values land inside
                // whatever quoting the template gives them. A value that makes the JSON invalid
                // causes a parse IOException.
                String productName = config.getComponentName();
                // Extract semantic version from full product version
                String version = extractSemanticVersion(config.getProductVersion());

                // Process the template
                String processedTemplate = payloadTemplate
                        .replace("${productId}", productId)
                        .replace("${productName}", productName)
                        .replace("${metricValue}", String.valueOf((int) totalNodeExecutions))
                        .replace("${logDate}", logDate)
                        .replace("${version}", version)
                        .replace("${licenseType}", config.getLicenseType())
                        .replace("${deploymentsType}",
                                config.getIsContainerized() == 1 ? "cluster" : "standalone");

                // Parse the processed template as a Map
                @SuppressWarnings("unchecked")
                Map<String, Object> payload = objectMapper.readValue(processedTemplate, Map.class);
                // Convert all numeric strings to actual numbers
                convertNumericStrings(payload);
                // Numeric-looking strings become numbers after parsing, so a quoted
                // "${metricValue}" still reaches the API as a JSON number.
                return payload;
            } catch (IOException e) {
                // A JsonProcessingException is an IOException, so a malformed filled-in template
                // ends up here.
                LOGGER.warn("Failed to process payload template: {}, falling back to default structure",
                        e.getMessage());
            }
        }

        // Fallback: Build default structure if no template is available or processing it failed
        return createDefaultPayload(
            config.getComponentId(),
            config.getComponentName(),
            (int) totalNodeExecutions,
            logDate,
            extractSemanticVersion(config.getProductVersion()),
            config.getLicenseType(),
            config.getIsContainerized() == 1 ? "cluster" : "standalone"
        );
    }

    /**
     * Recursively convert numeric strings to actual numbers in the payload map.
     * This handles placeholder values that were substituted as strings but should be numbers.
     */
    @SuppressWarnings("unchecked")
    private void convertNumericStrings(Map<String, Object> map) {
        // A string without a dot becomes an Integer if it parses, so "42" becomes 42. Otherwise it
        // becomes a Double if it parses, so "1.5" becomes 1.5 and "1e3" becomes 1000.0. Values
        // like "8.0.1" and plain text stay strings. Every matching string is converted, not only
        // substituted ones. Nested maps are recursed into, but lists are left untouched.
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof String strValue) {
                try {
                    // Try to parse as integer first
                    if (!strValue.contains(".")) {
                        // Setting a value through the entry does not change the map's structure,
                        // so iteration can continue.
                        entry.setValue(Integer.parseInt(strValue));
                        continue;
                    }
                } catch (NumberFormatException e) {
                    // Not an integer, try as double below
                }
                try {
                    // Try to parse as double
                    entry.setValue(Double.parseDouble(strValue));
                } catch (NumberFormatException e) {
                    // Not a number, leave as string
                }
            } else if (value instanceof Map) {
                convertNumericStrings((Map<String, Object>) value);
            }
        }
    }

    /**
     * Create a default payload structure if template loading fails.
     */
    private Map<String, Object> createDefaultPayload(String productId, String productName, int metricValue, 
            String logDate, String version, String licenseType, String deploymentsType) {
        // Insertion-ordered, so the JSON keys are written in this order.
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("mappingId", "NODE_COUNT_MAPPING_0001");
        
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("metricQuantity", metricValue);
        // measurementTimestamp as full ISO 8601 date-time
        data.put("measurementTimestamp", logDate + "T00:00:00Z");
        data.put("version", version);
        data.put("license_type", licenseType);
        // "cluster" or "standalone"
        data.put("deployments_type", deploymentsType);
        
        payload.put("data", data);
        return payload;
    }

    /**
     * Add authentication header to request based on auth type.
     */
    private void addAuthenticationHeader(HttpRequest.Builder requestBuilder) {
        String authType = config.getApiAuthType();
        String authToken = config.getApiAuthToken();

        // A null token sends an empty credential, such as "Bearer " with nothing after it.
        if (authToken == null) {
            authToken = "";
        }

        // Matching is case-insensitive, and any unrecognised type falls back to Bearer.
        switch (authType.toLowerCase()) {
            case "bearer":
                requestBuilder.header("Authorization", "Bearer " + authToken);
                break;
            case "basic":
                requestBuilder.header("Authorization", "Basic " + authToken);
                break;
            case "apikey":
                requestBuilder.header("X-API-Key", authToken);
                break;
            default:
                requestBuilder.header("Authorization", "Bearer " + authToken);
                break;
        }
    }

    /**
     * Test connectivity to UMS API.
     */
    public boolean testConnection() {
        try {
            // Uses a fixed 5 second timeout instead of the configured one, and sends a HEAD
            // request with no body and no auth header.
            HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(config.getApiEndpoint()))
                    .timeout(Duration.ofSeconds(5))
                    .method("HEAD", HttpRequest.BodyPublishers.noBody())
                    .build();

            HttpResponse<Void> response = httpClient.send(request, HttpResponse.BodyHandlers.discarding());
            // Any status below 500, including 401 or 404, counts as reachable. Only 5xx statuses
            // and exceptions return false.
            return response.statusCode() < 500;
        } catch (Exception e) {
            LOGGER.debug("UMS API connectivity test failed: {}", e.getMessage());
            return false;
        }
    }

    /**
     * Get formatted statistics for logging.
     */
    public String getStatistics() {
        return String.format("UMSHttpExporter[endpoint=%s, timeout=%dms, authType=%s]",
                config.getApiEndpoint(),
                config.getApiTimeout(),
                config.getApiAuthType());
    }
}
