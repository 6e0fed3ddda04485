package com.fennelio.utils.upgrade;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fennelio.utils.MsUnits;
import com.fennelio.zhuanke.config.CConf;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CheckVersionTask implements Runnable{
	private Handler handler;
	public static final String TAG = "== CheckVersionTask ==";
	
	public  CheckVersionTask(Handler handler){
		this.handler = handler;
	}
	public void run() {
		HttpURLConnection conn = null;
		try{
			String path = "https://updates.example/static/apps/A70.xml";
			URL url = new URL(path);
			conn = (HttpURLConnection)url.openConnection();
			conn.setConnectTimeout(5000);
			InputStream inputStream = conn.getInputStream();
			UpdataInfo info  = UpdataInfoParser.getUpdataInfo(inputStream);	
			//获得软件的版本号对应的浮点数值
			String versionname = MsUnits.getVersionName();
			// Comparison is numeric, so "2.10" parses as 2.1 and is not newer than "2.9"; a
			// non-numeric version name throws and is reported as GET_UNDATAINFO_ERROR.
			float appVerNum = Float.parseFloat(versionname);
			float verNum = Float.parseFloat(info.getVersion());
			// When the remote version is equal or older, no message is sent at all, so the handler
			// must not wait for a reply.
			if(appVerNum < verNum){
			    Log.i(TAG, "版本号不同 ,提示用户升级 ");
			    Message msg = new Message();
				msg.what = CConf.UPDATA_CLIENT;
				msg.obj = info;
				handler.sendMessage(msg);
			}
		}catch(Exception e){
			// Any failure (network, timeout, parsing, null info) is reported as
			// GET_UNDATAINFO_ERROR with no payload.
			Message msg = new Message();
			msg.what = CConf.GET_UNDATAINFO_ERROR;
			handler.sendMessage(msg);
			e.printStackTrace();
		}finally{
			if(conn != null){
				conn.disconnect();
			}
		}
	}
}
