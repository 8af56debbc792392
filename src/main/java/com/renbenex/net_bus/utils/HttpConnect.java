/*
 * Provides two blocking HTTP helpers that return a response body as a string. MyPost sends a UTF-8
 * form POST through the Apache client and reports failure as null. getContent does a GET through
 * HttpURLConnection and lets its exceptions propagate. The thread classes call MyPost from their
 * own run methods.
 */
package com.renbenex.net_bus.utils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpConnect {
	public static String PHPSESSID=null;
	public static String MyPost(String uriAPI, Map<String, String> params)  
	{  
		String result = null;  
		
		List<NameValuePair> paramslist=new ArrayList<NameValuePair>();
		// Each map entry becomes one form field. This loop runs before the try, so a null map
		// throws to the caller instead of yielding null.
		for(String key : params.keySet())
			paramslist.add(new BasicNameValuePair(key,params.get(key)));
		try {  
			HttpPost httpPostRequest= new HttpPost(uriAPI);  
			HttpEntity httpentity=new UrlEncodedFormEntity(paramslist,"utf-8"); 
			httpPostRequest.setEntity(httpentity);
			// A new client is built for every call, so no cookies or connections carry over from
			// one post to the next.
			DefaultHttpClient client = new DefaultHttpClient(); 
			
			HttpResponse httpResponse = client.execute(httpPostRequest);
			
			
			
			// Only status 200 gives a body. Any other status, or any exception inside the try,
			// leaves result null.
			if (httpResponse.getStatusLine().getStatusCode() == 200) { 
				result= EntityUtils.toString(httpResponse.getEntity(),"utf-8");
			}  
		}  
		catch (Exception e) { 
		}  
		return result;  
	}  
	
	 /** 
     * 把网络资源的内容通过GET请求到本地再转化为一个字符串 
     * @param path 网络资源的地址 
     * @return 返回得到的字符串*/
    public static String getContent(String path) throws Exception
    {
		//创建URL
		URL url=new URL(path);
		//打开连接
		HttpURLConnection httpconn=(HttpURLConnection) url.openConnection();
		
		//连接超时
		httpconn.setConnectTimeout(3000);
		//抓取数据超时
		httpconn.setReadTimeout(5000);
		// A non-200 response returns this initial empty content. A connect or read timeout (3 s or
		// 5 s) throws instead.
		String content="";
		//响应码  GET
		if(httpconn.getResponseCode()==HttpURLConnection.HTTP_OK)
		{
			//取得输入流
			InputStream is=httpconn.getInputStream();
			//InputStreamReader字节到字符
			InputStreamReader isr=new InputStreamReader(is, "utf-8");
			int i=-1;
			while((i=isr.read())!=-1)
			{
				content+=(char)i;
			}
			isr.close();
		}
		httpconn.disconnect();
		return content;
    }


}
