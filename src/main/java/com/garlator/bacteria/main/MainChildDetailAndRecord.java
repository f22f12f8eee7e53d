/*
 * Reads the child's detail JSON, the selected child number and a ChildDetailInfo from the
 * launching intent, and flattens the JSON into lstChildDetailInfo. Both pages are built once from
 * the same JSON and handed out by the pager adapter. showPage keeps the header colors in step with
 * the pager and loads the record page's data the first time it appears.
 */
package com.garlator.bacteria.main;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.garlator.bacteria.R;
import com.garlator.bacteria.basic.BasicActivity;
import com.garlator.bacteria.bean.ChildDetailInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定儿童的详情和接种记录：标题上的两个页签切换 MainChildDetail 和 NewMainChildBacteriaRecord
 */
public class MainChildDetailAndRecord extends BasicActivity {
	public static ChildDetailInfo childDetailInfo;
	public String selectFchildno;
	/** 儿童详情的每个键：{title = 键, content = 值} */
	public List<Map<String, Object>> lstChildDetailInfo = new ArrayList<Map<String, Object>>();
	private ViewPager viewPager;
	private TextView[] headers;
	private NewMainChildBacteriaRecord record;
	private boolean recordLoaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_child_detail_record);
		final String json = getIntent().getStringExtra("json");
		selectFchildno = getIntent().getStringExtra("selectFchildno");
		childDetailInfo = (ChildDetailInfo) getIntent().getSerializableExtra("childdetailinfobean");
		try {
			JSONObject jsChildDetail = new JSONObject(json);
			Iterator<String> it = jsChildDetail.keys();
			// For an object with keys name and sex, this adds two maps: title name with its value,
			// then title sex with its value, in the key order the JSONObject iterates.
			while (it.hasNext()) {
				String strKey = it.next();
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("title", strKey);
				item.put("content", jsChildDetail.getString(strKey));
				lstChildDetailInfo.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		TextView tv_title_back = (TextView) findViewById(R.id.title_back_image);
		Drawable backDrawable = getResources().getDrawable(R.drawable.back);
		// setCompoundDrawables draws nothing for a drawable without bounds, so its minimum size is
		// set first.
		backDrawable.setBounds(0, 0, backDrawable.getMinimumWidth(), backDrawable.getMinimumHeight());
		tv_title_back.setCompoundDrawables(backDrawable, null, null, null);
		tv_title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		headers = new TextView[] { (TextView) findViewById(R.id.title_header_child_detail),
				(TextView) findViewById(R.id.title_header_child_record) };
		// The fragments are created once and returned by getItem, so this same record instance is
		// the one that receives requestAllData from showPage.
		record = NewMainChildBacteriaRecord.newInstance(json);
		final Fragment detail = MainChildDetail.newInstance(json);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return position == 0 ? detail : record;
			}

			@Override
			public int getCount() {
				return 2;
			}
		});
		// Swipes and header taps both end up here, because setCurrentItem fires onPageSelected
		// when the page changes.
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
		for (int i = 0; i < headers.length; i++) {
			final int page = i;
			headers[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(page, false);
				}
			});
		}
		// onPageSelected does not fire for the starting page, so the initial header state is set
		// directly.
		showPage(0);
	}

	/** 选中的页签白字，另一个浅色；记录页第一次显示时加载全部接种记录 */
	private void showPage(int position) {
		for (int i = 0; i < headers.length; i++) {
			// 0xFFFFFFFF is opaque white, and 0x99FFFFFF is white at about 60 percent alpha.
			headers[i].setTextColor(i == position ? 0xFFFFFFFF : 0x99FFFFFF);
		}
		// The flag makes loading happen once: switching pages 0, 1, 0, 1 calls requestAllData only
		// on the first visit to page 1.
		if (position == 1 && !recordLoaded) {
			recordLoaded = true;
			record.requestAllData();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 200 from any activity started here is passed on as this screen's result
		// and closes it as well.
		if (resultCode == 200) {
			setResult(200);
			finish();
		}
	}
}
