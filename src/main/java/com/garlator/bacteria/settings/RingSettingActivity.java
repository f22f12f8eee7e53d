/*
 * Lets the user pick a notification tone from a single-choice list backed by RingAdapter. Tapping
 * a row previews its tone, and Save stores the checked row index under "ring" in a separate "ring"
 * preferences file. Row 0 stands for the phone's default notification sound, and row n (n ≥ 1)
 * maps to entry n−1 of the system's notification ringtone list. onCreate runs initViews first
 * because initValues and registerListener both use the views it looks up. Back closes without
 * saving; Save commits the checked position and closes.
 */
package com.garlator.bacteria.settings;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlator.bacteria.R;
import com.garlator.bacteria.basic.BasicActivity;
import com.garlator.bacteria.settings.RingAdapter.ViewHolder;

public class RingSettingActivity extends BasicActivity implements
		OnClickListener, OnItemClickListener {

	private TextView title_back_image;
	private TextView title_header_text;
	private TextView title_more_image;

	private ListView listView;
	private RingAdapter mAdapter;
	/**
	 * Opened once in initViews; onClick reuses the same editor to commit the chosen index.
	 */
	private SharedPreferences sp;
	private Editor spe;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ring_setting);
		initViews();
		initValues();
		registerListener();
	}

	private void initViews() {
		title_back_image = (TextView) findViewById(R.id.title_back_image);
		title_header_text = (TextView) findViewById(R.id.title_header_text);
		title_more_image = (TextView) findViewById(R.id.title_more_image);

		listView = (ListView) findViewById(R.id.ring_lv);
		sp = getSharedPreferences("ring", MODE_WORLD_READABLE);
		spe = sp.edit();
		// An absent index reads as 0, the default tone, so a first visit starts on the default
		// row.
		mAdapter = new RingAdapter(this, sp.getInt("ring", 0));
		listView.setAdapter(mAdapter);
		// 列表单选模式
		listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		// Uses the same saved index as the adapter, so the list's checked row and the adapter's
		// starting row agree.
		listView.setItemChecked(sp.getInt("ring", 0), true);
	}

	private void initValues() {
		title_header_text.setText("消息提示音");
		title_more_image.setText("保存");
		title_more_image.setVisibility(View.VISIBLE);
		title_back_image.setVisibility(View.VISIBLE);
		Drawable backDrawable = getResources().getDrawable(R.drawable.back);
		backDrawable.setBounds(0, 0, backDrawable.getMinimumWidth(), backDrawable.getMinimumHeight());
		title_back_image.setCompoundDrawables(backDrawable, null, null, null);
		listView.setOnItemClickListener(this);
	}

	private void registerListener() {
		title_back_image.setOnClickListener(this);
		title_more_image.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the two title views are registered with this listener; any other id falls through
		// to default and does nothing.
		switch (v.getId()) {
		case R.id.title_back_image:
			finish();
			break;
		case R.id.title_more_image:
			// The saved row starts checked, so saving without a tap keeps the choice.
			spe.putInt("ring", listView.getCheckedItemPosition()).commit();
			Toast.makeText(this, "提示音保存成功", Toast.LENGTH_SHORT).show();
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ViewHolder mHolder = new ViewHolder(parent);
		mHolder.iv.setClickable(false);
		// Clearing before the put leaves the adapter's map with a single entry, keyed by the
		// tapped position; notifyDataSetChanged then makes the list redraw from it.
		mAdapter.map.clear();
		mAdapter.map.put(position, true);
		mAdapter.notifyDataSetChanged();
		// Example: tapping row 3 plays notification tone index 2. getCursor loads the tone list
		// that getRingtone(position - 1) indexes into. Any exception is only printed, so the tap
		// still changes the selection.
		if (position != 0) {
			try {
				RingtoneManager rm = new RingtoneManager(this);
				rm.setType(RingtoneManager.TYPE_NOTIFICATION);
				rm.getCursor();
				rm.getRingtone(position - 1).play();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Row 0 does not use the cursor; it plays whatever sound the device currently has set as
		// its default notification.
		if (position == 0) {
			// 获得手机的默认通知铃声
			final Uri uri = RingtoneManager.getActualDefaultRingtoneUri(this,
					RingtoneManager.TYPE_NOTIFICATION);
			RingtoneManager.getRingtone(this, uri).play();
		}
	}

}
