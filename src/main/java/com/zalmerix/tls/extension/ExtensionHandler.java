package com.zalmerix.tls.extension;

import com.zalmerix.tls.event.EventAction;

/**
 * Lets the application answer each received hello extension with an EventAction.
 */
public interface ExtensionHandler {

    /**
     * This method is invoked when an extension is received.
     * 
     * @param e extension
     *
     * @return action
     */
    EventAction handleExtension(TLSExtension e);
}
