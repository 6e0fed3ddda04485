/*
 * Checks the experts screen against the server's expert data. The first test registers a fresh
 * account, opens the experts list from the main screen and reads each row's name, picture count,
 * text and avatar. It then drives the per-row popup: first with the adapter's built-in handling,
 * which shows a toast or a comment view, then with a custom listener. The second test rebinds a
 * single view holder to rows with and without pictures, as recycling does, to prove that no row
 * keeps the previous row's grid or avatar. The popup helper always acts on the first row.
 */
package com.fennelio.zhuanke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.fennelio.zhuanke.activity.ExpertActivity;
import com.fennelio.zhuanke.adapter.ExpertListAdapter;
import com.fennelio.zhuanke.entity.ExpertEntity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class ExpertTest extends AppTestBase {

    @Test
    public void signedInUserReadsTheExpertsAndLikesAndComments() {
        MainActivity main = launch();
        // The nanoTime suffix gives each run a new address, so registration never collides with an
        // account left by an earlier run.
        AccountTest.register(main, "expert" + System.nanoTime() + "@test.example");
        View goExpert = main.findViewById(R.id.goExpertBtn);
        assertTrue(goExpert.isShown());
        goExpert.performClick();
        // The click only queues the activity start; open picks up the started ExpertActivity from
        // main.
        ExpertActivity experts = open(main, ExpertActivity.class);

        RecyclerView list = experts.findViewById(R.id.expertsRecycleView);
        // Rows arrive only after the expert request answers, so the test polls rather than reading
        // the list at once.
        idleUntil("the experts", () -> list.getChildCount() > 0);
        // An exact 320 by 3000 frame is tall enough for all three rows to be laid out, so
        // getChildCount covers every expert rather than only those a phone screen would show.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 3000);
        List<String> names = new ArrayList<>();
        List<Integer> pictures = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // The first text in each row's view tree is the expert's name.
            names.add(texts(list.getChildAt(i)).get(0));
            // Each row's nine-picture grid holds one child per picture, so the counts 2, 1 and 4
            // match the picture lists the server sends.
            pictures.add(((ViewGroup) list.getChildAt(i).findViewById(R.id.item_nice9_image)).getChildCount());
        }
        assertEquals(List.of("陈石溪", "林墨斋", "周印禅"), names);
        assertEquals(List.of(2, 1, 4), pictures);
        assertTrue(shows(experts, "取法明清流派印，细朱文清雅秀劲，常刻书斋闲章。"));
        ImageView avatar = list.getChildAt(0).findViewById(R.id.expert_avatarView);
        // avatar1.png is 64 px wide, the placeholder 48 px
        idleUntil("the avatar", () -> avatar.getDrawable().getIntrinsicWidth() == 64);

        // Before any listener is set, the adapter handles a like itself and answers with a toast.
        popup(list, R.id.tv_zan);
        assertEquals("赞", ShadowToast.getTextOfLatestToast());
        popup(list, R.id.tv_comment);
        assertTrue(shows(experts, "评论"));

        List<String> liked = new ArrayList<>();
        ((ExpertListAdapter) list.getAdapter()).setOnPopItemClickListener((expert, type) -> liked.add(expert.getRealname()));
        popup(list, R.id.tv_zan); // the first row, bound before the others
        assertEquals(List.of("陈石溪"), liked);
    }

    @Test
    public void aRecycledRowShowsItsOwnPicturesAndAvatar() {
        // A one-picture list fills the grid; the empty list given to bare is the case where the
        // grid must be hidden.
        ExpertEntity full = new ExpertEntity(List.of("http://api.example/files/expert2_1.png"));
        full.setAvatar("http://api.example/files/avatar2.png");
        ExpertEntity bare = new ExpertEntity(new ArrayList<>());
        Context context = RuntimeEnvironment.getApplication();
        // The list full, bare, full lets one holder go from a filled row to an empty one and back.
        RecyclerView.Adapter adapter = new ExpertListAdapter(context, List.of(full, bare, full));
        // A single holder is created and then bound to all three positions in turn, standing in
        // for a recycled row.
        RecyclerView.ViewHolder row = adapter.createViewHolder(new FrameLayout(context), 0);
        View grid = row.itemView.findViewById(R.id.item_nice9_image);
        ImageView avatar = row.itemView.findViewById(R.id.expert_avatarView);
        adapter.bindViewHolder(row, 0);
        idleUntil("the avatar", () -> avatar.getDrawable().getIntrinsicWidth() == 64);
        adapter.bindViewHolder(row, 1);
        // A row without pictures must hide the grid the previous binding showed.
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(48, avatar.getDrawable().getIntrinsicWidth()); // the placeholder
        adapter.bindViewHolder(row, 2);
        // Binding a row with pictures again has to make the hidden grid visible once more.
        assertEquals(View.VISIBLE, grid.getVisibility());
    }

    private static void popup(RecyclerView list, int button) {
        // Every popup comes from the first row's handle button, which is why the listener check
        // expects the first expert's name.
        list.getChildAt(0).findViewById(R.id.handleBtn).performClick();
        // The popup is looked up through the application's shadow because the adapter does not
        // hand it out.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(button).performClick();
    }
}
