/*
 * The remote service can be called in two ways, and both address Constants.endPoint plus a service
 * name. callWebService_s sends a SOAP 1.0 request through ksoap2 and returns the first property of
 * the reply. callWebService adds access_token and device_id to the caller's map and form-posts it
 * through doPost. doPost protects stray percent and plus signs in the response body, then
 * URL-decodes it. A failed transport call is printed and gives "" rather than an exception.
 */
package com.garlator.bacteria.utils.webservice;

import com.garlator.bacteria.Constants;
import com.garlator.bacteria.SplashActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 调用webService
 *
 *
 */
public class CallWebService {
	
	/**
	 * 调用WEBSERVICE
	 * @param methodName
	 * @param paramMap
	 * @return
	 */
	public static String callWebService_s(String methodName,Map<String,String> paramMap,String serviceName) throws  IOException{

		String nameSpace = Constants.nameSpace;
		String endPoint = Constants.endPoint + serviceName;
		// For example, namespace N and method getX give the SOAPAction N/getX.
		String soapAction = nameSpace + "/" + methodName;
		String str = "";
		SoapObject rpc = new SoapObject(nameSpace, methodName);
		String strAccessToken = GarlaTorCipher.getAccessToken();
		String strDeviceid = SplashActivity.Device_ID;
		Set<String> key=paramMap.keySet();
		// Each map entry becomes a string-valued SOAP property, in the map's iteration order.
		for(Iterator<String> it=key.iterator();it.hasNext();)
		{
			String keyString=it.next();
			String valueString=paramMap.get(keyString);
			rpc.addProperty(keyString, valueString);
		}
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER10);
		envelope.bodyOut = rpc;
		// 设置是否调用的是.Net开发的webservice
		envelope.dotNet = true;
		envelope.setOutputSoapObject(rpc);

		HttpTransportSE transport = new HttpTransportSE(endPoint);
		try {
			// An exception here is only printed, and the bodyIn check below then decides the
			// result.
			transport.call(soapAction, envelope);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// no reply or a fault: "" as callWebService gives on failure
		if (envelope.bodyIn instanceof SoapObject) {
			SoapObject object = (SoapObject) envelope.bodyIn;
			// Only the first property of the response body is returned, converted with toString.
			str = object.getProperty(0).toString();
		}
		return str;
	}
	public static String callWebService(String methodName,Map<String,String> paramMap,String serviceName) throws  IOException{
		String jsonstr = "";
		String strAccessToken = GarlaTorCipher.getAccessToken();
		// This changes the caller's map, so the map must be mutable. A same-named key already in
		// it is overwritten.
		paramMap.put("access_token", strAccessToken);
		String strDeviceid = SplashActivity.Device_ID;
		paramMap.put("device_id", strDeviceid);
		try {
			// For example, service appuser and method getBindChild post to endPoint +
			// "appuser/getBindChild". Any exception from doPost is dropped, and jsonstr stays "".
			jsonstr = doPost(Constants.endPoint +serviceName + "/" + methodName,paramMap);
		} catch (Exception e) {
		}
		return jsonstr;
	}
	/**
	 * POST提交
	 * @param url
	 * @param paramMap
	 * @return
	 * @throws IOException
	 */
	public static String doPost(String url,Map<String,String> paramMap)throws IOException{

		InputStream is = null;  
		boolean flag = false;
		String result = "";
	    try {    
	    	List<NameValuePair> nvps = new ArrayList<NameValuePair>();
	    	Set<String> key=paramMap.keySet();
			for(Iterator<String> it=key.iterator();it.hasNext();)
			{
				String keyString=it.next();
				String valueString=paramMap.get(keyString);
				nvps.add(new BasicNameValuePair(keyString,valueString));
			}
	    	// The parameters go out as a UTF-8 form-urlencoded body, one pair per map entry.
	    	HttpEntity requestHttpEntity = new UrlEncodedFormEntity(nvps, HTTP.UTF_8); 
	    	HttpPost httpPost = new HttpPost(url);
	    	httpPost.setEntity(requestHttpEntity);
	        HttpClient httpClient = new DefaultHttpClient();
	        HttpResponse response = httpClient.execute(httpPost);  
	        HttpEntity httpEntity = response.getEntity();  
	        // Any status other than 200 leaves result as "", and the body is not read.
	        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {  
	            String temp = EntityUtils.toString(httpEntity);
	            /**
	             *  HTTP协议的URI部分所规定的字符包括以下几类：
					A. 未保留字符（unreserved）：包括英文字母（a-zA-Z）、数字（0-9）、-_.~ 4个特殊字符；
					B. 保留字符（reserved）：包括! * ’ ( ) ; : @ & = + $ , / ? %
					C. 其他字符（excluded）：包括所有没有列入上述范围的字符，如汉字或其他需要进行编码的字符；
	             */
	            temp = temp.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
	            // A % not followed by two hex digits becomes %25, so URLDecoder does not reject
	            // it. + becomes %2B, so it stays a plus instead of decoding to a space. Example:
	            // "50%+a%41" becomes "50%25%2Ba%41", which decodes to "50%+aA".
	            temp = temp.replaceAll("\\+", "%2B");
	            result = URLDecoder.decode(temp, "utf-8");
	        }  
	        System.out.println(result);  
	    } catch (Exception e) {  
	        e.printStackTrace();  
	    } finally {  
	        if (flag) {  
	            is.close();  
	        }  
	    }  
	    return  result;
	}
}
