package com.fennelio.zhuanke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.fennelio.server.StandInServer;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void splashLogsTheVisitAndOpensTheMainScreenOnItsTabs() {
        int visits = StandInServer.visits();
        MainActivity main = launch();
        idleUntil("the visit log", () -> StandInServer.visits() > visits);
        ViewPager pager = main.findViewById(R.id.vp_horizontal_ntb);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(shows(main, "搜索"));
        System.out.println(texts(main.getWindow().getDecorView()));
    }
}
