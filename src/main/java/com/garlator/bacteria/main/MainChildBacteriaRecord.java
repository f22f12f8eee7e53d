/*
 * Fragment that shows a child's vaccination record as an HTML page. newInstance stores the given
 * JSON text under the "hello" argument. onCreateView reads it back, parses child info into a
 * ChildInfoBean, and loads the object's "data" string into a WebView with JavaScript enabled.
 */
package com.garlator.bacteria.main;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.garlator.bacteria.R;
import com.garlator.bacteria.bean.ChildInfoBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接种记录webview
 */
public class MainChildBacteriaRecord extends Fragment {
	private WebView jzjlwebview;
	private List<Map<String, Object>> lstChildDetailInfo;
	private String fchildno;
	private String birth;
	/** 系统可预约日期 */
	private List<Date> lstAvailableDates;

	/** 日期格式（指定一个日期格式的标准） */
	private SimpleDateFormat  format;

	/** 进度框 */
	private ProgressDialog progressDialog = null;

	private List<Map<String, String>> lstBacteria;
	/** 户籍地址 */
	private List<Map<String, String>> lstLocation;
	/** 简要描述 */
	private TextView viewnotice;
	/**
	 * Static, so every instance shares it; onCreateView sets it again from the instance's own
	 * "hello" argument, which survives recreation.
	 */
	private static String json;
	public static MainChildBacteriaRecord newInstance(String temp) {
		MainChildBacteriaRecord newFragment = new MainChildBacteriaRecord();		
	    Bundle bundle = new Bundle();
	    bundle.putString("hello",temp);
	    newFragment.setArguments(bundle);
	    json=temp;
	    return newFragment;
 }
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		json = getArguments().getString("hello");
		ChildInfoBean childInfoBean = new ChildInfoBean();
		packageChildInfo(json, childInfoBean);

		View rootView = inflater.inflate(R.layout.activity_main_child_bacteria_history, container, false);
		String data="";
		// If the text is not a JSON object or has no "data" key, the exception is printed and data
		// keeps its initial value.
		try {
			JSONObject jsObj = new JSONObject(json);
			 data = jsObj.getString("data");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		 jzjlwebview = (WebView) rootView.findViewById(R.id.wv_child_bacteria_history);
		jzjlwebview.getSettings().setJavaScriptEnabled(true); 
		// Loaded as a page with its encoding, not as a URL, so a '#' or '%' in it stays text.
		jzjlwebview.loadDataWithBaseURL(null, data, "text/html", "utf-8", null); 				
		return rootView;
	}

	/**
	 * 解析宝宝信息
	 * 
	 * @param json
	 * @param childInfoBean
	 */
	private void packageChildInfo(String json, ChildInfoBean childInfoBean) {
		// When result is anything but "0", copies childBean's infoKey and infoValue arrays into
		// the bean's two lists, element by element as strings and in the server's order. On "0" it
		// only reads msgContent. A parse error is printed and can leave the bean partly filled.
		try {
			JSONObject jsObj = new JSONObject(json);
			String result = jsObj.getString("result");
			if (!"0".equals(result)) {

				JSONObject childBeanJson = jsObj.getJSONObject("childBean");

				JSONArray infoKey = childBeanJson.getJSONArray("infoKey");
				List<String> infoKeyList = new ArrayList<String>();
				for (int i = 0; i < infoKey.length(); i++) {
					infoKeyList.add(infoKey.get(i).toString());
				}
				childInfoBean.setInfoKeyList(infoKeyList);

				JSONArray infoValue = childBeanJson.getJSONArray("infoValue");
				List<String> infoValueList = new ArrayList<String>();
				for (int i = 0; i < infoValue.length(); i++) {
					infoValueList.add(infoValue.get(i).toString());
				}
				childInfoBean.setInfoValueList(infoValueList);

			} else {
				final String msgContent = jsObj.getString("msgContent");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
