/*
 * Robolectric tests of MainActivity's start and its exit by the back key. A launch must log one
 * more visit with StandInServer and open the pager on its first tab with 搜索 on screen. The exit
 * test swaps in a SecurityManager that turns System.exit into a SecurityException; back() hands
 * that back as a string, and the old manager is put back afterwards.
 */
package com.fennelio.zhuanke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.fennelio.server.StandInServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class StartTest extends AppTestBase {

    @Test
    public void splashLogsTheVisitAndOpensTheMainScreenOnItsTabs() {
        // Read before launching, so the wait below needs a visit added by this launch, not one
        // counted earlier in the same JVM.
        int visits = StandInServer.visits();
        MainActivity main = launch();
        idleUntil("the visit log", () -> StandInServer.visits() > visits);
        ViewPager pager = main.findViewById(R.id.vp_horizontal_ntb);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(shows(main, "搜索"));
    }

    @Test
    @SuppressWarnings("removal")
    public void backOnceWarnsAndTwiceWithinTwoSecondsLeaves() {
        // Kept so the finally block can restore it; left in place, the exit-blocking manager would
        // also affect later tests in this JVM.
        SecurityManager before = System.getSecurityManager();
        // Every other permission check passes. Only checkExit throws, so the app's exit becomes an
        // exception whose message carries the status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            MainActivity main = launch();
            assertNull(back(main));
            assertEquals(main.getString(R.string.cback), ShadowToast.getTextOfLatestToast());
            // Advancing the main looper's clock by two seconds puts the next press outside the
            // window. It therefore warns again, which gives the second toast counted below.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertNull(back(main));
            assertEquals(2, ShadowToast.shownToastCount());
            // This press follows the second one at once, inside the window, so the app exits with
            // status 0 instead of warning.
            assertEquals("exit 0", back(main));
            assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        } finally {
            System.setSecurityManager(before);
        }
    }

    /** Presses back as the user does; gives the exit the app asked for, if any. */
    private static String back(MainActivity main) {
        try {
            // Only the key-down is sent, which is the event onKeyDown handles.
            main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            return null;
        } catch (SecurityException e) {
            return e.getMessage();
        }
    }
}
