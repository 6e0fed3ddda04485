/*
 * Covers the recommendation cards on the second tab. The first card is checked against the entry
 * with the same msg in the server's seals.json. Each swipe must then remove exactly one card and
 * bring up a different one. Swiping away the last card leaves the list empty until a new batch
 * loads. top reads the card at adapter position 0, and swipe drags that card off to the left.
 */
package com.fennelio.zhuanke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

public class RecTest extends AppTestBase {

    @Test
    public void cardsShowRecommendedSealsSwipingTakesThemAwayAndTheLastBringsANewBatch() throws Exception {
        MainActivity main = launch();
        ((ViewPager) main.findViewById(R.id.vp_horizontal_ntb)).setCurrentItem(1);
        RecyclerView cards = main.findViewById(R.id.searchRecyclerView);
        idleUntil("the cards", () -> cards.getChildCount() > 0);
        // Batches rotate, so the top card differs from run to run; its name is used to find the
        // matching record. If several records share a name, the last one wins.
        JsonObject seal = null; // batches rotate: find the top card's seal in the server's data
        for (JsonElement e : JsonParser.parseString(Files.readString(Paths.get("stubs/server/data/seals.json"))).getAsJsonArray()) {
            if (e.getAsJsonObject().get("msg").getAsString().equals(top(cards, R.id.tv_name))) {
                seal = e.getAsJsonObject();
            }
        }
        // y_t is shown in tv_constellation and c in c_title.
        assertEquals(seal.get("y_t").getAsString(), top(cards, R.id.tv_constellation));
        assertEquals(seal.get("c").getAsString(), top(cards, R.id.c_title));

        // With n cards this loop swipes n-1 times. For 3 cards, left goes 3 then 2, leaving 2 then
        // 1 cards, and the final swipe below empties the list.
        for (int left = cards.getAdapter().getItemCount(); left > 1; left--) {
            String shown = top(cards, R.id.tv_name);
            swipe(cards);
            assertEquals(left - 1, cards.getAdapter().getItemCount());
            // After a swipe the new top card must differ from the one that was dragged away.
            assertNotEquals(shown, top(cards, R.id.tv_name));
        }
        swipe(cards);
        assertEquals(0, cards.getChildCount());
        // Idling a full second lets the removal animation finish and the request for the next
        // batch go out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        idleUntil("a new batch", () -> cards.getChildCount() > 0);
        assertTrue(top(cards, R.id.tv_name).length() > 0);
    }

    private static String top(RecyclerView cards, int id) {
        // Adapter position 0 is the top card. It has to be laid out, since
        // findViewHolderForAdapterPosition gives nothing for an unbound position.
        View card = cards.findViewHolderForAdapterPosition(0).itemView;
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /** Drags the top card from the middle to the left edge with the finger, then lets go. */
    private static void swipe(RecyclerView cards) {
        // The drag starts at the centre. With a width of 320, x is 160 and each of the ten moves
        // steps 16 px to the left.
        float x = cards.getWidth() / 2f, y = cards.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        cards.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves at 20 ms apart end at x = 0 after 200 ms, a fast drag that carries the
            // card past the edge.
            cards.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x - i * x / 10, y, 0));
        }
        // The finger lifts at the left edge 20 ms after the last move.
        cards.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 0, y, 0));
        // Idling 800 ms lets the card fly off and the adapter drop it before the next check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
    }
}
