/*
 * Tests the settings rows on the Me tab, page 2 of the main pager. row finds a row by matching the
 * view type of each laid-out child against a MainActivity tag, and spinner takes the spinner
 * inside that row. The language test checks the restart flags, the English tab labels and the
 * stored preference. The launch-tab test checks which page a new launch opens on, and the colour
 * test searches for a seal and checks its filter. The FAQ and About rows must each open a page
 * with the right title and guide file.
 */
package com.fennelio.zhuanke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennelio.zhuanke.activity.AboutActivity;
import com.fennelio.zhuanke.activity.FaqActivity;
import com.rey.material.widget.Spinner;

import org.junit.Test;

import java.util.List;

public class SettingsTest extends AppTestBase {

    @Test
    public void languageChoiceIsStoredForScreensAndRequestsAndRestartsTheMainScreenInIt() {
        MainActivity main = launch();
        // Choosing the second language restarts the main screen in a fresh task, which clears the
        // old back stack.
        spinner(main, MainActivity.TAG_LAN).setSelection(1);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                shadowOf(main).peekNextStartedActivity().getFlags());
        MainActivity again = open(main, MainActivity.class);
        assertTrue(texts(again.getWindow().getDecorView()).containsAll(List.of("Search", "For you", "Me")));
        // The default "zh" means the test fails if nothing was stored under yz_lan_setting.
        assertEquals("en", main.getSharedPreferences("language_choice", Context.MODE_PRIVATE)
                .getString("yz_lan_setting", "zh"));
    }

    @Test
    public void launchTabChoiceOpensThatTabOnTheNextStart() {
        // The choice is saved by one launch and read by the next: the second launch starts on page
        // 1.
        spinner(launch(), MainActivity.TAG_LAUNCH_INDEX).setSelection(1);
        ViewPager pager = launch().findViewById(R.id.vp_horizontal_ntb);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void secondSealColourShowsTheFoundSealsGreyAndTheFirstInColour() {
        MainActivity main = launch();
        spinner(main, MainActivity.TAG_COLOR_TYPE).setSelection(1);
        // With the second colour type the found seals get a colour filter; switching back to type
        // 0 removes it.
        assertTrue(searchedSealsGrey(main));
        spinner(main, MainActivity.TAG_COLOR_TYPE).setSelection(0);
        assertFalse(searchedSealsGrey(main));
    }

    @Test
    public void faqAndAboutRowsOpenTheirPages() {
        MainActivity main = launch();
        row(main, MainActivity.TAG_FAQ).performClick();
        assertPage(open(main, FaqActivity.class), R.string.yz_faq, "faq.html");
        row(main, MainActivity.TAG_ABOUT).performClick();
        assertPage(open(main, AboutActivity.class), R.string.yz_about, "about.html");
    }

    private static void assertPage(Activity page, int title, String file) {
        assertEquals(page.getString(title), ((TextView) page.findViewById(R.id.textview_title)).getText().toString());
        WebView web = page.findViewById(R.id.webContain);
        // Both pages load a file from the guide folder in the app's assets.
        assertEquals("file:///android_asset/guide/" + file, shadowOf(web).getLastLoadedUrl());
    }

    /** Searches on the search tab and tells whether the first seal found has a grey filter. */
    private static boolean searchedSealsGrey(MainActivity main) {
        // The search box sits on page 0, so the pager turns there before typing, even when called
        // straight after a spinner on the Me tab.
        turnTo(main, 0);
        ((EditText) main.findViewById(R.id.keywordsView)).setText("印");
        main.findViewById(R.id.searchBtn).performClick();
        RecyclerView grid = main.findViewById(R.id.yinzhangRecycleView);
        // layout is called on each poll so that newly arrived rows become children and can be
        // counted.
        idleUntil("the seals found", () -> layout(grid).getChildCount() > 0);
        // A null colour filter means the seal is shown in colour.
        return ((ImageView) grid.getChildAt(0).findViewById(R.id.iv_yinzhang)).getColorFilter() != null;
    }

    private static Spinner spinner(MainActivity main, int tag) {
        return row(main, tag).findViewById(R.id.spinner_label);
    }

    /** The settings row with this tag, on the Me tab. */
    private static View row(MainActivity main, int tag) {
        turnTo(main, 2);
        RecyclerView list = layout(main.findViewById(R.id.settingRecycleView));
        for (int i = 0; i < list.getChildCount(); i++) {
            // Settings rows are told apart by view type, and the TAG_ constants double as those
            // types.
            if (list.getChildViewHolder(list.getChildAt(i)).getItemViewType() == tag) {
                return list.getChildAt(i);
            }
        }
        // A tag with no matching laid-out row fails the test here, rather than with a null view
        // later.
        throw new AssertionError("no settings row " + tag);
    }

    private static void turnTo(MainActivity main, int tab) {
        ((ViewPager) main.findViewById(R.id.vp_horizontal_ntb)).setCurrentItem(tab, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView layout(RecyclerView list) {
        // A phone-sized 1080 by 1920 frame lays out enough rows to hold every settings entry being
        // searched for.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }
}
