/*
 * Shows the stations near the user's current position, with their distances and links to a map and
 * to a detail screen. onActivityCreated binds the list and, on a fresh start, calls
 * requestNetWorkData, which opens a progress dialog and asks BDLocationManager for a location.
 * onLocationResult stores that position in bdLocation and sends GetStationMapList with its
 * coordinates. handler then parses the reply into lstAreaAndHospital and attaches a
 * DistanceAdapter that measures each row's distance from bdLocation. A 200 result from the detail
 * screen switches MainActivity's pager to its first page.
 */
package com.garlator.bacteria.hospital;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.garlator.bacteria.MainActivity;
import com.garlator.bacteria.R;
import com.garlator.bacteria.adapter.BackHandledFragment;
import com.garlator.bacteria.bean.AreaBean;
import com.garlator.bacteria.utils.webservice.HttpThreadNoDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabDistanceFragment extends BackHandledFragment implements
		AdapterView.OnItemClickListener, BDLocationManager.LocationResultListener  {
	
	public static final String TAG = TabDistanceFragment.class.getName();
	private String json;
	private View rootView;
    private ListView distance_list;
    private MainActivity mActivity;
    private DistanceAdapter distanceAdapter;
    private ProgressDialog progressDialog;
    private List<Map<String, Object>> lstAreaAndHospital=new ArrayList<Map<String, Object>>();
    /**
     * Set in onLocationResult before the station request is sent, so it is already present when
     * the adapter computes distances and when rows or map icons pass it on.
     */
    private BDLocation bdLocation;
	/**
	 * Created on the UI thread when the fragment is constructed, so replies are handled where the
	 * list may be updated. The JSON reply is an array whose first element holds code, message and
	 * the station array.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message m) {
			Bundle b = m.getData();
			String json = b.getString("json");
			String msgId = null,msgContent = null;
			try {
				JSONArray ja = new JSONArray(json);
				JSONObject jsObj = ja.getJSONObject(0);
				msgId = jsObj.getString("code");
				msgContent = jsObj.getString("message");
				// Closes the dialog opened by requestNetWorkData once code and message have been
				// read, before branching on the code.
				progressDialog.dismiss();
				if ("0".equals(msgId)) {
					lstAreaAndHospital.clear();
					JSONArray hospitalList = jsObj.getJSONArray("data");
					if (hospitalList!=null) {
						for (int i = 0; i < hospitalList.length(); i++) {
							AreaBean areaBean = new AreaBean();
							JSONObject jsObj1 = hospitalList.getJSONObject(i);
							Map<String,Object> hMap = new HashMap<String, Object>();
							hMap.put("id", jsObj1.getString("station_code"));
							hMap.put("name", jsObj1.getString("station_name"));
							hMap.put("stationLng", jsObj1.getString("station_lng"));
							hMap.put("stationLat", jsObj1.getString("station_lat"));
							hMap.put("isNumber", jsObj1.getString("is_number"));
							
							lstAreaAndHospital.add(hMap);
						}
						// A new adapter is built over the same list object on every successful
						// reply.
						distanceAdapter = new DistanceAdapter(lstAreaAndHospital);
						distance_list.setAdapter(distanceAdapter);
					}
				}else {
					Toast.makeText(getActivity(), msgContent, Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}};
	
	/**
	 * Stores the given string in the fragment's arguments under the key hello.
	 */
	public static TabDistanceFragment newInstance(String s) {
		TabDistanceFragment newFragment = new TabDistanceFragment();
		Bundle bundle = new Bundle();
		bundle.putString("hello", s);
		newFragment.setArguments(bundle);
		return newFragment;
	}
	
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity =(MainActivity)getActivity();
		initViews();
		initValues();
		registerListener();
		// A restored fragment skips the location and station request; a fresh one starts it here,
		// after initViews has bound distance_list.
		if (savedInstanceState==null) {
			requestNetWorkData();
		}
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with attachToRoot false because the fragment manager adds the view itself.
		// onCreateView runs before onActivityCreated, so rootView is set by the time initViews
		// reads it.
		rootView = inflater.inflate(
				R.layout.activity_area_hospital_detail_tab_distance, container, false);
		return rootView;
	}
	
	/**
	 * 给控件赋值
	 */
	protected void initViews() {
		distance_list = (ListView) rootView.findViewById(R.id.distance_list );
		

	}

	/**
	 * 其他数值
	 */
	protected void initValues() {
		

	}
	
	/**
	 * 监听器
	 */
	protected void registerListener() {
		distance_list.setOnItemClickListener(this);
	}



	@Override
	public boolean onBackPressed() {
		// Always returns false for a back press.
		return false;
	}
	
	// 填充listview
	private class DistanceAdapter extends BaseAdapter {
		
		private List<Map<String, Object>> data;
		public DistanceAdapter(List<Map<String, Object>> data) {
			//实例化
			this.data=data;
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

		/**
		 * One holder field is shared by all rows and reassigned on each getView call; it only
		 * holds the holder of the row currently being bound.
		 */
		private ViewHolder mViewHolder;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				mViewHolder = new ViewHolder();
				// Inflated with a null parent, so layout parameters declared on the item's root
				// view are ignored.
				convertView = LayoutInflater.from(mActivity).inflate(
						R.layout.activity_area_hospital_detail_tab_distance_item,
						null);// 用item View

				mViewHolder.img_xun_zhang = (ImageView) convertView
						.findViewById(R.id.img_xun_zhang);
				mViewHolder.img_map_mark = (ImageView) convertView
						.findViewById(R.id.img_map_mark);
				mViewHolder.tv_address_name = (TextView) convertView
						.findViewById(R.id.tv_address_name);
				mViewHolder.tv_work_time = (TextView) convertView
						.findViewById(R.id.tv_work_time);
				mViewHolder.tv_distance = (TextView) convertView
						.findViewById(R.id.tv_distance);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			mViewHolder.tv_address_name.setText(data.get(position).get("name").toString());
			if ("1".equals(data.get(position).get("isNumber").toString())) {
				mViewHolder.img_xun_zhang.setVisibility(View.VISIBLE);
				}else if ("0".equals(data.get(position).get("isNumber").toString())) {
					mViewHolder.img_xun_zhang.setVisibility(View.GONE);
					}
			
			// DistanceUtil returns metres between the stored user position and the station's
			// stationLat and stationLng strings. Those strings are parsed with Double.parseDouble,
			// which throws NumberFormatException on a non-numeric value.
			double distance =DistanceUtil.getDistance(new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude()), new LatLng(Double.parseDouble((String) data.get(position).get("stationLat")),Double.parseDouble((String) data.get(position).get("stationLng"))));
			// Converts to kilometres and rounds half-up to two decimals; for example 1234.5 m
			// becomes 1.2345, which rounds to 1.23, and is then shown between the fixed prefix and
			// suffix strings.
			double distance_km = new BigDecimal(distance/1000).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue(); 
			mViewHolder.tv_distance.setText("\u7ea6"+distance_km+"\u516c\u91cc");
			
			// The listener is replaced on every bind so a recycled row's map icon opens the
			// station at its current position, passing the user location, name and coordinates to
			// HospitalAreaMapActivity.
			mViewHolder.img_map_mark
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mActivity,
									HospitalAreaMapActivity.class);
							intent.putExtra("bdLocation", bdLocation);
							intent.putExtra("station_name", data.get(position).get("name").toString());
							intent.putExtra("station_lng", Double.parseDouble((String) data.get(position).get("stationLng")));
							intent.putExtra("station_lat", Double.parseDouble((String) data.get(position).get("stationLat")));
							startActivity(intent);
						}
					});
			return convertView;
		}

		class ViewHolder {
			ImageView img_xun_zhang;
			ImageView img_map_mark;
			TextView tv_address_name;
			TextView tv_work_time;
			TextView tv_distance;
		}
	}

	// listView的点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// The row maps are HashMaps, so the cast holds; the same station id is sent both as
		// areaCode and as hospitalCode.
		String strID = (String) ((HashMap<String, Object>) parent
				.getItemAtPosition(position)).get("id");
		Intent intent = new Intent(getActivity(), InoculationPointDetialActivity.class);
		intent.putExtra("areaCode", strID);
		intent.putExtra("hospitalCode", lstAreaAndHospital.get(position).get("id").toString());
		intent.putExtra("bdLocation", bdLocation);
		intent.putExtra("station_name", lstAreaAndHospital.get(position).get("name").toString());
		intent.putExtra("station_lng", Double.parseDouble((String) lstAreaAndHospital.get(position).get("stationLng")));
		intent.putExtra("station_lat", Double.parseDouble((String) lstAreaAndHospital.get(position).get("stationLat")));
		// Request code 2000 is matched in onActivityResult below.
		startActivityForResult(intent, 2000); 
		

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 2000:
			 if (200==resultCode) {
				 // A 200 result from the detail screen moves MainActivity's pager to page 0.
				 mActivity.mainViewPager.setCurrentItem(0);
			}
		break;
		default:
			break;
		}
	}
	
	
	public void requestNetWorkData() {
		progressDialog = ProgressDialog.show(mActivity, "\u63d0\u793a", "\u6b63\u5728\u8bf7\u6c42\u8bf7\u7a0d\u7b49\u2026\u2026",
				true);
		// Touching outside the dialog cancels it; the cancel listener that stops the request is
		// attached only later, in onLocationResult.
		progressDialog.setCanceledOnTouchOutside(true);
		final BDLocationManager bdLocationManager=BDLocationManager.getInstance(mActivity);
		//请求定位
		bdLocationManager.requestLocation(false, this, null);
    }

	@Override
	public void onLocationResult(BDLocation bdLocation) {
		this.bdLocation=bdLocation;
			// Relies on the progressDialog created in requestNetWorkData, so this callback must
			// come after that call; the local thread is captured by the cancel listener.
			HttpThreadNoDialog thread = new HttpThreadNoDialog(handler);
			Map<String,String> paramMap = new HashMap<String, String>();
			// Coordinates are sent as decimal strings built by string concatenation.
			paramMap.put("user_lng",  bdLocation.getLongitude()+"");
			paramMap.put("user_lat",  bdLocation.getLatitude()+"");
			thread.doStart("GetStationMapList", paramMap, "Station");
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					thread.stopThread();
				}
			});
		
	}



	@Override
	public void locationError(BDLocationManager.ErrorTypes errorTypes) {
		
	}

}
