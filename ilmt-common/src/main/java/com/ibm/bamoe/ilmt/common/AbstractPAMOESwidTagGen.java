package com.ibm.bamoe.ilmt.common;

import com.ibm.bamoe.addons.ums.config.UMSConfig;

/**
 * SWID tag of the PAMOE edition, with the component id and name the UMS add-on reports.
 */
public abstract class AbstractPAMOESwidTagGen extends AbstractSwidTagGen {

    public AbstractPAMOESwidTagGen() {
        super(UMSConfig.DEFAULT_COMPONENT_NAME, UMSConfig.PAMOE_COMPONENT_ID);
    }
}
