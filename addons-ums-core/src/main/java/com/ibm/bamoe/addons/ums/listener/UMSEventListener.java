package com.ibm.bamoe.addons.ums.listener;

/**
 * Listener interface for UMS node execution events.
 */
public interface UMSEventListener {

    /**
     * Called when a node is executed.
     */
    void onNodeExecuted();
}
