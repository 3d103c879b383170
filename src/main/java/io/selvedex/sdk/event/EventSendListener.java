/*
 * Routes a failed delivery back to the caller: the package that comes back is handed to
 * UnsentEventManager to keep, and the completion gets an Error that names the response code.
 */
package io.selvedex.sdk.event;

import io.selvedex.sdk.domain.function.Completion;
import io.selvedex.sdk.domain.model.Error;
import io.selvedex.sdk.domain.model.Response;
import io.selvedex.sdk.domain.model.Result;
import io.selvedex.sdk.entity.EventPackage;

/**
 * Keeps a package that could not be delivered as unsent again and tells the completion.
 */
public class EventSendListener implements SendActionListener {
    public final UnsentEventManager manager;
    public final Completion<Result<Response>> completion;

    public EventSendListener(UnsentEventManager manager, Completion<Result<Response>> completion) {
        this.manager = manager;
        this.completion = completion;
    }

    @Override
    public void onSendResult(Response response, EventPackage eventPackage) {
        // A null package leaves nothing to keep, so only the completion is told.
        if (eventPackage != null) {
            manager.saveUnsentEvents(eventPackage);
        }
        // Each call reports an Error, whatever the code; response must not be null, because its
        // code is read.
        completion.handle(Error.of("Sending events failed, response code: " + response.code));
    }
}
