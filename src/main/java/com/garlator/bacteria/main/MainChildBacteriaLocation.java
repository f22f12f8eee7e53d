/*
 * Shows the locations passed in the "location" extra as a single-choice list and, once one is
 * chosen, opens MainChildBacteriaOrderDate. The "bacteria", "location", "availabledates" and
 * "childdetailinfo" extras are read in initView and handed on unchanged, together with the choice
 * as "selectedlocation". A tap stores the row index in the position field, which getView reads to
 * draw the radio images, and rebuilds selectedLocation from the text shown in that row. The next
 * button shows a dialog instead of moving on until a row has been chosen.
 */
package com.garlator.bacteria.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlator.bacteria.R;
import com.garlator.bacteria.basic.BasicActivity;
import com.garlator.bacteria.bean.StationBean;
import com.garlator.bacteria.bean.YuyueYimaoBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainChildBacteriaLocation extends BasicActivity {
	/**
	 * Location maps from the extra; getLocation reads their "id", "name" and "time" keys.
	 */
	private List<Map<String, String>> lstLocation;
	private List<Map<String, String>> lstBacteria;
	/**
	 * Null until a row is tapped; after that it holds exactly one map with the id, name and time
	 * shown in the tapped row.
	 */
	private List<Map<String, String>> selectedLocation;
	private List<Map<String, Object>> lstChildDetailInfo;

	private List<StationBean> stationBeanList;
	private ListView locaiotnlist;

	private String json;

	/**
	 * -1 means nothing chosen yet; while it stays -1 getView leaves each radio image as the layout
	 * defines it.
	 */
	private int position = -1;

	private List<Date> lstAvailableDates;
	private YuyueYimaoBean yuyueYimaoBean;
	private ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.activity_main_location_list);
		initView();
	} 

	private void initView() {
		// Unchecked casts; the extras must have been put as serializable lists of these types. A
		// missing "location" extra leaves null here, and getLocation then throws a
		// NullPointerException on size().
		lstBacteria = (List<Map<String, String>>) this.getIntent()
				.getSerializableExtra("bacteria");
		lstLocation = (List<Map<String, String>>) this.getIntent()
				.getSerializableExtra("location");
		lstAvailableDates = (List<Date>) getIntent().getSerializableExtra(
				"availabledates");
		lstChildDetailInfo = (List<Map<String, Object>>) getIntent()
				.getSerializableExtra("childdetailinfo");

		TextView tv_title_back = (TextView) findViewById(R.id.title_back_image);
		Drawable drawableBack = getResources().getDrawable(R.drawable.back);
		drawableBack.setBounds(0, 0, drawableBack.getMinimumWidth(),
				drawableBack.getMinimumHeight());
		tv_title_back.setCompoundDrawables(drawableBack, null, null, null);
		tv_title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainChildBacteriaLocation.this.finish();
			}
		});

		TextView tv_title_text = (TextView) findViewById(R.id.title_header_text);
		tv_title_text.setText(R.string.choose_bacteria_page_title);

		TextView tv_title_More = (TextView) findViewById(R.id.title_more_image);
		tv_title_More.setText(R.string.next);
		tv_title_More.setTextColor(getResources().getColor(R.color.white));
		tv_title_More.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked here because selectedLocation stays null until the first row tap.
				if (selectedLocation == null || selectedLocation.size() == 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							MainChildBacteriaLocation.this);
					builder.setTitle("消息提示").setMessage("请选择一个接种点")
							.setPositiveButton("确定", null).show();

				} else { 
					// finish only marks this screen to close after the click callback returns, so
					// the next screen still starts and this one leaves the back stack.
					finish();
					Intent intent = new Intent();
					// The casts pick the Serializable overload of putExtra; the lists are passed
					// on as received.
					intent.putExtra("bacteria", (Serializable) lstBacteria);
					intent.putExtra("location", (Serializable) lstLocation);
					intent.putExtra("availabledates",
							(Serializable) lstAvailableDates);
					intent.putExtra("selectedlocation",
							(Serializable) selectedLocation);
					intent.putExtra("childdetailinfo", (Serializable) lstChildDetailInfo);
					intent.setClass(MainChildBacteriaLocation.this, MainChildBacteriaOrderDate.class);
					startActivity(intent);
				}
			}
		});
		// Converted into the Object-valued maps the adapter expects, each with an empty distance.
		List<Map<String, Object>> lstlocaiotn = getLocation(lstLocation);
		locaiotnlist = (ListView) findViewById(R.id.main_location_list); 
		locaiotnlist.setAdapter(new LocationListAdapter(this, lstlocaiotn));
		locaiotnlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The parameter hides the field, hence the qualified name. Storing the index and
				// then calling notifyDataSetChanged makes getView redraw every visible radio image
				// against it.
				MainChildBacteriaLocation.this.position = position;
				selectedLocation = new ArrayList<Map<String, String>>();
				Map<String, String> map = new HashMap<String, String>();
				// The values come from the tapped row's holder, so selectedLocation holds exactly
				// the text shown, not the entry in lstLocation.
				map.put("id", ((LocationListAdapter.Location) view.getTag()).tv_location_id.getText().toString());
				map.put("name", ((LocationListAdapter.Location) view.getTag()).tv_location_name.getText().toString());
				map.put("time", ((LocationListAdapter.Location) view.getTag()).tv_location_time.getText().toString());
				selectedLocation.add(map);
				((BaseAdapter) locaiotnlist.getAdapter()).notifyDataSetChanged();
			}
		});
	}

	/**
	 * Copies "id", "name" and "time" from each input map and adds "distance" as an empty string.
	 * For example, {id: "7", name: "A", time: "08:00"} becomes the same three keys plus distance
	 * "", and the row shows the distance label followed by a space.
	 */
	public List<Map<String, Object>> getLocation(List<Map<String, String>> lstLocation) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < lstLocation.size(); i++) { 
			Map<String, Object> map = new HashMap<String, Object>();
			Map<String, String> mapl = lstLocation.get(i);
			map.put("id", mapl.get("id"));
			map.put("name", mapl.get("name"));
			map.put("time", mapl.get("time"));
			map.put("distance", "");
			list.add(map);
		}
		return list;
	}
 
	/**
	 * Builds the same display shape from beans: id from getId, name from getOrgan_sortname, with
	 * time and distance both empty.
	 */
	public List<Map<String, Object>> getLocationData(List<StationBean> stationBeanList) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < stationBeanList.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", stationBeanList.get(i).getId());
			map.put("name", stationBeanList.get(i).getOrgan_sortname());
			map.put("time", "");
			map.put("distance", "");
			list.add(map);
		}
		return list;
	}
 
	// Fixed sample locations with generated ids and distances
	public List<Map<String, Object>> getData() {

		ArrayList<String> list_location = new ArrayList<String>();

		list_location.add("大洋卫生院");
		list_location.add("海定区儿童疫苗接种点");
		list_location.add("左安门社区站");
		list_location.add("新景门社区站");
		list_location.add("北京同仁医院接种点");
		list_location.add("天坛社区卫生服务站");
		list_location.add("体育馆路卫生社区院");

		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		for (int i = 0; i < list_location.size(); i++) {

			Map<String, Object> map = new HashMap<String, Object>();
			// Ids and distances rise with the index: at index 2 the id is "123456791" and the
			// distance "13km", while the time is the same for every row.
			map.put("id", (123456789 + i) + "");
			map.put("name", list_location.get(i));
			map.put("time", "08:00-11:00");
			map.put("distance", (11 + i) + "km");
			list.add(map);
		}

		return list;
	}

	/**
	 * Draws each location row with its id, name, time, distance and a radio image for the current
	 * choice.
	 */
	public class LocationListAdapter extends BaseAdapter {
		private Context context;
		private List<Map<String, Object>> data;

		private LayoutInflater layoutInflater;

		public LocationListAdapter(Context context,
				List<Map<String, Object>> data) {
			this.context = context;

			this.data = data;
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {

			return data.size();
		}

		@Override
		public Object getItem(int position) {

			return data.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Location holder = null;

			// Inflates a row only when none is recycled; the holder kept in the tag is also what
			// onItemClick reads to fill selectedLocation.
			if (convertView == null) {

				holder = new Location();
				convertView = layoutInflater.inflate(
						R.layout.list_main_select_location, parent, false);

				holder.tv_location_id = (TextView) convertView
						.findViewById(R.id.location_id);
				holder.tv_location_name = (TextView) convertView
						.findViewById(R.id.list_text_location_name);
				holder.tv_location_time = (TextView) convertView
						.findViewById(R.id.list_text_location_time);
				holder.tv_location_distance = (TextView) convertView
						.findViewById(R.id.list_text_distence);
				holder.iv_radio = (ImageView) convertView
						.findViewById(R.id.list_radio_image);

				convertView.setTag(holder);
			} else {

				holder = (Location) convertView.getTag();
			}

			holder.tv_location_id.setText((String) data.get(position).get("id"));

			holder.tv_location_name.setText((String) data.get(position).get(
					"name"));
			holder.tv_location_time.setText((String) data.get(position).get(
					"time"));
			// The distance line is the localized label, a space, then the value, so an empty
			// distance shows only the label and the space.
			holder.tv_location_distance
					.setText(getResources().getText(R.string.distance)
							+ " "
							+ (String) data.get(position).get("distance"));

			// Once a row has been chosen, every row sets its image explicitly, so a recycled view
			// never keeps a stale selected mark.
			if (MainChildBacteriaLocation.this.position > -1) {

				if (MainChildBacteriaLocation.this.position != position) {
					holder.iv_radio
							.setImageResource(R.drawable.radio_unselected);
				} else {
					holder.iv_radio.setImageResource(R.drawable.radio_selected);
				}
			}

			return convertView;
		}

		/**
		 * Holds the row's views so getView and onItemClick reach them without repeated lookups.
		 */
		public final class Location {
			public TextView tv_location_id;
			public TextView tv_location_name;
			public TextView tv_location_time;
			public TextView tv_location_distance;
			public ImageView iv_radio;
		}
	}
}
