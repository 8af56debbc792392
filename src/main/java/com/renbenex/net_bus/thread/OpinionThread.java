/*
 * Sends one form POST on a background thread and hands the response text to the caller's Handler
 * as a message with what = 1; nothing is sent if the post throws.
 */
package com.renbenex.net_bus.thread;

import android.os.Handler;
import android.os.Message;

import com.renbenex.net_bus.utils.HttpConnect;

import java.util.HashMap;

public class OpinionThread extends Thread{
	
	Handler handler;
	String url;
	HashMap<String, String>params;
	public OpinionThread(String url,HashMap<String, String>params,Handler handler)
	{
		this.url=url;
		this.params=params;
		this.handler=handler;
	}
	@Override
	public void run() {
		Message m=handler.obtainMessage();
		try {
			String str=HttpConnect.MyPost(url, params);
			m.obj=str;
			// obj may be null, because MyPost returns null on a non-200 status or a failed
			// request.
			m.what=1;
			handler.sendMessage(m);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

}
