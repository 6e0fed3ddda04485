/*
 * Shared base for the Robolectric tests. It starts the server for each test class, records every
 * URI the app connects to through a wrapping ProxySelector, and opens screens by following the
 * intents they start, as Android would. launch finds the launcher activity from the manifest and
 * waits for it to finish; open then builds each next screen from the intent the previous one
 * started. idleUntil polls a condition while draining the main looper. texts and shows search a
 * screen's visible TextViews.
 */
package com.fennelio.zhuanke;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennelio.server.StandInServer;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

/** Starts the stand-in server and opens screens the way the app's users reach them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** Each address the app connects to, as the proxy selector is asked for it. */
    private static final List<URI> CONNECTED = Collections.synchronizedList(new ArrayList<>());
    /**
     * Once true, later calls of startServer in the same run leave the selector alone, so each URI
     * is recorded only once.
     */
    private static boolean recording;

    @BeforeClass
    public static void startServer() {
        // Called for every test class, unlike the selector setup below it.
        StandInServer.start();
        if (!recording) {
            recording = true;
            // The previous selector is kept and every lookup is forwarded to it, so connections go
            // where they would have gone anyway; only the URI is recorded.
            ProxySelector direct = ProxySelector.getDefault();
            ProxySelector.setDefault(new ProxySelector() {
                @Override
                public List<Proxy> select(URI uri) {
                    // HttpURLConnection asks the default selector for a proxy before it connects,
                    // so each request's URI, with its scheme and query, lands here.
                    CONNECTED.add(uri);
                    return direct.select(uri);
                }

                @Override
                public void connectFailed(URI uri, SocketAddress sa, IOException e) {
                    direct.connectFailed(uri, sa, e);
                }
            });
        }
    }

    /** The schemes that the requests of the API route Api/Index/route went over so far. */
    public static Set<String> schemes(String route) {
        Set<String> out = new TreeSet<>();
        // Iterating a synchronizedList needs its lock held, because requests on other threads may
        // add URIs meanwhile.
        synchronized (CONNECTED) {
            for (URI uri : CONNECTED) {
                if (("s=/Api/Index/" + route).equals(uri.getQuery())) {
                    out.add(uri.getScheme());
                }
            }
        }
        return out;
    }

    /** Runs the main looper until cond holds (network replies arrive from other threads). */
    public static void idleUntil(String what, BooleanSupplier cond) {
        // Tries at most 400 rounds of 25 ms, about 10 s plus looper work, before the assert names
        // what it was waiting for.
        for (int i = 0; i < 400 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out waiting for " + what, cond.getAsBoolean());
    }

    /** Launches the launcher activity as Android does and follows the splash to the main screen. */
    public static MainActivity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first launcher match in this package is taken as the entry screen.
        String launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0).activityInfo.name;
        Intent start = new Intent(main).setClassName(RuntimeEnvironment.getApplication(), launcher);
        Class<? extends Activity> type = loadClass(launcher).asSubclass(Activity.class);
        // setup runs create, start and resume, as a real launch does.
        Activity welcome = Robolectric.buildActivity(type, start).setup().get();
        // open then expects the finished launcher screen to have started MainActivity.
        idleUntil("the splash to finish", welcome::isFinishing);
        return open(welcome, MainActivity.class);
    }

    /** Opens the activity that from started last, as Android would. */
    public static <T extends Activity> T open(Activity from, Class<T> type) {
        // The intent is removed from the shadow's record, so each started intent can be opened
        // only once.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("no screen was started", next != null);
        // If another screen was started, the message names the component that was started.
        assertTrue("started " + next.getComponent(), next.getComponent().getClassName().equals(type.getName()));
        ActivityController<T> controller = Robolectric.buildActivity(type, next).setup();
        // Lets work the new screen posted during setup run before the caller inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Only TextViews that are shown count, meaning the view and all its ancestors are visible.
        // Buttons and EditTexts are TextViews too, so their text is included.
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * Needs an exact match: text that contains the wanted string with more around it does not
     * count.
     */
    public static boolean shows(Activity activity, String text) {
        return texts(activity.getWindow().getDecorView()).contains(text);
    }

    private static Class<?> loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
