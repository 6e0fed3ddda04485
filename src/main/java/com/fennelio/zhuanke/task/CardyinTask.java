/*
 * Fetches the items of one card in the background and replaces the adapter's list with them.
 * doInBackground passes the URL in params[0] to parseYinzhangJSON. That method posts client and
 * cardid, decodes the reply in two steps, Base64-decodes it and reads data.yinzhangs into
 * CardYinEntity objects. onPostExecute then installs the list on the UI thread.
 */
package com.fennelio.zhuanke.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.fennelio.utils.MsHttp;
import com.fennelio.utils.MsUnits;
import com.fennelio.zhuanke.AndroidApp;
import com.fennelio.zhuanke.adapter.CardAdapter;
import com.fennelio.zhuanke.entity.CardYinEntity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class CardyinTask extends AsyncTask<String, Integer, List<CardYinEntity>> {
    private Context mContext ;
    private CardAdapter adapter ;
    private int cardId ;

    public CardyinTask(Context c , CardAdapter adapter , int cardId) {
        mContext = c ;
        this.adapter = adapter ;
        this.cardId = cardId ;
    }

    @Override
    protected List<CardYinEntity> doInBackground(String... params) {
        // params[0] must hold the request URL; executing with no arguments throws
        // ArrayIndexOutOfBoundsException.
        return parseYinzhangJSON(params[0]);
    }

    @Override
    protected void onPostExecute(List<CardYinEntity> result) {
        // The result replaces the adapter's list rather than appending, so an empty reply clears
        // the displayed cards.
        adapter.setList(result);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPreExecute() {
    }

    public List<CardYinEntity> parseYinzhangJSON(String url) {
        List<CardYinEntity> yins = new ArrayList<CardYinEntity>() ;
        //参数
        MsHttp.HttpArgs args = new MsHttp.HttpArgs();
        args.put("client", "Android");
        // Concatenating with "" sends the int as decimal text, e.g. cardId 12 becomes "12".
        args.put("cardid", "" + cardId );
        byte[] encBytes = MsHttp.postDataGetBytes(args, url);
        byte[] decBytes = MsUnits.m_dec( encBytes );
        String decStr = AndroidApp.getIns().zkDeFromArrJNI( decBytes ) ;
        // A null or empty decoded string skips parsing and returns the empty list.
        if( decStr == null || decStr.isEmpty() ) {
        }
        else {
            byte[] json = Base64.decode( decStr.getBytes(), Base64.DEFAULT );
            String jsonStr = new String( json );
            JsonObject res = MsUnits.parseJson(jsonStr);
            // Gson's get returns null for a missing key, so a reply lacking data, yinzhangs or any
            // item field throws here and aborts the task.
            JsonObject data = res.get("data").getAsJsonObject();
            JsonArray yinzhangs = data.get("yinzhangs").getAsJsonArray();
            //获得图片等信息
            for( int i = 0 ; i < yinzhangs.size() ; i ++ ) {
                JsonObject single = yinzhangs.get(i).getAsJsonObject();
                String src = single.get("src").getAsString() ;
                String title = single.get("msg").getAsString() ;
                String yinpu = single.get("y_t").getAsString() ;
                // c_t is stored after construction via setcTitle because the constructor takes
                // only the base fields.
                String cTitle = single.get("c_t").getAsString() ;
                CardYinEntity yinzhang = new CardYinEntity( src , title, yinpu ) ;
                yinzhang.setType( single.get("t").getAsInt() );
                yinzhang.setcTitle(cTitle);
                yins.add( yinzhang ) ;
            }
        }
        return yins ;
    }
}
