/*
 * Builds a screen from the about layout and, on creation, sends two requests through FastHttp. The
 * first is a login URL with cookies switched on. The second is an HTTPS web-service call that
 * names the operation searchTaskList, sets a namespace and sends five parameters. Both results go
 * to AjaxCallBack objects that only print the ResponseEntity, and their stop() returns false.
 */
package com.common.internet;

import android.app.Activity;
import android.os.Bundle;

import com.renbenex.net_bus.R;

import java.util.HashMap;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		// Cookies are enabled only on this first request's config; the web-service call builds its
		// own fresh InternetConfig.
		InternetConfig config = new InternetConfig();
		config.setCookies(true);
		
		FastHttp.ajax("http://203.0.113.7:7777/mapp/userLogin?user_email=user@example.com&user_pwd=PASSWORD&iosVersions=1.0.4", config, new AjaxCallBack() {
			
			@Override
			public void callBack(ResponseEntity status) {
				System.out.println(status);
			}
			
			@Override
			public boolean stop() {
				return false;
			}
		});
		
	
		HashMap<String ,String> params = new HashMap<String, String>();
		params.put("idNo", "234143424");
		params.put("address", "234143424");
		params.put("phoneNumber", "234143424");
		params.put("otherContact", "234143424");
		params.put("loginMode","234143424");
		
		InternetConfig internetConfig = new InternetConfig();
		internetConfig.setHttps(true);
		internetConfig.setName_space("http://webservice.example");
		FastHttp.ajaxWebServer("https://antifraud.example/pqc/service/DemoWebService", "searchTaskList", params, internetConfig, callBack);
	}
	
	
	/**
	 * Field initializers run before onCreate, so this callback already exists when onCreate passes
	 * it to ajaxWebServer.
	 */
	AjaxCallBack callBack = new AjaxCallBack() {
		
		@Override
		public void callBack(ResponseEntity status) {
			System.out.println(status);
			// The only branch is default, so every status ends at break after the print.
			switch (status.getStatus()) {
			
			default:
				break;
				
			}
		}
		
		@Override
		public boolean stop() {
			return false;
		}
	};
}
