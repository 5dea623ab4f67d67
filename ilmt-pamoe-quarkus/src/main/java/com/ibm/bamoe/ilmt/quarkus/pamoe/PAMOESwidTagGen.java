/*
 * Application-scoped Quarkus bean, created eagerly at startup, whose post-construct hook runs the
 * inherited createSwidFile once.
 */
package com.ibm.bamoe.ilmt.quarkus.pamoe;

import com.ibm.bamoe.ilmt.common.AbstractPAMOESwidTagGen;

import io.quarkus.runtime.Startup;

import jakarta.annotation.PostConstruct;
import jakarta.enterprise.context.ApplicationScoped;

/**
 * Startup forces creation at boot, so the PostConstruct hook runs even when nothing injects this
 * bean.
 */
@Startup
@ApplicationScoped
public class PAMOESwidTagGen extends AbstractPAMOESwidTagGen {

    @PostConstruct
    @Override
    public void createSwidFile() {
        super.createSwidFile();
    }

}
