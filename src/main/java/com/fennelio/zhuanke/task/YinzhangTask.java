/*
 * Searches by keywords in the background and feeds the resulting seal entities to a
 * YinzhangAdapter, either appending them or replacing what it holds. The constructor fixes the
 * mode and keywords. doInBackground posts the keywords to the URL in params[0], along with client,
 * device and channel fields. parseYinzhangJSON decodes the encrypted reply, Base64-decodes it and
 * parses data.yinzhangs. onPostExecute applies the list on the UI thread according to the mode.
 */
package com.fennelio.zhuanke.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.fennelio.utils.AppUtils;
import com.fennelio.utils.MsHttp;
import com.fennelio.utils.MsUnits;
import com.fennelio.zhuanke.AndroidApp;
import com.fennelio.zhuanke.R;
import com.fennelio.zhuanke.adapter.YinzhangAdapter;
import com.fennelio.zhuanke.entity.YinzhangEntity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class YinzhangTask extends AsyncTask<String, Integer, List<YinzhangEntity>> {
    private Context mContext ;
    /**
     * Any value other than 1 or 2 makes onPostExecute drop the result without touching the
     * adapter.
     */
    private int isAddition = 1; // 是否是追加至数组尾部，1 代表追加在尾部 ，2 代表覆盖原有数据
    private YinzhangAdapter adapter ;
    private String keywords ;

    public YinzhangTask(Context c , int isAddition , YinzhangAdapter adapter , String keywords ) {
        mContext = c ;
        this.isAddition = isAddition ;
        this.adapter = adapter ;
        this.keywords = keywords ;
    }

    @Override
    protected List<YinzhangEntity> doInBackground(String... params) {
        return parseYinzhangJSON(params[0], keywords );
    }

    @Override
    protected void onPostExecute(List<YinzhangEntity> result) {
        // In mode 1 an empty result appends nothing; in mode 2 it clears the adapter's items.
        if( isAddition == 1 ) {
            adapter.addItemLast(result);
            adapter.notifyDataSetChanged();
        }
        else if( isAddition == 2 ) {
            adapter.setYinzhangEntities(result);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPreExecute() {
    }

    public List<YinzhangEntity> parseYinzhangJSON(String url , String keywords ) {
        List<YinzhangEntity> yins = new ArrayList<YinzhangEntity>() ;
        //参数
        MsHttp.HttpArgs args = new MsHttp.HttpArgs();
        args.put("client", "Android");
        args.put("txt",keywords );
        //@添加设备标识编码
        String device_id = AppUtils.getDeviceMark( AndroidApp.getIns().getApplicationContext() ) ;
        args.put("device_id",device_id);
        //@添加应用渠道编码
        String app_channel = mContext.getResources().getString(R.string.app_channel);
        Log.e("===", app_channel );
        args.put("app_channel",app_channel);
        byte[] encBytes = MsHttp.postDataGetBytes(args, url);
        // A null reply skips decoding and returns the empty list instead of passing null to the
        // decoder.
        if (encBytes == null) {
        } else {
            byte[] decBytes = MsUnits.m_dec( encBytes );
            String decStr = AndroidApp.getIns().zkDeFromArrJNI( decBytes ) ;
            if( decStr == null || decStr.isEmpty() ) {
            }
            else {
                    // The decoded bytes become a String with the platform default charset, which
                    // is UTF-8 on Android.
                    byte[] json = Base64.decode( decStr.getBytes(), Base64.DEFAULT );
                    String jsonStr = new String( json );
                    Log.e("|||==007==net:", jsonStr);
                    JsonObject res = MsUnits.parseJson(jsonStr);
                    // Gson's get returns null for a missing key, so a reply lacking data,
                    // yinzhangs or any item field throws and aborts the task.
                    JsonObject data = res.get("data").getAsJsonObject();
                    JsonArray yinzhangs = data.get("yinzhangs").getAsJsonArray();
                    //获得图片等信息
                    for( int i = 0 ; i < yinzhangs.size() ; i ++ ) {
                        JsonObject single = yinzhangs.get(i).getAsJsonObject();
                        String src = single.get("src").getAsString() ;
                        String title = single.get("msg").getAsString() ;
                        String yinpu = single.get("y_t").getAsString() ;
                        YinzhangEntity yinzhang = new YinzhangEntity( src , title, yinpu ) ;
                        // The JSON "t" value replaces the type of 0 that the constructor set.
                        yinzhang.setType( single.get("t").getAsInt() );
                        yins.add( yinzhang ) ;
                    }
            }
        }
        return yins ;
    }
}
