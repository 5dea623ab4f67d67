/*
 * Registers BatchSpecValidatorImpl as a Spring component with the deployed Processes; unlike the
 * startup beans, it is created whether or not migrate-on-start is enabled.
 */
package com.ibm.bamoe.pim.autostart.validation;

import org.kie.kogito.process.Processes;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SpringBootBatchSpecValidator extends BatchSpecValidatorImpl {

    @Autowired
    public SpringBootBatchSpecValidator(Processes processes) {
        super(processes);
    }
}
