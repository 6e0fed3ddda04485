/*
 * Robolectric tests of the app's update check and download. The first test launches MainActivity
 * and waits for the alert, whose message must equal the description in the served version.xml. It
 * then accepts the alert and follows the download, shown in a ProgressDialog, until the handler
 * gets 1603; after that nothing may be started, the dialog closes and the load-failure text shows.
 * The second test runs CheckVersionTask twice on the test thread, first through an unreachable
 * proxy and then directly, and expects 1602 and then 1601 with the parsed UpdataInfo.
 */
package com.fennelio.zhuanke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fennelio.utils.upgrade.CheckVersionTask;
import com.fennelio.utils.upgrade.UpdataInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class UpdateTest extends AppTestBase {

    @Test
    public void newerServerVersionOffersTheUpdateAndRefusesAForeignPackage() throws Exception {
        MainActivity main = launch();
        // Runs the main-thread work delayed by up to 1100 ms after launch, before polling for the
        // dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        idleUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With (?s) the dot also matches line breaks, so the whole file is replaced by the text
        // between the description tags. For <info><description>Fix</description></info> that is
        // Fix.
        String xml = Files.readString(Paths.get("stubs/server/data/version.xml"));
        assertEquals(xml.replaceAll("(?s).*<description>(.*)</description>.*", "$1"),
                shadowOf(dialog).getMessage().toString());

        // The click only queues its work; the idle below runs it, and that shows the
        // ProgressDialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ProgressDialog pd = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(pd.isShowing());
        long size = Files.size(Paths.get("stubs/server/files/zhuanke-2.2.apk"));
        // The download thread reports 1603 once the package fails the signature check.
        for (int i = 0; i < 400 && !main.mHandler.hasMessages(1603); i++) {
            Thread.sleep(25);
        }
        assertTrue("no 1603", main.mHandler.hasMessages(1603));
        // Max and progress both equal the file's size, so the whole package was read before the
        // check.
        assertEquals(size, pd.getMax());
        assertEquals(size, pd.getProgress());
        // Handling 1603 must start no activity, close the progress dialog and leave the
        // load-failure text on screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(pd.isShowing());
        assertTrue(shows(main, main.getString(R.string.e_load_fiale)));
    }

    @Test
    public void checkVersionTaskReportsTheNewerVersionOr1602WhenTheHostCannotBeReached() {
        List<Message> got = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Copied because the looper recycles msg once handleMessage returns, which would
                // clear what and obj.
                got.add(Message.obtain(msg));
            }
        };
        ProxySelector direct = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() { // a network whose only way out is down
            @Override
            public List<Proxy> select(URI uri) {
                // createUnresolved skips the lookup, and a name under .invalid never resolves. Any
                // request routed by the default selector therefore fails to connect.
                return List.of(new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved("proxy.invalid", 8080)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        try {
            // run() executes on the test thread and finishes before the finally block restores the
            // direct selector. Its message waits on the main looper until the idle below.
            new CheckVersionTask(handler).run();
        } finally {
            ProxySelector.setDefault(direct);
        }
        new CheckVersionTask(handler).run();
        shadowOf(Looper.getMainLooper()).idle();
        // Messages arrive in posting order: 1602 from the proxied run, then 1601 from the direct
        // one.
        assertEquals(2, got.size());
        assertEquals(1602, got.get(0).what);
        assertEquals(1601, got.get(1).what);
        UpdataInfo info = (UpdataInfo) got.get(1).obj;
        assertEquals("2.2", info.getVersion());
        assertEquals("http://api.example/files/zhuanke-2.2.apk", info.getUrl());
    }
}
