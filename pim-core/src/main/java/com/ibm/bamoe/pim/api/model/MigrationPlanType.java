package com.ibm.bamoe.pim.api.model;

/**
 * How a plan came to exist. INSTALLED plans are loaded from plan spec files at startup; their
 * source process need not be deployed any more.
 */
public enum MigrationPlanType {
    INSTALLED
}
