/*
 * Shows an HTML notice from JSON passed in the json extra inside a WebView, preferring
 * vaccine_remind over vaccine_desc. Back and the close button just finish. The home button
 * finishes with result code 200 and an intent flagged FLAG_ACTIVITY_CLEAR_TOP. A missing extra,
 * unparsable JSON or absent fields leave the page empty.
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

public class MainBacteriaOrderNotice extends BasicActivity {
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
		// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
		// minimum size first.
		back_drawable.setBounds(0, 0, back_drawable.getMinimumWidth(),
				back_drawable.getMinimumHeight());
		tv_title_back.setCompoundDrawables(back_drawable, null, null, null);
		tv_title_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MainBacteriaOrderNotice.this.finish();

			}
		});
		TextView tv_title_text = (TextView) findViewById(R.id.title_header_text);
		tv_title_text.setText(R.string.order_inform);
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
				// Home differs from back and close only in setting result code 200 before
				// finishing; the other two leave the result unset.
				setResult(200, intentFinish);
				MainBacteriaOrderNotice.this.finish();

			}
		});

		// Stays empty when the extra is missing or parsing fails, so the WebView then loads a
		// blank page.
		String data = "";
		try {
			//获取传入的数据
			json = getIntent().getStringExtra("json");
			if (json != null) {
				JSONArray jsonArray = new JSONArray(json);
				JSONObject jsObj = jsonArray.getJSONObject(0);
				// getJSONObject throws JSONException when data is missing or not an object; the
				// catch below leaves data empty.
				JSONObject jsonObject = jsObj.getJSONObject("data");
				if (jsonObject != null) {
					// isNull is true for a missing key or a JSON null, so
					// {"vaccine_remind":null,"vaccine_desc":"<p>x</p>"} shows the description.
					if (!jsonObject.isNull("vaccine_remind")) {
						data = jsonObject.getString("vaccine_remind");
					} else if (!jsonObject.isNull("vaccine_desc")) {
						data = jsonObject.getString("vaccine_desc");
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();

		}
		//设置WEbVIEW加载的数据
		introductionWebview = (WebView) findViewById(R.id.wv_introduction);
		introductionWebview.getSettings().setJavaScriptEnabled(true);
		// Default encoding for content that carries no charset. The call below also passes
		// UTF-8 as the page's encoding.
		introductionWebview.getSettings().setDefaultTextEncodingName("utf-8");
		introductionWebview.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);

		// 关闭
		btnClose = (Button) findViewById(R.id.close_button);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MainBacteriaOrderNotice.this.finish();
			}
		});
	}
}
