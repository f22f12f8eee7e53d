/*
 * Shows a list of areas fetched from a web service and reports the user's choice, or a back
 * request, by broadcast rather than by calling its host. onCreateView reads the fromwhere
 * argument, builds the title bar and calls initQu. initQu shows a progress dialog and starts an
 * HttpThreadNoDialog for the getQu request with an area code. The reply arrives on a Handler,
 * which parses quAreaList into AreaBean objects, turns them into id/name maps and binds them
 * through DetailInfoListAdapter. Item clicks and back presses send an Intent whose action depends
 * on whether fromwhere is "register"; MainHospitalFragment listens for the plain actions.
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
import android.widget.ListView;
import android.widget.TextView;

import com.garlator.bacteria.Constants;
import com.garlator.bacteria.R;
import com.garlator.bacteria.adapter.BackHandledFragment;
import com.garlator.bacteria.bean.AreaBean;
import com.garlator.bacteria.bean.StationBean;
import com.garlator.bacteria.utils.webservice.HttpThreadNoDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainHospitalAreaListFragment extends BackHandledFragment
{

	public static final String TAG = MainHospitalAreaListFragment.class.getName();

	/**
	 * Back and selection each have a plain action and a register action; the register pair is sent
	 * only when fromwhere is "register", otherwise the plain pair is sent.
	 */
	public static final String MESSAGE_AREA_BACK = "msg_area_back";

	public static final String MESSAGE_AREA_SELECTED = "msg_area_selected";

	public static final String MESSAGE_AREA_BACK_REGISTER = "msg_area_back_register";

	public static final String MESSAGE_AREA_SELECTED_REGISTER = "msg_area_selected_register";

	private ListView lv_Area;

	/**
	 * Raw JSON of the latest getQu reply, overwritten on each reply.
	 */
	private String json;

	private List<AreaBean> areaBeanListQu;

	private List<StationBean> stationBeanList;

	private List<Map<String, Object>> lstHospitalMap;

	/**
	 * Rows bound to the list: each map has an "id" (the area code, or "-1") and a "name"; rebuilt
	 * on each successful reply.
	 */
	private List<Map<String, Object>> lstArea;

	/**
	 * Shown by initQu and dismissed once the reply's msgId has been read; its cancel listener
	 * stops the request thread.
	 */
	ProgressDialog progressDialog;

	/**
	 * Starts as "" so the equals checks on it never meet null; set from the fromwhere argument in
	 * onCreateView.
	 */
	private String strFromWhereString = "";

	/**
	 * Every fragment made here gets an arguments bundle holding value under "hello", which
	 * onCreateView relies on when it calls getArguments; hosts merge fromwhere into this same
	 * bundle.
	 */
	public static MainHospitalAreaListFragment newInstance(String value)
	{
		MainHospitalAreaListFragment newFragment = new MainHospitalAreaListFragment();

		Bundle bundle = new Bundle();
		bundle.putString("hello", value);

		newFragment.setArguments(bundle);

		return newFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.activity_hospital_area_list, container, false);
		if (getArguments().getString("fromwhere") == null)
		{
			strFromWhereString = "";
		}
		else
		{
			strFromWhereString = getArguments().getString("fromwhere");
		}
		// Only register mode gets a back arrow with a click handler in the title; in other modes
		// back is reported only through onBackPressed.
		if ("register".equals(strFromWhereString))
		{
			TextView tv_title_back = (TextView) rootView.findViewById(R.id.title_back_image);
			Drawable backDrawable = this.getResources().getDrawable(R.drawable.back);
			// setCompoundDrawables draws nothing without bounds, so the drawable's minimum size is
			// set first.
			backDrawable.setBounds(0, 0, backDrawable.getMinimumWidth(), backDrawable.getMinimumHeight());
			tv_title_back.setCompoundDrawables(backDrawable, null, null, null);
			tv_title_back.setOnClickListener(new android.view.View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					Intent intent = new Intent();

					if ("register".equals(strFromWhereString))
					{
						intent.setAction(MESSAGE_AREA_BACK_REGISTER);
					}
					else
					{
						intent.setAction(MESSAGE_AREA_BACK);
					}
					getActivity().sendBroadcast(intent);
				}
			});
		}
		((TextView) rootView.findViewById(R.id.title_header_text)).setText(R.string.title_for_choose_area);
		// The request code is the app-wide Constants.area_code, so the list always starts from
		// that area.
		initQu(rootView, Constants.area_code);
		return rootView;
	}

	// ****************************************查询区域****************************************
	public void initQu(final View rootView, String code)
	{
		// Built in onCreateView, so it is bound to the main thread's looper and handleMessage may
		// touch views; the reply text is read from the message data under "json".
		Handler handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				json = msg.getData().getString("json");
				try
				{
					JSONObject jsObj = new JSONObject(json);
					String msgId = jsObj.getString("msgId");
					// The result is unused, but getString throws JSONException when the key is
					// absent, so a reply without msgContent, or later without jzdList, ends in the
					// catch.
					jsObj.getString("msgContent");
					progressDialog.dismiss();
					// Any msgId other than "0" leaves the list as it was and shows no message.
					if ("0".equals(msgId))
					{

						JSONArray quAreaList = jsObj.getJSONArray("quAreaList");
						jsObj.getJSONArray("jzdList");

						areaBeanListQu = new ArrayList<AreaBean>();
						lstArea = new ArrayList<Map<String, Object>>();
						// An empty quAreaList still sets an empty adapter and makes the list
						// visible.
						if (quAreaList != null)
						{
							for (int i = 0; i < quAreaList.length(); i++)
							{
								AreaBean areaBean = new AreaBean();
								JSONObject jsObj1 = quAreaList.getJSONObject(i);
								areaBean.setArea_code(jsObj1.getString("area_code"));
								areaBean.setArea_name(jsObj1.getString("area_name"));
								areaBean.setId(jsObj1.getString("id"));
								areaBean.setSup_id(jsObj1.getString("sup_id"));
								areaBean.setTable_status(jsObj1.getString("table_status"));
								areaBeanListQu.add(areaBean);
							}
							String[] data = new String[areaBeanListQu.size()];
							for (int j = 0; j < areaBeanListQu.size(); j++)
							{
								AreaBean areaBean = areaBeanListQu.get(j);
								data[j] = areaBean.getArea_name();

								Map<String, Object> hMap = new HashMap<String, Object>();
								// A null area code is stored as "-1". MainHospitalFragment's
								// display methods read "-1" as no id. For example, area code "A"
								// becomes the hospital list's id argument, while "-1" would leave
								// that argument unchanged.
								hMap.put("id", (areaBean.getArea_code() == null ? "-1" : areaBean.getArea_code()));
								hMap.put("name", areaBean.getArea_name());
								lstArea.add(hMap);
							}

							lv_Area = (ListView) rootView.findViewById(R.id.main_hospital_area_list);
							lv_Area.setAdapter(new DetailInfoListAdapter(getActivity(), lstArea));
							lv_Area.setVisibility(View.VISIBLE);

							lv_Area.setOnItemClickListener(new AdapterView.OnItemClickListener()
							{
								public void onItemClick(AdapterView<?> parent, View view,
										int position, long id)
								{
									// getItemAtPosition returns the adapter's getItem, which is
									// one of the maps built above as a HashMap, so the cast holds.
									HashMap<String, Object> map = (HashMap<String, Object>) parent
											.getItemAtPosition(position);
									String strID = (String) map.get("id");

									Intent intent = new Intent();
									if (strFromWhereString.equals("register"))
									{
										intent.setAction(MESSAGE_AREA_SELECTED_REGISTER);
									}
									else
									{
										intent.setAction(MESSAGE_AREA_SELECTED);
									}
									// The area code travels as the "id" extra;
									// MainHospitalFragment passes it on to displayHospitalList.
									intent.putExtra("id", strID);
									getActivity().sendBroadcast(intent);
								}
							});
						}

					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}

			}
		};

		// The dialog is indeterminate and is already shown before the thread starts, so the reply
		// handler always has a dialog to dismiss.
		progressDialog = ProgressDialog.show(getActivity(), "提示", "正在请求请稍等……", true);
		HttpThreadNoDialog thread = new HttpThreadNoDialog(handler);

		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("code", code);
		thread.doStart("getQu", paramMap, "station");
		// Cancelling the dialog calls stopThread on the request thread.
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface arg0)
			{
				thread.stopThread();
			}
		});
	}

	/**
	 * Binds the id/name maps to rows of list_main_common_info, reusing each recycled row's Entry
	 * holder instead of looking up its TextViews again.
	 */
	public class DetailInfoListAdapter extends BaseAdapter
	{

		private List<Map<String, Object>> data;

		private LayoutInflater layoutInflater;

		private Context context;

		public DetailInfoListAdapter(Context context,
				List<Map<String, Object>> data)
		{
			this.context = context;
			this.data = data;

			this.layoutInflater = LayoutInflater.from(context);
		}

		public int getCount()
		{
			return data.size();
		}

		public Object getItem(int position)
		{
			return data.get(position);
		}

		public long getItemId(int position)
		{
			// The position doubles as the id, since the maps carry no numeric key.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			DetailInfoListAdapter.Entry entry = null;
			if (convertView == null)
			{
				entry = new Entry();
				convertView = layoutInflater.inflate(R.layout.list_main_common_info, parent, false);

				entry.title = (TextView) convertView.findViewById(R.id.tv_main_text_id);
				entry.content = (TextView) convertView.findViewById(R.id.tv_main_text_name);

				convertView.setTag(entry);
			}
			else
			{
				entry = (Entry) convertView.getTag();
			}

			// The title shows the area code, and its tag holds the same value.
			String strID = (String) data.get(position).get("id");
			entry.title.setText(strID);
			entry.title.setTag(strID);

			entry.content.setText((String) data.get(position).get("name"));
			return convertView;
		}

		public final class Entry
		{
			public TextView title;

			public TextView content;
		}
	}

	/**
	 * Consumes every back press by returning true, and broadcasts the back action that matches
	 * fromwhere, leaving navigation to whoever receives it.
	 */
	@Override
	public boolean onBackPressed()
	{
		Intent intent = new Intent();

		if ("register".equals(strFromWhereString))
		{
			intent.setAction(MESSAGE_AREA_BACK_REGISTER);
		}
		else
		{
			intent.setAction(MESSAGE_AREA_BACK);
		}
		getActivity().sendBroadcast(intent);
		return true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

}
