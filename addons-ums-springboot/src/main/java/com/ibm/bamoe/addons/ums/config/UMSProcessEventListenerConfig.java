/*
 * Supplies the process engine with its process event listeners: the single UMS node listener while
 * the UMS configuration reports enabled, otherwise an empty list, so node counting stops without
 * removing the listener bean.
 */
package com.ibm.bamoe.addons.ums.config;

import com.ibm.bamoe.addons.ums.listener.UMSProcessEventListener;

import java.util.Collections;
import java.util.List;

import org.kie.api.event.process.ProcessEventListener;
import org.kie.kogito.process.ProcessEventListenerConfig;

/**
 * Configuration class for registering UMS process event listeners.
 */
public class UMSProcessEventListenerConfig implements ProcessEventListenerConfig {

    private final UMSProcessEventListener umsListener;
    private final UMSConfig config;

    public UMSProcessEventListenerConfig(UMSProcessEventListener umsListener, UMSConfig config) {
        this.umsListener = umsListener;
        this.config = config;
    }

    @Override
    public List<ProcessEventListener> listeners() {
        // The flag is read on each call, so the result follows the configuration's state at that
        // moment.
        if (!config.isEnabled()) {
            return Collections.emptyList();
        }
        return Collections.singletonList(umsListener);
    }
}
