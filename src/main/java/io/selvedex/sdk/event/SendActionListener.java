package io.selvedex.sdk.event;

import io.selvedex.sdk.domain.model.Response;
import io.selvedex.sdk.entity.EventPackage;

/**
 * Told when a package could not be delivered; the package comes back with the response.
 */
public interface SendActionListener {
    void onSendResult(Response response, EventPackage eventPackage);
}
