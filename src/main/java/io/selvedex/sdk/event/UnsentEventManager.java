/*
 * Keeps events that could not be sent in the key-value store, as JSON under a single key, and
 * sends them again later. saveUnsentEvents writes an array of packages, each holding an
 * eventModels list, and loadUnsentEvents reads that form back into a queue of packages.
 * capEventQueue merges loaded packages into one event queue of bounded size. flushEvents clears
 * the stored copy, then hands a package to the sink with an EventSendListener that carries this
 * manager and the caller's completion.
 */
package io.selvedex.sdk.event;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.domain.function.Completion;
import io.selvedex.sdk.domain.model.Error;
import io.selvedex.sdk.domain.model.EventRecord;
import io.selvedex.sdk.domain.model.InitState;
import io.selvedex.sdk.domain.model.Response;
import io.selvedex.sdk.domain.model.Result;
import io.selvedex.sdk.domain.model.Success;
import io.selvedex.sdk.entity.EventPackage;
import io.selvedex.sdk.helper.SdkHelper;
import io.selvedex.sdk.repository.KeyValueStore;
import io.selvedex.sdk.storage.StoreEntry;
import io.selvedex.sdk.storage.StoreKey;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnsentEventManager {
    public final KeyValueStore store;
    public final EventSink sender;
    public final EventDatabase database;

    public UnsentEventManager(EventDatabase database, EventSink sender, KeyValueStore store) {
        this.database = database;
        this.store = store;
        this.sender = sender;
    }

    /*
    "eventModels": [{EventRecord1}, {EventRecord2}, ...]
     */
    public void saveUnsentEvents(EventPackage eventPackage) {
        // Writes a one-element array that replaces whatever was stored. Null events are skipped,
        // and so is an event that fails to serialize; the others are still stored.
        JSONArray unsentEventPackageJsonArray = new JSONArray();
        try {
            // Create eventPackage JSON
            JSONObject eventPackageJson = new JSONObject();

            // Create eventArray JSON
            JSONArray eventArray = new JSONArray();
            EventRecord event;
            for (Iterator<EventRecord> eventIter = eventPackage.events.iterator(); eventIter.hasNext(); ) {
                event = eventIter.next();
                if (event != null) {
                    try {
                        eventArray.put(event.getJson());
                    } catch (JSONException e) { AbxLog.e(e, true); }
                }
            }

            eventPackageJson.put("eventModels", eventArray);
            unsentEventPackageJsonArray.put(eventPackageJson);
        } catch (JSONException e) {
            AbxLog.e(e, true);
        }

        // Save and flush write the same key with the same extra StoreEntry arguments, so a flush
        // clears exactly what a save wrote.
        store.put(new StoreEntry(StoreKey.STRING_UNSENT_EVENTPACKAGES, unsentEventPackageJsonArray.toString(),
                5, UnsentEventManager.class.getName(), true));
    }

    /**
     * Returns an empty queue, never null, when the key is missing, empty or not a JSON array. A
     * package without an eventModels array loads as an empty package.
     */
    public Queue<EventPackage> loadUnsentEvents() {
        String json = store.get(StoreKey.STRING_UNSENT_EVENTPACKAGES, null);
        if(CommonUtils.isNullOrEmpty(json)) {
            return new LinkedList<>();
        }

        final JSONArray unsentEventPackageJsonArray;
        try {
            unsentEventPackageJsonArray = new JSONArray(json);
        } catch (JSONException e1) {
            AbxLog.w(e1, true);
            return new LinkedList<>();
        }

        if (null == unsentEventPackageJsonArray) {
            return new LinkedList<>();
        }

        final Queue<EventPackage> unsentEvents = new LinkedList<>();
        try {
            for (int offset = 0; offset < unsentEventPackageJsonArray.length(); offset++) {
                // This throws for an element that is not an object, and the outer catch then ends
                // loading but keeps the packages already read.
                final JSONObject eventPackageJson = unsentEventPackageJsonArray.getJSONObject(offset);

                // Each package holds a concurrent queue of events, while the outer queue of
                // packages is a plain LinkedList.
                final Queue<EventRecord> eventQueue = new ConcurrentLinkedQueue<>();
                JSONArray eventArray;
                try {
                    eventArray = eventPackageJson.getJSONArray("eventModels");
                } catch (JSONException e) {
                    AbxLog.e(e, true);

                    eventArray = new JSONArray();
                }

                EventPackage eventPackage;
                try {
                    for (int eventOffset = 0; eventOffset < eventArray.length(); eventOffset++) {
                        eventQueue.add(EventRecord.fromJson(eventArray.getJSONObject(eventOffset)));
                    }
                    eventPackage = new EventPackage(eventQueue);
                } catch (JSONException e2) {
                    AbxLog.e(e2, true);

                    // a package with an unreadable event is dropped
                    eventPackage = null;
                }

                if(eventPackage != null) {
                    unsentEvents.offer(eventPackage);
                }
            }
        } catch (Exception e3) {
            AbxLog.w(e3, true);
        }

        return unsentEvents;
    }

    /**
     * Caps event queue at 1000 events by dropping
     * oldest events over the limit
     *
     * @param queue queue of {@link EventPackage}
     * @return event records queue capped at 1000 events
     */
    public Queue<EventRecord> capEventQueue(Queue<EventPackage> queue) {
        // Packages are concatenated in queue order, so events keep their order across packages.
        // Three packages of 400 events make 1200, and the first 200 events of the first package
        // are dropped.
        final Queue<EventRecord> capped = new LinkedList<>();
        for (EventPackage e : queue) {
            capped.addAll(e.events);
        }
        while (capped.size() > 1000) {
            // dropping oldest event since it is a FIFO 
            capped.poll();
        }

        return capped;
    }
    public void flushEvents(final EventPackage eventPackage, final Completion<Result<Response>> completion) {
        // Events are held back while an init restart is not yet synced. In that case the
        // completion gets an Error, and nothing is cleared or sent.
        final InitState restarted = SdkHelper.getInitRestartState(store);
        if(restarted == InitState.INIT_RESTART_NOT_SYNCED) {
            AbxLog.d("Initializing restart not synced! Cannot send events.", true);
            completion.handle(Error.of("Initializing restart not synced! Cannot send events."));
            return;
        }

        // An empty or null package succeeds with 200 and leaves the stored backlog untouched.
        if(CommonUtils.isNull(eventPackage) || CommonUtils.isNullOrEmpty(eventPackage.events)) {
            completion.handle(Success.of(new Response(200, "eventModels is empty")));
            return;
        }

        // The stored backlog is wiped before sending, so until something saves again this package
        // is the only copy.
        store.put(new StoreEntry(StoreKey.STRING_UNSENT_EVENTPACKAGES, "", 5, UnsentEventManager.class.getName(), true));
        AbxLog.d("flushEventsNotSent() eventModelSize: " + eventPackage.events.size(), true);

        // The send outcome reaches the caller only through this listener's completion.
        sender.sendEventPackage(eventPackage, new EventSendListener(this, completion));
    }
}
