/*
 * Spring component that writes the SWID tag file through the inherited generator once the Spring
 * Boot application reports it is ready.
 */
package com.ibm.bamoe.ilmt.springboot.pamoe;

import com.ibm.bamoe.ilmt.common.AbstractPAMOESwidTagGen;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

/*
 * BAMOE Swid Tag Generator class
 */

@Component
public class PAMOESwidTagGen extends AbstractPAMOESwidTagGen {

    /**
     * Runs after startup has finished, not during context creation.
     */
    @EventListener(ApplicationReadyEvent.class)
    public void createSwidFile(ApplicationReadyEvent evt){
        // Delegates to the inherited no-argument method; the event's contents are not read.
        super.createSwidFile();
    }
}
