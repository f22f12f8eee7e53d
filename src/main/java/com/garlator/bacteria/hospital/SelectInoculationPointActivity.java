/*
 * Lists the inoculation stations of one area and lets the user open a station's details or the
 * service description. onCreate binds the views and reads the areaCode extra. initHospitalList
 * then opens a cancelable progress dialog and sends GetStationList for that area; a handler local
 * to that call parses the reply into lstAreaAndHospital and attaches a new DetailInfoListAdapter.
 * Both the rows and the footer link start activities with request code 1000. A 200 result from
 * either of them is passed on by finishing this screen with 200 too.
 */
package com.garlator.bacteria.hospital;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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

import com.garlator.bacteria.R;
import com.garlator.bacteria.basic.BasicActivity;
import com.garlator.bacteria.bean.AreaBean;
import com.garlator.bacteria.utils.webservice.HttpThreadNoDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectInoculationPointActivity extends BasicActivity implements AdapterView.OnItemClickListener, View.OnClickListener{
	
	private final String TAG = "SelectInoculationPointActivity";
	private TextView tv_title,tv_back;
	private ListView pointListView;
	
	private DetailInfoListAdapter detailInfoListAdapter;
	/**
	 * Each row is a map with the keys id, name, stationLng, stationLat and isNumber, all stored as
	 * strings; the adapter and onItemClick both index into this same list.
	 */
	private List<Map<String,Object>> lstAreaAndHospital = new ArrayList<Map<String,Object>>();
	
	private ProgressDialog progressDialog;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_inoculat_point);
		
		initViews();
		initValues();
		registerListener();
	}

	private void initViews() {
		tv_title = (TextView) findViewById(R.id.title_header_text);
		tv_back = (TextView) findViewById(R.id.title_back_image);
		pointListView = (ListView) findViewById(R.id.point_list);
	}

	private void initValues() {
		tv_back.setVisibility(View.VISIBLE);
		Drawable backDrawable = getResources().getDrawable(R.drawable.back);
		backDrawable.setBounds(0, 0, backDrawable.getMinimumWidth(), backDrawable.getMinimumHeight());
		tv_back.setCompoundDrawables(backDrawable, null, null, null);
	    tv_title.setText(R.string.title_for_choose_location);
	    // Null if the caller passed no areaCode; the value is sent unchanged as station_area_code.
	    String areaCode = getIntent().getStringExtra("areaCode");
	    initHospitalList(areaCode);
	}

	private void registerListener() {
		tv_back.setOnClickListener(this);
		pointListView.setOnItemClickListener(this);
	}
	
	private void initHospitalList(String AreaCode){
		// Created per request on the UI thread; its handleMessage parses a JSON array reply whose
		// first element carries code, message and the data array.
		Handler handler = new Handler(){
			public void handleMessage(Message m) {
				Bundle b = m.getData();
				String json = b.getString("json");
				String msgId = null,msgContent = null;
				try {
					JSONArray ja = new JSONArray(json);
					JSONObject jsObj = ja.getJSONObject(0);
					msgId = jsObj.getString("code");
					msgContent = jsObj.getString("message");
					progressDialog.dismiss();
					if ("0".equals(msgId)) {
						// Cleared before refilling so a repeated response replaces the rows rather
						// than appending to them.
						lstAreaAndHospital.clear();
						JSONArray hospitalList = jsObj.getJSONArray("data");
						if (hospitalList!=null) {
							for (int i = 0; i < hospitalList.length(); i++) {
								AreaBean areaBean = new AreaBean();
								JSONObject jsObj1 = hospitalList.getJSONObject(i);
								Map<String,Object> hMap = new HashMap<String, Object>();
								// getString throws JSONException if any of these fields is
								// missing, which jumps to the catch branch before the new adapter
								// is set.
								hMap.put("id", jsObj1.getString("station_code"));
								hMap.put("name", jsObj1.getString("station_name"));
								hMap.put("stationLng", jsObj1.getString("station_lng"));
								hMap.put("stationLat", jsObj1.getString("station_lat"));
								hMap.put("isNumber", jsObj1.getString("is_number"));
								
								lstAreaAndHospital.add(hMap);
							}
							detailInfoListAdapter = new DetailInfoListAdapter(SelectInoculationPointActivity.this,lstAreaAndHospital);
							//如果列表的项存在，就添加描述信息到页尾
							if(lstAreaAndHospital.size()>0 && pointListView.getFooterViewsCount()==0){
								View footerView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_select_inoculat_point_footer_view, null);
								TextView textView = (TextView) footerView.findViewById(R.id.tv_description);
								textView.setOnClickListener(new View.OnClickListener() {			
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(SelectInoculationPointActivity.this,OutpatientServiceDescriptionActivity.class);
										startActivityForResult(intent, 1000);
									}
								});
								// Added with isSelectable false, so tapping the footer does not
								// reach onItemClick, and positions there always index real rows;
								// only the text view's own click listener opens the description.
								pointListView.addFooterView(footerView, null, false);
							}
							// Set after addFooterView, which is the order older ListView versions
							// need for the footer to appear.
							pointListView.setAdapter(detailInfoListAdapter);
						}
					}else {
						Toast.makeText(SelectInoculationPointActivity.this, msgContent, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					progressDialog.dismiss();
					Toast.makeText(SelectInoculationPointActivity.this, "数据异常，请重试！", Toast.LENGTH_LONG).show();
				}
			}};
		progressDialog = ProgressDialog.show(this, "\u63d0\u793a", "\u6b63\u5728\u8bf7\u6c42\u8bf7\u7a0d\u7b49\u2026\u2026", true);
		// Held in a local that the cancel listener captures, so cancelling the dialog stops this
		// request.
		HttpThreadNoDialog thread = new HttpThreadNoDialog(handler);
		Map<String,String> paramMap = new HashMap<String, String>();
		paramMap.put("station_area_code", AreaCode);
		// Only page index 0 is requested; no further pages are loaded.
		paramMap.put("page_index", "0");
		thread.doStart("GetStationList", paramMap, "Station");
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				thread.stopThread();
			}
		});
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reuses the incoming intent so its areaCode extra travels to the detail screen together
		// with the chosen hospitalCode.
		Intent intent = getIntent();
		intent.putExtra("hospitalCode", lstAreaAndHospital.get(position).get("id").toString());
		intent.setClass(this, InoculationPointDetialActivity.class);
		startActivityForResult(intent, 1000);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_image:
			finish();
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The station detail screen and the description screen both use request code 1000. A 200
		// result from either closes this screen with 200 and CLEAR_TOP, passing the return further
		// back; any other result leaves the list open.
		Intent intent = new Intent();
		switch (requestCode) {
		case 1000:
			 if (200==resultCode) {
				 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
				 setResult(200, intent);
				 finish();
			}
		break;
		default:
			break;
		}
	}
	
	/**
	 * 列表适配器
	 */
	public class DetailInfoListAdapter extends BaseAdapter {

		private LayoutInflater layoutInflater;
		private Context context;
		private List<Map<String, Object>> data;

		/**
		 * Keeps a reference to the given list rather than a copy, so the activity's later clear
		 * and refill change what this adapter shows.
		 */
		public DetailInfoListAdapter(Context context, List<Map<String, Object>> data) {
			this.context = context;
			this.data = data;
			this.layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Returns 0 for a null list instead of throwing.
			return (null == data) ? 0 : data.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A row is inflated only when no recycled view is offered, and its child views are
			// cached in a ViewHolder tag so recycled rows skip findViewById.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = this.layoutInflater.inflate(R.layout.new_list_main_common_info, parent, false);

				viewHolder.content = (TextView) convertView.findViewById(R.id.tv_main_text_name);
				viewHolder.img_honour = (ImageView) convertView.findViewById(R.id.img_honour);
				
				convertView.setTag(viewHolder);
			} else
				viewHolder = (ViewHolder) convertView.getTag();
			
			// An isNumber of "1" shows the badge image and "0" hides it; any other value leaves
			// whatever visibility the recycled row last had.
			if ("1".equals(data.get(position).get("isNumber").toString())) {
				viewHolder.img_honour.setVisibility(View.VISIBLE);
			}else if ("0".equals(data.get(position).get("isNumber").toString())) {
				viewHolder.img_honour.setVisibility(View.GONE);
			}
			viewHolder.content.setText((String) data.get(position).get("name"));

			return convertView;
		}

		public final class ViewHolder {
			public ImageView img_honour;
			public TextView title;
			public TextView content;

		}
	}
 
}
