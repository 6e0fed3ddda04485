/*
 * Shows that sharing to WeChat friends from a new account raises the score shown on the Me tab
 * from 0 to 5. The share popup must list the two WeChat targets, and picking the first warns that
 * WeChat is not installed. The test then builds the intent WeChat would send back and starts
 * WXEntryActivity with it, which must finish at once. It polls the score, turning away from the Me
 * tab and back every twentieth check so that the score is asked for again.
 */
package com.fennelio.zhuanke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fennelio.zhuanke.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

public class ShareTest extends AppTestBase {

    @Test
    public void sharingToWeChatFriendsAddsToTheScoreOnTheMeTab() {
        MainActivity main = launch();
        AccountTest.register(main, "share" + System.nanoTime() + "@test.example");
        // score gives null while the sign button is hidden, so "0" also shows the button is
        // visible to a signed-in user.
        assertEquals("0", score(main));

        main.findViewById(R.id.shareBtn).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        RecyclerView list = pop.getContentView().findViewById(R.id.recycler_view);
        // Two zero specs are UNSPECIFIED with size 0, letting the rows take their natural size
        // before the 1000 by 400 layout.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 400);
        assertEquals("[微信朋友, 朋友圈]", texts(list).toString());
        list.getChildAt(0).performClick();
        // Without WeChat on the device, the first target only shows this toast; the reply below is
        // faked instead.
        assertEquals(main.getString(R.string.l_wechat_notinstall), ShadowToast.getTextOfLatestToast());

        // WeChat answers the share by starting WXEntryActivity with the SDK's message extras.
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        // ERR_OK makes the response a successful share.
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp", wx = "com.tencent.mm";
        Intent answer = new Intent().putExtras(extras)
                .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
                .putExtra(ConstantsAPI.CONTENT, content)
                .putExtra(ConstantsAPI.SDK_VERSION, Build.SDK_INT)
                .putExtra(ConstantsAPI.APP_PACKAGE, wx)
                .putExtra(ConstantsAPI.CHECK_SUM, a.a(content, Build.SDK_INT, wx));
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        // WXEntryActivity finishes itself once it has handled the response.
        assertTrue(entry.isFinishing());
        int[] tries = {0};
        idleUntil("the shared score", () -> {
            // tries counts from 0, so the tabs are turned on checks 0, 20, 40 and so on. That
            // leaves the request time to answer between refreshes.
            if (tries[0]++ % 20 == 0) {
                meTab(main); // coming back to the Me tab asks for the score again
            }
            return "5".equals(score(main));
        });
        // The set schemes reports for the gshareres route must hold only https.
        assertEquals(Set.of("https"), schemes("gshareres"));
    }

    /** Turns to another tab and back to the Me tab, which then loads the user's info anew. */
    private static void meTab(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.vp_horizontal_ntb);
        // A page other than the Me tab is needed first; without leaving page 2, setting it again
        // would not bring it back into view.
        pager.setCurrentItem(0, false);
        pager.setCurrentItem(2, false);
    }

    private static String score(MainActivity main) {
        View sign = main.findViewById(R.id.signBtn);
        // The text is read only when the button is on screen; otherwise score gives null, which
        // never equals a score.
        return sign != null && sign.isShown() ? ((TextView) sign).getText().toString() : null;
    }
}
