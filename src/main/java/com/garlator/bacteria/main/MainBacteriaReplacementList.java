/*
 * Builds a list of codes and names from the JSON string passed in the "json" extra, and turns a
 * tapped row into a request whose reply opens the info screen. getData must fill the list before
 * initView attaches the adapter, and the list is attached only when parsing yields at least one
 * row. Each tap creates a main-thread Handler, starts an HttpThread with the row's code, and shows
 * a cancellable progress dialog whose cancel stops that thread. Result code 200, from the home
 * button or from a finished child screen, is passed back up so the screens opened in this chain
 * all close.
 */
package com.garlator.bacteria.main;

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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlator.bacteria.R;
import com.garlator.bacteria.basic.BasicActivity;
import com.garlator.bacteria.utils.webservice.HttpThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists entries from the "json" extra. Tapping one fetches its details and opens
 * MainBacteriaReplacementInfo. A result code of 200 from there closes this screen too.
 */
public class MainBacteriaReplacementList extends BasicActivity {
	private ListView bacteria_replacement_List;
	/**
	 * Rows built by getData, each holding "id" from vaccine_code and "name" from vaccine_name;
	 * stays null when the extra fails to parse or its code is not "0".
	 */
	private List<Map<String, Object>> lstBacteriaReplacement;
	Toast toast;
	private String json;
	ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.activity_bacteria_replacement_list);
		initView();
	} 

	private void initView() {
		TextView tv_title_back = (TextView) findViewById(R.id.title_back_image);
		// setCompoundDrawables draws with the drawable's own bounds, so they must be set first or
		// the icon has no size.
		Drawable drawableBack = getResources().getDrawable(R.drawable.back);
		drawableBack.setBounds(0, 0, drawableBack.getMinimumWidth(),
				drawableBack.getMinimumHeight());
		tv_title_back.setCompoundDrawables(drawableBack, null, null, null);
		tv_title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainBacteriaReplacementList.this.finish();
			}
		});

		TextView tv_title_text = (TextView) findViewById(R.id.title_header_text);
		tv_title_text.setText(R.string.bacteria_replacement);

		TextView tv_title_more = (TextView) findViewById(R.id.title_more_image);
		Drawable drawableHome = getResources().getDrawable(R.drawable.home); 
		drawableHome.setBounds(0, 0, drawableHome.getMinimumWidth(),
				drawableHome.getMinimumHeight());
		tv_title_more.setCompoundDrawables(drawableHome, null, null, null);
		tv_title_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result code 200 tells the screen that started this one to close as well, the
				// same signal this class handles in onActivityResult.
				Intent intentFinish = new Intent();
				intentFinish.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				setResult(200, intentFinish);
				finish();
			}
		});

		
		// getData parses this field, so it must be assigned before the call.
		json = getIntent().getStringExtra("json");
		getData();
		if (lstBacteriaReplacement != null && lstBacteriaReplacement.size() > 0) {
			bacteria_replacement_List = (ListView) findViewById(R.id.bacteria_Replacement_List);
			bacteria_replacement_List
			.setAdapter(new DetailInfoListAdapter(this, lstBacteriaReplacement));
			bacteria_replacement_List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The cast holds because getItem returns the maps that getData created as
					// HashMap instances.
					String strID = (String)((HashMap)parent.getItemAtPosition(position)).get("id");
					// Created inside the click callback on the main thread, so handleMessage runs
					// there and may start activities and show toasts.
					Handler bacteriareplacementhandler = new Handler() { 
						@Override
						public void handleMessage(Message msg) {
							
							String strJson = msg.getData().getString("json");
							try {
								// Only the first object of the response array is read. Code "0"
								// opens the replacement info screen with the whole response, and any other
								// code shows the server message. Parse errors are only logged.
								JSONObject jsObject = new JSONArray(strJson).getJSONObject(0);
								String result = jsObject.getString("code");
								String message = jsObject.getString("message");
								if ("0".equals(result)) {
									Intent intent = new Intent();
									intent.setClass(MainBacteriaReplacementList.this, MainBacteriaReplacementInfo.class);
									intent.putExtra("json", strJson);
									// Request code 122 is not checked on return; onActivityResult
									// looks only at the result code.
									startActivityForResult(intent, 122);
								} else {
									Toast.makeText(MainBacteriaReplacementList.this, message, Toast.LENGTH_LONG).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					};

					ProgressDialog pd = ProgressDialog.show(MainBacteriaReplacementList.this,"提示", "正在请求...", false);

					final HttpThread thread = new HttpThread(bacteriareplacementhandler);
					Map<String, String> map = new LinkedHashMap<String, String>();
					map.put("vaccine_code", strID);
					map.put("update_time", "1970-01-01");
					// The dialog goes to doStart with the request, and the cancel listener is
					// attached after the thread has started.
					thread.doStart("GeVaccineDescInfo", map, "Vaccine", pd);
					// Cancelling the dialog, for example with the back key, stops the running
					// thread; thread is final so the listener can capture it.
					pd.setCancelable(true);
					pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							thread.stopThread();
						}
					});
				}
			});
		}
	}

	/**
	 * Reads only the first element of the array and fills rows only when its "code" is "0"; an
	 * existing list is cleared and reused. For
	 * [{"code":"0","data":[{"vaccine_code":"A1","vaccine_name":"X"}]}] the result is one row {id:
	 * "A1", name: "X"}. Any parse error is printed and leaves the rows added before it.
	 */
	private void getData() {
		try {
			JSONObject jsObject = new JSONArray(json).getJSONObject(0);
			String strMsgId = jsObject.getString("code");
			if ("0".equals(strMsgId)) {
				if (lstBacteriaReplacement == null) {
					lstBacteriaReplacement = new ArrayList<Map<String, Object>>();
				} else {
					lstBacteriaReplacement.clear();
				}
				JSONArray jsArray = jsObject.getJSONArray("data");
				if (jsArray != null && jsArray.length() > 0) {
					for (int i = 0; i < jsArray.length(); i++) {
						Map<String, Object> hMap = new HashMap<String, Object>();
						JSONObject jsVaccine = jsArray.getJSONObject(i);
						hMap.put("id", jsVaccine.getString("vaccine_code"));
						hMap.put("name", jsVaccine.getString("vaccine_name"));
						lstBacteriaReplacement.add(hMap);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows each row's id above its name, reading straight from the list it was given.
	 */
	public class DetailInfoListAdapter extends BaseAdapter {
		private Context context;
		private List<Map<String, Object>> data;

		private LayoutInflater layoutInflater;

		public DetailInfoListAdapter(Context context,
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
			// The position doubles as the row id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Entry holder = null;

			// A new row view is inflated only when none is recycled; its holder is stored in the
			// view's tag so later calls skip the findViewById lookups.
			if (convertView == null) {
				holder = new Entry();
				convertView = layoutInflater.inflate(
						R.layout.list_main_common_info, parent, false);

				holder.title = (TextView) convertView
						.findViewById(R.id.tv_main_text_id);
				holder.content = (TextView) convertView
						.findViewById(R.id.tv_main_text_name);

				convertView.setTag(holder);
			} else {

				holder = (Entry) convertView.getTag();
			}

			String strID = (String) data.get(position).get("id"); 
			holder.title.setText(strID);
			holder.title.setTag(strID);
			holder.content.setText((String) data.get(position).get("name"));

			return convertView;
		}

		public final class Entry {
			public TextView title;
			public TextView content;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) { 
		// Any request code qualifies; only result code 200 passes the close signal further up.
		if (200 == resultCode)
		{
			Intent intent=new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			setResult(200, intent); 
			finish();
		}
	}
}
