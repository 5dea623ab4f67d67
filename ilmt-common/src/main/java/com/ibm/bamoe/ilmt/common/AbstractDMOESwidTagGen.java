package com.ibm.bamoe.ilmt.common;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * SWID tag of the DMOE edition.
 */
public abstract class AbstractDMOESwidTagGen extends AbstractSwidTagGen {

    public static final String DMOE_COMPONENT_NAME = "DMOE";
    /**
     * Name-based UUID of the component name, in the 32-hex-digit form of the PAMOE component id.
     */
    public static final String DMOE_COMPONENT_ID = UUID
            .nameUUIDFromBytes(DMOE_COMPONENT_NAME.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");

    public AbstractDMOESwidTagGen() {
        super(DMOE_COMPONENT_NAME, DMOE_COMPONENT_ID);
    }
}
