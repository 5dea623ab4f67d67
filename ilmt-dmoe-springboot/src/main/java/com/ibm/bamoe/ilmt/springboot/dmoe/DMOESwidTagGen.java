/*
 * Spring bean that runs the inherited createSwidFile once the Spring Boot application reports it
 * is ready.
 */
package com.ibm.bamoe.ilmt.springboot.dmoe;

import com.ibm.bamoe.ilmt.common.AbstractDMOESwidTagGen;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

@Component
public class DMOESwidTagGen extends AbstractDMOESwidTagGen {

    /**
     * Fires once startup has finished, not when the bean is created; the event itself is ignored.
     */
    @EventListener(ApplicationReadyEvent.class)
    public void createSwidFile(final ApplicationReadyEvent event) {
        super.createSwidFile();
    }
}
