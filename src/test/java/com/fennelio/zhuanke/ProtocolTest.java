/*
 * Exercises the app's HTTP layer against the local server. The first test posts a search, runs the
 * reply through MsUnits.m_dec and the app's two native calls, then decodes the Base64 into JSON
 * and checks its seal. The second test checks that a bad route and an unknown host each come back
 * as null. It also checks that the visit-log post returns parsed JSON whose count has grown.
 */
package com.fennelio.zhuanke;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.fennelio.server.StandInServer;
import com.fennelio.utils.MsHttp;
import com.fennelio.utils.MsUnits;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

public class ProtocolTest extends AppTestBase {

    private static final String API = "http://api.example/index.php?s=/Api/Index/";

    @Test
    public void anEncodedReplyDecodesToTheServersJson() {
        MsHttp.HttpArgs args = new MsHttp.HttpArgs();
        args.put("txt", "长乐");
        byte[] reply = MsHttp.postDataGetBytes(args, API + "search");
        // m_dec is applied first; zkDeFromArrJNI then turns its bytes into Base64 text.
        byte[] step1 = MsUnits.m_dec(reply);
        AndroidApp app = AndroidApp.getIns();
        String base64 = app.zkDeFromArrJNI(step1);
        // Re-encoding the Base64 with zkEncJNI must give back the exact step1 bytes, so the two
        // native calls are inverses of each other.
        assertArrayEquals(step1, app.zkEncJNI(base64));
        // The Base64 text decodes to the server's JSON; status 1 marks success.
        JsonObject json = MsUnits.parseJson(new String(Base64.decode(base64.getBytes(), Base64.DEFAULT)));
        assertEquals(1, json.get("status").getAsInt());
        JsonArray seals = json.getAsJsonObject("data").getAsJsonArray("yinzhangs");
        assertEquals(1, seals.size());
        assertEquals("长乐未央", seals.get(0).getAsJsonObject().get("msg").getAsString());
        assertEquals("《汉印分韵》", seals.get(0).getAsJsonObject().get("y_t").getAsString());
    }

    @Test
    public void failedPostsGiveNullAndTheVisitLogReplyIsParsed() {
        MsHttp.HttpArgs args = new MsHttp.HttpArgs();
        // Neither a missing route nor an unreachable host throws; postDataGetBytes reports both as
        // null.
        assertNull(MsHttp.postDataGetBytes(args, API + "nosuchroute"));
        assertNull(MsHttp.postDataGetBytes(args, "http://unknown-host.example/index.php"));
        // The count is read before posting, so the reply's visits value must be strictly larger
        // once this visit is logged.
        int visits = StandInServer.visits();
        JsonObject log = MsHttp.postData(args, "http://www.devsite.example/Apps/chinalfragrance/visitlog.php");
        assertEquals(1, log.get("status").getAsInt());
        assertTrue(log.get("visits").getAsInt() > visits);
    }
}
