/*
 * Shows a vaccine description from JSON passed in the json extra inside a WebView, using the same
 * layout as the order notice. It reads only vaccine_desc. Back and close just finish. The home
 * button finishes with result code 200 and an intent flagged FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.garlator.bacteria.main;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlator.bacteria.R;
import com.garlator.bacteria.basic.BasicActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainBacteriaReplacementInfo extends BasicActivity {
	private WebView introductionWebview;
	private Button btnClose;
	String json;
	LinearLayout ifcheck;
	String fchildno;
	CheckBox ifDirect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_child_bacteria_order_direct_help);
		TextView tv_title_back = (TextView) findViewById(R.id.title_back_image);
		Drawable back_drawable = getResources().getDrawable(R.drawable.back);
		back_drawable.setBounds(0, 0, back_drawable.getMinimumWidth(),
				back_drawable.getMinimumHeight());
		tv_title_back.setCompoundDrawables(back_drawable, null, null, null);
		// setBounds above is needed because setCompoundDrawables draws with the drawable's own
		// bounds; back finishes with no result set.
		tv_title_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});
		TextView tv_title_text = (TextView) findViewById(R.id.title_header_text);
		tv_title_text.setText(R.string.bacteria_replacement_info);
		TextView tv_title_more = (TextView) findViewById(R.id.title_more_image);
		Drawable more_drawable = getResources().getDrawable(R.drawable.home);
		more_drawable.setBounds(0, 0, more_drawable.getMinimumWidth(),
				more_drawable.getMinimumHeight());
		tv_title_more.setCompoundDrawables(more_drawable, null, null, null);
		tv_title_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {// 返回首页
				Intent intentFinish = new Intent();
				intentFinish.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Only this button sets a result code; back and close leave it unset.
				setResult(200, intentFinish);
				finish();

			}
		});

		// Stays empty when the extra is missing or parsing fails, so a blank page is loaded.
		String data = "";
		try {
			json = getIntent().getStringExtra("json");
			if (json != null) {
				JSONArray jsonArray = new JSONArray(json);
				JSONObject jsObj = jsonArray.getJSONObject(0);
				// Either getJSONObject or getString throws JSONException if its key is missing;
				// the catch leaves data empty.
				data = jsObj.getJSONObject("data").getString("vaccine_desc");

			}
		} catch (JSONException e) {
			e.printStackTrace();

		}
		introductionWebview = (WebView) findViewById(R.id.wv_introduction);
		introductionWebview.getSettings().setJavaScriptEnabled(true);
		// The charset comes only from the encoding argument. No default text encoding is set on
		// this WebView.
		introductionWebview.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);

		// 关闭
		btnClose = (Button) findViewById(R.id.close_button);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
}
