/*
 * Runs UnsentEventManager against a local AnalyticsServer with a shared KeyValueStore. Events are
 * saved, loaded, capped to the newest thousand and flushed, and each flush's single Result is
 * collected from the callback. Failed sends, whether offline, forget-me, unreachable or not synced
 * after a restart, keep the saved events, while an empty or null package succeeds without any
 * request. The server's request count shows whether anything went out.
 */
package io.selvedex.sdk.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import io.selvedex.sdk.device.DeviceInfo;
import io.selvedex.sdk.domain.model.Error;
import io.selvedex.sdk.domain.model.EventRecord;
import io.selvedex.sdk.domain.model.Response;
import io.selvedex.sdk.domain.model.Result;
import io.selvedex.sdk.domain.model.Success;
import io.selvedex.sdk.entity.EventPackage;
import io.selvedex.sdk.network.HttpClient;
import io.selvedex.sdk.repository.KeyValueStore;
import io.selvedex.sdk.storage.StoreEntry;
import io.selvedex.sdk.storage.StoreKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import launcher.samp.newthings.Stage;
import standin.AnalyticsServer;

@RunWith(RobolectricTestRunner.class)
public class UnsentEventManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final KeyValueStore store = new KeyValueStore();
    /**
     * Filled by the flush callback; a test that flushes more than once clears it in between, since
     * flush returns the first entry.
     */
    private final List<Result<Response>> results = new ArrayList<>();
    private AnalyticsServer server;
    private UnsentEventManager manager;

    @Before
    public void setUp() throws Exception {
        // A new server per test on a free port, closed in tearDown.
        server = new AnalyticsServer(0);
        manager = managerFor("http://localhost:" + server.port() + "/events");
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * The sender and the manager share the test's store, so values put there affect both.
     */
    private UnsentEventManager managerFor(String url) {
        EventSender sender = new EventSender(store, context, new DeviceInfo(context), new HttpClient(url));
        return new UnsentEventManager(new EventDatabase(), sender, store);
    }

    /**
     * Log ids restart at log0 in every package built here.
     */
    private static EventPackage eventPackage(int size) {
        Queue<EventRecord> events = new LinkedList<>();
        for (int i = 0; i < size; i++) {
            events.add(new EventRecord(null, null, null, null, null, "abx", "e" + i, null,
                    0L, 0L, "log" + i, "s1", null, null, null, null));
        }
        return new EventPackage(events);
    }

    private Result<Response> flush(EventPackage eventPackage) throws Exception {
        manager.flushEvents(eventPackage, results::add);
        // Blocks until the callback has fired or Stage.waitFor gives up, which fails the test.
        assertTrue(Stage.waitFor(() -> !results.isEmpty(), 10));
        return results.get(0);
    }

    private void put(StoreKey key, Object value) {
        store.put(new StoreEntry(key, value, 5, "test", true));
    }

    @Test
    public void savedEventsAreLoadedAndDelivered() throws Exception {
        manager.saveUnsentEvents(eventPackage(2));
        Queue<EventPackage> loaded = manager.loadUnsentEvents();
        Result<Response> result = flush(new EventPackage(manager.capEventQueue(loaded)));
        Response response = ((Success<Response>) result).value;
        assertEquals(200, response.code);
        assertEquals("{\"received\":2}", response.body);
        // A successful flush removes the saved events, so nothing is left to load.
        assertTrue(manager.loadUnsentEvents().isEmpty());
    }

    @Test
    public void anUnwritableEventLeavesTheOthersSaved() {
        EventPackage events = eventPackage(2);
        // org.json rejects NaN, so this third event cannot be written; the manager still saves the
        // other two.
        events.events.add(new EventRecord(null, null, null, null, null, "abx", "ratio",
                Collections.singletonMap("value", (Object) Double.NaN), 0L, 0L, "log2", "s1", null, null, null, null));
        manager.saveUnsentEvents(events);
        assertEquals(2, manager.loadUnsentEvents().peek().events.size());
    }

    @Test
    public void offlineKeepsThePackageUnsent() throws Exception {
        // With no active network the manager fails with a message ending in 12163, keeps both
        // events saved and never contacts the server.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertTrue(((Error<Response>) flush(eventPackage(2))).message.endsWith("12163"));
        assertEquals(2, manager.loadUnsentEvents().peek().events.size());
        assertEquals(0, server.requests);
    }

    @Test
    public void forgetMeSendsNothing() throws Exception {
        // The forget-me flag makes the flush fail with a message ending in 12030, and no request
        // is made.
        put(StoreKey.BOOLEAN_GDPR_FORGETME, true);
        assertTrue(((Error<Response>) flush(eventPackage(1))).message.endsWith("12030"));
        assertEquals(0, server.requests);
    }

    @Test
    public void unreachableServerKeepsThePackageUnsent() throws Exception {
        // Closing the server first makes the send fail at the connection, so all three events stay
        // saved.
        server.close();
        assertTrue(flush(eventPackage(3)) instanceof Error);
        assertEquals(3, manager.loadUnsentEvents().peek().events.size());
    }

    @Test
    public void unsyncedRestartAndEmptyPackagesSendNothing() throws Exception {
        manager.saveUnsentEvents(eventPackage(1));
        // While the restart state is not synced the flush fails and the one saved package is
        // untouched.
        put(StoreKey.STRING_INIT_RESTART_STATE, "INIT_RESTART_NOT_SYNCED");
        assertTrue(flush(eventPackage(1)) instanceof Error);
        assertEquals(1, manager.loadUnsentEvents().size());

        results.clear();
        put(StoreKey.STRING_INIT_RESTART_STATE, "INIT_RESTART_SYNCED");
        // Once synced, an empty package and a null package both report 200 without sending, and
        // the earlier saved package remains.
        assertEquals(200, ((Success<Response>) flush(eventPackage(0))).value.code);
        results.clear();
        assertEquals(200, ((Success<Response>) flush(null)).value.code);
        assertEquals(1, manager.loadUnsentEvents().size());
        assertEquals(0, server.requests);
    }

    @Test
    public void queueIsCappedAtTheNewestThousand() {
        Queue<EventPackage> packages = new LinkedList<>();
        packages.add(eventPackage(600));
        packages.add(eventPackage(700));
        Queue<EventRecord> capped = manager.capEventQueue(packages);
        assertEquals(1000, capped.size());
        assertEquals("log300", capped.peek().logId);
    }
}
