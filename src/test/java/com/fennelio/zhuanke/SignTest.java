/*
 * Covers the daily sign-in screen opened from the sign button on the main screen. The first test
 * waits for the success text and reads the day's record from the calendar. It taps another day,
 * where the notes read "暂无~~~", then the signed day, where they show the record. After going back,
 * the main screen's score must read 10. The second test reopens the screen on the same day and
 * expects the record without a second sign-in. tap turns a date into a touch point in the month
 * grid.
 */
package com.fennelio.zhuanke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fennelio.zhuanke.activity.SignActivity;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;

import org.junit.Test;

import java.util.Calendar;
import java.util.List;
import java.util.Set;

public class SignTest extends AppTestBase {

    @Test
    public void signingInAddsScoreAndTheCalendarShowsTheDaysNotes() {
        MainActivity main = launch();
        // A unique address gives a new account with no sign-in yet today.
        AccountTest.register(main, "sign" + System.nanoTime() + "@seal.example");
        SignActivity sign = openSign(main);
        idleUntil("the sign-in", () -> shows(sign, sign.getString(R.string.l_sign_succ)));
        // Only this month's events are read, and the first is taken as today's record.
        Event signed = records(sign).get(0);
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(signed.getTimeInMillis());
        TextView info = sign.findViewById(R.id.eventInfo);
        Calendar other = (Calendar) day.clone();
        // Day 1 is used as the other day unless the sign-in fell on the 1st, in which case day 2
        // is used; either way the day is in the same month but not the signed one.
        other.set(Calendar.DAY_OF_MONTH, day.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
        tap(sign, other);
        assertEquals("暂无~~~", info.getText().toString());
        tap(sign, day);
        // A tapped day lists its notes followed by a newline, unlike the text shown when the
        // screen opens.
        assertEquals(signed.getData() + "\n", info.getText().toString());

        sign.findViewById(R.id.button_back).performClick();
        assertTrue(sign.isFinishing());
        // Restarting the main activity by hand makes it fetch the user's score again.
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(main);
        TextView score = main.findViewById(R.id.signBtn);
        idleUntil("the new score", () -> score.getText().toString().equals("10"));
        // The sets schemes reports for the gsign and gscoredatas routes must hold only https.
        assertEquals(Set.of("https"), schemes("gsign"));
        assertEquals(Set.of("https"), schemes("gscoredatas"));
    }

    @Test
    public void reopenedOnASignedDayItShowsTheRecordsWithoutSigningAgain() {
        MainActivity main = launch();
        AccountTest.register(main, "sign" + System.nanoTime() + "@seal.example");
        SignActivity first = openSign(main);
        idleUntil("the sign-in", () -> shows(first, first.getString(R.string.l_sign_succ)));
        first.findViewById(R.id.button_back).performClick();
        // The restart also returns the main screen to a state where the sign button opens the
        // screen again.
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(main);
        SignActivity again = openSign(main);
        Event signed = records(again).get(0);
        // On opening, the stored record is shown without a trailing newline.
        assertEquals(signed.getData(), ((TextView) again.findViewById(R.id.eventInfo)).getText().toString());
        // The success text must not appear, since the day is already signed.
        assertFalse(shows(again, again.getString(R.string.l_sign_succ)));
    }

    private static SignActivity openSign(MainActivity main) {
        main.findViewById(R.id.signBtn).performClick();
        return open(main, SignActivity.class);
    }

    private static List<Event> records(SignActivity sign) {
        CompactCalendarView cal = sign.findViewById(R.id.compactcalendar_view);
        // Events come from a request, so the test waits until the current month has at least one.
        idleUntil("the sign-in records", () -> !cal.getEventsForMonth(cal.getFirstDayOfCurrentMonth()).isEmpty());
        return cal.getEventsForMonth(cal.getFirstDayOfCurrentMonth());
    }

    /** Taps the calendar's cell of day as a finger would (weeks start on Monday, the library's default). */
    private static void tap(SignActivity sign, Calendar day) {
        CompactCalendarView cal = sign.findViewById(R.id.compactcalendar_view);
        // A frame on screen: the calendar places its day cells while drawing (legacy graphics draw none).
        cal.draw(new Canvas(Bitmap.createBitmap(cal.getWidth(), cal.getHeight(), Bitmap.Config.ARGB_8888)));
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // (DAY_OF_WEEK + 5) % 7 gives the first day's column with Monday as 0 and Sunday as 6. For
        // a month starting on Wednesday, (4 + 5) % 7 = 2, so the 10th falls in cell 9 + 2 = 11,
        // which is column 4 of week 1.
        int cell = day.get(Calendar.DAY_OF_MONTH) - 1 + (first.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // The +1 in y skips one row above the first week, and the 0.5 aims at the middle of the
        // cell. getWidth() / 7 is integer division; a width of 320 gives 45, so column 4 is at x =
        // 202.5.
        float x = cal.getWidth() / 7 * (cell % 7 + 0.5f), y = cal.getHeightPerDay() * (cell / 7 + 1.5f);
        long t = SystemClock.uptimeMillis();
        cal.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down at the same point, so the calendar treats it as a tap
        // rather than a fling.
        cal.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
