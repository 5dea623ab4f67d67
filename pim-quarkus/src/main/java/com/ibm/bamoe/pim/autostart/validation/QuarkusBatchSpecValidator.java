/*
 * Makes the batch spec validator a CDI bean, giving the inherited logic the application's injected
 * Processes.
 */
package com.ibm.bamoe.pim.autostart.validation;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.inject.Inject;

import org.kie.kogito.process.Processes;

@ApplicationScoped
public class QuarkusBatchSpecValidator extends BatchSpecValidatorImpl {
    /** No-arg constructor for CDI client proxies. */
    private QuarkusBatchSpecValidator() {
        super(null);
    }

    @Inject
    public QuarkusBatchSpecValidator(Processes processes) {
        super(processes);
    }
}
