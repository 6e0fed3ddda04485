/*
 * Drives keyword search on the main screen and the two ways to open a found seal. search types a
 * keyword, clicks the search button and waits until the grid's texts change from a given list. It
 * cannot detect a search whose results equal that list. shown lays the grid out in a tall frame
 * and collects its texts. Each seal adds three entries: name, source book and style. The tests
 * open the large picture with a tap and the seal text with a double tap on the title.
 */
package com.fennelio.zhuanke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fennelio.zhuanke.activity.YinzhangInfoActivity;
import com.fennelio.zhuanke.activity.YinzhangTxtActivity;

import org.junit.Test;

import java.util.List;

public class SearchTest extends AppTestBase {

    @Test
    public void keywordFillsTheGridEmptyKeywordKeepsItNoMatchEmptiesIt() {
        MainActivity main = launch();
        // The empty before-list means any result ends the wait.
        List<String> han = search(main, "汉印分韵", List.of());
        assertEquals(List.of("长乐未央", "《汉印分韵》", "朱文", "千秋万岁", "《汉印分韵》", "白文"), han);
        // oInfo is expected to stay hidden once results are shown.
        assertFalse(main.findViewById(R.id.oInfo).isShown());

        type(main, "  "); // blank: no request, the grid stays
        // Nothing changes for a blank keyword, so the test waits half a second of wall time and
        // then checks that the grid is unchanged.
        long later = System.currentTimeMillis() + 500;
        idleUntil("a moment", () -> System.currentTimeMillis() > later);
        assertEquals(han, shown(grid(main)));

        // Passing the previous rows as before waits for a real change; the result then holds only
        // the new seals, proving they replaced the old rows instead of being added to them.
        List<String> yun = search(main, "云溪", han); // replaces the rows, not appends
        assertEquals(List.of("宁静致远", "《云溪印谱》", "朱文", "清风明月", "《云溪印谱》", "朱白"), yun);
        // The empty result differs from yun, so the wait ends even though the grid ends up empty.
        assertEquals(List.of(), search(main, "无此印", yun));
    }

    @Test
    public void tappingASealPictureOpensItLarge() {
        MainActivity main = launch();
        search(main, "长乐", List.of());
        cell(main).findViewById(R.id.iv_yinzhang).performClick();
        YinzhangInfoActivity info = open(main, YinzhangInfoActivity.class);
        assertEquals("长乐未央", ((TextView) info.findViewById(R.id.textview_title)).getText().toString());
        View picture = info.findViewById(R.id.imageView);
        // seal1.png is 64 px wide, the loading placeholder 96 px
        idleUntil("the seal picture", () -> drawnWidth(picture) == 64);
    }

    @Test
    public void doubleTappingASealTitleOpensItsText() {
        MainActivity main = launch();
        search(main, "金石", List.of());
        View title = cell(main).findViewById(R.id.yz_title);
        long t = SystemClock.uptimeMillis();
        // Two down-up pairs 100 ms apart, each up coming 30 ms after its down, form a double tap
        // at (5, 5) inside the title.
        for (long at : new long[] {t, t + 100}) {
            title.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 5, 5, 0));
            title.dispatchTouchEvent(MotionEvent.obtain(at, at + 30, MotionEvent.ACTION_UP, 5, 5, 0));
        }
        YinzhangTxtActivity txt = open(main, YinzhangTxtActivity.class);
        assertEquals("金石寿", ((TextView) txt.findViewById(R.id.yz_txt)).getText().toString());
    }

    private static void type(MainActivity main, String keyword) {
        ((EditText) main.findViewById(R.id.keywordsView)).setText(keyword);
        main.findViewById(R.id.searchBtn).performClick();
    }

    /** Searches and waits until the grid shows something other than before. */
    private static List<String> search(MainActivity main, String keyword, List<String> before) {
        type(main, keyword);
        // The wait cannot end if the new results equal before.
        idleUntil("results for " + keyword, () -> !shown(grid(main)).equals(before));
        return shown(grid(main));
    }

    private static RecyclerView grid(MainActivity main) {
        return main.findViewById(R.id.yinzhangRecycleView);
    }

    private static View cell(MainActivity main) {
        return grid(main).findViewHolderForAdapterPosition(0).itemView;
    }

    /** The texts of all the grid's cells, laid out tall enough to hold every row. */
    private static List<String> shown(RecyclerView grid) {
        // RecyclerView lays out only the rows that fit, so a 3000 px tall frame makes sure every
        // found seal is a child when the texts are collected.
        grid.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 320, 3000);
        return texts(grid);
    }

    /** The width of the bitmap the view draws. */
    private static int drawnWidth(View view) {
        // A one-element array lets the anonymous Canvas write the width back; if nothing is drawn
        // as a bitmap, the result stays 0.
        int[] width = {0};
        // The Canvas records the drawn bitmap's width and draws nothing, which makes it possible
        // to tell the placeholder from the loaded picture.
        view.draw(new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) { // real graphics
                width[0] = bitmap.getWidth();
            }

            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) { // legacy graphics
                width[0] = bitmap.getWidth();
            }
        });
        return width[0];
    }
}
