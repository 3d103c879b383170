package io.selvedex.sdk.event;

import io.selvedex.sdk.entity.EventPackage;

/**
 * Where event packages go to be delivered.
 */
public interface EventSink {
    void sendEventPackage(EventPackage eventPackage, SendActionListener sendActionListener);
}
