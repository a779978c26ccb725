package syrarel.hackergame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import gameserver.GameServer;

/**
 * What the phone and the network give the app: the stand-in game server, reached through the
 * JDK's proxy setting so the code's URLs stay as they are, and the billing service bound for the
 * Play Store's BIND intent, the app's background tasks, and a slow network on demand. Also the
 * player's moves: taps, opening the screen an intent names, and waiting for the progress screens.
 */
class TestHost {
    static GameServer server;
    static BillingServiceStandIn billing;
    /** The app's AsyncTasks run here one at a time, as AsyncTask runs them; pending counts those not done. */
    static final ExecutorService background = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r);
        t.setDaemon(true);
        return t;
    });
    static final AtomicInteger pending = new AtomicInteger();
    /** A slow network: a server that holds each request until released or ten seconds pass. */
    static HttpServer held;
    static CountDownLatch release;

    interface Move {
        void run() throws Exception;
    }

    static void setUp() {
        server = GameServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.port());
        Static_data.USER_NAME = "NEO";
        Static_data.SOUNDON = true;
        Static_data.coin_speed = 0;
        Static_data.loading_speed = 0;
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            pending.incrementAndGet();
            background.execute(() -> {
                try {
                    task.run();
                } finally {
                    pending.decrementAndGet();
                }
            });
        });
        Application app = RuntimeEnvironment.getApplication();
        billing = new BillingServiceStandIn(app);
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "InAppBillingService"), billing);
    }

    static void tearDown() {
        if (held != null) {
            release.countDown();
            idle();
            held.stop(0);
            held = null;
        }
        server.stop();
    }

    /** Points the app at a server that holds each request, then answers it with nothing. */
    static void holdRequests() throws IOException {
        release = new CountDownLatch(1);
        held = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        held.createContext("/", ex -> {
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        held.start();
        System.setProperty("http.proxyPort", "" + held.getAddress().getPort());
    }

    /** Asserts that a player's move returns while the held server still has its request. */
    static void quick(Move move) throws Exception {
        long start = System.currentTimeMillis();
        move.run();
        assertTrue("the screen waited for the server", System.currentTimeMillis() - start < 5000);
    }

    /** Sends a request the way the app does, as another player's phone would. */
    static String php(String... strings) throws Exception {
        return new PhpDown().execute(strings).get();
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.performClick());
        idle();
    }

    /** Lets the app's background tasks finish and runs what they hand to the main thread. */
    static void idle() {
        int left;
        do {
            left = pending.get();
            shadowOf(Looper.getMainLooper()).idle();
            if (left > 0) LockSupport.parkNanos(5000000);
        } while (left > 0 || pending.get() > 0);
    }

    /** The text a screen's TextView shows. */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The next screen the activity started, which must be of the given class. */
    static Intent next(Activity activity, Class<? extends Activity> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    /** Opens the next screen the activity started, as the system would. */
    static <T extends Activity> T open(Activity activity, Class<T> screen) {
        return start(screen, next(activity, screen));
    }

    /** The text of the message box the activity opened next. */
    static String dialog(Activity activity) {
        return next(activity, ActivityDialog.class).getStringExtra("context");
    }

    /** Lets a progress screen count to 100 % and close. */
    static void waitFinished(Activity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!activity.isFinishing()) {
            assertTrue("progress did not finish", System.currentTimeMillis() < end);
            Thread.sleep(10);
            idle();
        }
    }
}
