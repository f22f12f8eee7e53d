/*
 * Builds the row list once in the constructor, a fixed default entry followed by the notification
 * ringtone titles, and draws each row with a radio button. map marks checked positions, and
 * getView reads it so that only positions mapped to true appear checked.
 */
package com.garlator.bacteria.settings;

import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garlator.bacteria.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 提示音列表：第一行为系统默认提示音，其后为手机的通知铃声；map 记下选中的一行
 */
public class RingAdapter extends BaseAdapter {
	public Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
	private final Context context;
	private final List<String> titles = new ArrayList<String>();

	public RingAdapter(Context context, int checkedIndex) {
		this.context = context;
		titles.add("系统默认提示音");
		RingtoneManager rm = new RingtoneManager(context);
		rm.setType(RingtoneManager.TYPE_NOTIFICATION);
		Cursor cursor = rm.getCursor();
		// Ringtone titles start at list position 1, so cursor row 0 becomes position 1, cursor row
		// 1 becomes position 2, and so on.
		while (cursor.moveToNext()) {
			titles.add(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
		}
		cursor.close();
		// Only the starting position is stored; an index outside the list leaves no row checked.
		map.put(checkedIndex, true);
	}

	@Override
	public int getCount() {
		return titles.size();
	}

	@Override
	public Object getItem(int position) {
		return titles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.selectadapter, parent, false);
			convertView.setTag(new ViewHolder(convertView));
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.tv.setText(titles.get(position));
		// A missing key and false both leave the button unchecked, which matters because a
		// recycled view must be reset for its new position.
		holder.iv.setChecked(Boolean.TRUE.equals(map.get(position)));
		return convertView;
	}

	public static class ViewHolder {
		public TextView tv;
		public RadioButton iv;

		public ViewHolder(View view) {
			tv = (TextView) view.findViewById(R.id.select_ring_tv);
			iv = (RadioButton) view.findViewById(R.id.select_btn);
		}
	}
}
