/*
 * Triggers metric exports on a timer: Spring runs scheduledExport repeatedly, and each run hands
 * off to the metrics service's export.
 */
package com.ibm.bamoe.addons.ums.springboot;

import com.ibm.bamoe.addons.ums.UMSMetricsService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;

/**
 * Spring Boot bean responsible for scheduling UMS metric exports.
 */
public class UMSSpringBootScheduler {

    private final UMSMetricsService umsMetricsService;

    @Autowired
    public UMSSpringBootScheduler(UMSMetricsService umsMetricsService) {
        this.umsMetricsService = umsMetricsService;
    }

    /**
     * Fixed delay counts from the end of the previous run, so exports never overlap; without the
     * property the delay is 60000 ms.
     */
    @Scheduled(fixedDelayString = "${bamoe.ums.export.interval:60000}")
    public void scheduledExport() {
        umsMetricsService.exportMetrics();
    }
}
