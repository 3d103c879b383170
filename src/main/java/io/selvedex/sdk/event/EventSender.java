/*
 * Sends an event package to the server and reports the outcome through the caller's listener. A
 * null package or event list returns with no callback at all. With no network connection, or with
 * the GDPR forget-me flag set, the method returns early with a locally built Response carrying a
 * fixed code and the original package. Otherwise it builds a payload, serializes the events into a
 * JSON array and hands the request to a NetworkRequest. That request's listener turns failures
 * into onSendResult calls and successes into the EventSendListener's completion.
 */
package io.selvedex.sdk.event;

import android.content.Context;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.device.DeviceInfo;
import io.selvedex.sdk.domain.function.Completion;
import io.selvedex.sdk.domain.model.EventRecord;
import io.selvedex.sdk.domain.model.EventRequest;
import io.selvedex.sdk.domain.model.Payload;
import io.selvedex.sdk.domain.model.Response;
import io.selvedex.sdk.domain.model.Success;
import io.selvedex.sdk.entity.EventPackage;
import io.selvedex.sdk.helper.SdkHelper;
import io.selvedex.sdk.network.HttpClient;
import io.selvedex.sdk.network.NetworkRequest;
import io.selvedex.sdk.payload.PayloadBuilder;
import io.selvedex.sdk.repository.KeyValueStore;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventSender implements EventSink {
    public final KeyValueStore store;
    public final Context context;
    public final DeviceInfo infoProvider;
    public final HttpClient httpClient;

    public EventSender(KeyValueStore store, Context context, DeviceInfo infoProvider, HttpClient httpClient) {
        this.store = store;
        this.context = context;
        this.infoProvider = infoProvider;
        this.httpClient = httpClient;
    }

    public void sendEventPackage(EventPackage eventPackage, final SendActionListener sendActionListener) {
        if(null == eventPackage || null == eventPackage.events) {
            AbxLog.d("Invalid eventPackage!", true);

            return;
        }

        if (!SdkHelper.isNetworkConnected(context)) {
            AbxLog.e("Fail to sending event. You are not connected to the network.", true);

            Response response = new Response(12163, "");
            sendActionListener.onSendResult(response, eventPackage);
            return;
        }

        // The callback passed here does nothing; only the returned flag is used.
        boolean isBlocked = SdkHelper.isGdprForgetMe(store, () -> {});
        if (isBlocked) {
            AbxLog.d("GdprForgetMe is true", true);

            Response response = new Response(12030, "");
            sendActionListener.onSendResult(response, eventPackage);
            return;
        }

        // The package given to NetworkRequest at the end comes back as the result argument. That
        // is how onFailure hands the same package back to the caller.
        final NetworkRequest.Listener listener = new NetworkRequest.Listener() {
            @Override
            public void onFailure(int responseCode, Object result) {
                EventPackage failedPackage = (EventPackage) result;
                if(null == sendActionListener) {
                    AbxLog.d("sendActionListener is null", true);
                } else {
                    if(null == failedPackage) {
                        AbxLog.d("eventPackage is null", true);

                        Response response = new Response(responseCode, "");
                        sendActionListener.onSendResult(response, null);
                        return;
                    }

                    Response response = new Response(responseCode, "");
                    sendActionListener.onSendResult(response, failedPackage);

                    AbxLog.d("Sending event is failed. responseCode : " + responseCode, true);
                }
            }

            @Override
            public void onResponse(String body, int responseCode, Object result) {
                if(null == sendActionListener) {
                    AbxLog.d("sendActionListener is null", true);
                } else {
                    Response response = new Response(responseCode, body);
                    // A success bypasses onSendResult and goes to the completion instead. The
                    // listener passed in must therefore be an EventSendListener, or this cast
                    // throws.
                    EventSendListener eventSendListener = (EventSendListener) sendActionListener;
                    Completion completion = eventSendListener.completion;
                    if(completion == null) {
                        AbxLog.e("completion is null", true);
                    } else {
                        completion.handle(Success.of(response));
                    }
                }
            }
        };

        // Built again on every send, so it reflects the store and device info at send time.
        final Payload payload = new PayloadBuilder(store, context, infoProvider).build();

        final Iterator<EventRecord> eventIter = eventPackage.events.iterator();
        final JSONArray eventArray = new JSONArray();
        EventRecord event;
        while (eventIter.hasNext()) {
            event = eventIter.next();
            // Null events and events that fail to serialize are left out, and the rest are still
            // sent.
            if (null != event) {
                try {
                    JSONObject eventJson = event.getJson();
                    eventArray.put(eventJson);
                } catch (JSONException e) { AbxLog.e(e, true); }
            }
        }

        // If payload serialization fails, the request is still built, with a null payload JSON.
        JSONObject payloadJson = null;
        try {
            payloadJson = payload.getJson();
        } catch (JSONException e) { AbxLog.e(e, true); }

        EventRequest request = new EventRequest(payloadJson, eventArray, payload.extras);

        new NetworkRequest<EventPackage>(listener, eventPackage).
                execute(httpClient.buildRequest(request));
    }

    /**
     * Builds the same payload a send would build, without sending anything.
     */
    public Payload buildPayload() {
        return new PayloadBuilder(store, context, infoProvider).build();
    }
}
