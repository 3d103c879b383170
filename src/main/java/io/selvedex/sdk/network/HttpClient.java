/*
 * Turns an EventRequest into a Request that holds the fixed events URL and the JSON body text,
 * which NetworkRequest.execute then sends.
 */
package io.selvedex.sdk.network;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.domain.model.EventRequest;

import org.json.JSONException;

/**
 * Builds the events POST for the URL the caller gives.
 */
public class HttpClient {
    public final String eventsUrl;

    public HttpClient(String eventsUrl) {
        this.eventsUrl = eventsUrl;
    }

    public Request buildRequest(EventRequest request) {
        String body;
        try {
            body = request.getJson().toString();
        } catch (JSONException e) {
            AbxLog.e(e, true);
            body = "{}";
        }
        return new Request(eventsUrl, body);
    }

    public static class Request {
        public final String url;
        public final String body;

        public Request(String url, String body) {
            this.url = url;
            this.body = body;
        }
    }
}
