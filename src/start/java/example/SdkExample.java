/*
 * Wires EventSender and UnsentEventManager to a local AnalyticsServer, saves a package of two
 * events as unsent, loads and caps the saved queue back into one package, and flushes it. The
 * completion callback is delivered through the main looper, so the method pumps that looper for a
 * while before the server closes.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import io.selvedex.sdk.device.DeviceInfo;
import io.selvedex.sdk.domain.model.EventRecord;
import io.selvedex.sdk.entity.EventPackage;
import io.selvedex.sdk.event.EventDatabase;
import io.selvedex.sdk.event.EventSender;
import io.selvedex.sdk.event.UnsentEventManager;
import io.selvedex.sdk.network.HttpClient;
import io.selvedex.sdk.repository.KeyValueStore;

import java.time.Duration;
import java.util.LinkedList;
import java.util.Queue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AnalyticsServer;

/**
 * The analytics SDK's caller: saves two events as unsent, loads them and flushes them through
 * EventSender to the analytics stand-in, and prints the completion's result.
 * Run: mvn -q test -Dtest=SdkExample
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    @Test
    public void flushUnsentEvents() throws Exception {
        // Port 0 lets the server bind any free port; port() reads the chosen one back to build the
        // endpoint URL.
        try (AnalyticsServer server = new AnalyticsServer(0)) {
            Context context = RuntimeEnvironment.getApplication();
            // One KeyValueStore is shared by the sender and the manager so both read the same
            // stored state.
            KeyValueStore store = new KeyValueStore();
            EventSender sender = new EventSender(store, context, new DeviceInfo(context),
                    new HttpClient("http://localhost:" + server.port() + "/events"));
            UnsentEventManager manager = new UnsentEventManager(new EventDatabase(), sender, store);

            Queue<EventRecord> events = new LinkedList<>();
            for (String name : new String[]{"login", "purchase"}) {
                // Each record differs only in its event name and in its log id, log-login or
                // log-purchase; the other fields are null or zero.
                events.add(new EventRecord(null, null, null, null, "20261216120000", "abx", name, null,
                        0L, 0L, "log-" + name, "session-1", null, null, null, null));
            }
            manager.saveUnsentEvents(new EventPackage(events));

            // loadUnsentEvents yields a queue of saved packages; capEventQueue flattens it into
            // one event queue, which is wrapped again as a single package for the flush.
            EventPackage unsent = new EventPackage(manager.capEventQueue(manager.loadUnsentEvents()));
            manager.flushEvents(unsent, result -> System.out.println("completion: " + result));

            // The answer comes back on the main looper.
            for (int i = 0; i < 30; i++) {
                // idleFor runs main-looper tasks due within 100 ms of simulated time while the
                // sleep gives the sending thread real time; 30 rounds come to about 1.5 s of real
                // sleeping before the server is closed.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
        }
    }
}
