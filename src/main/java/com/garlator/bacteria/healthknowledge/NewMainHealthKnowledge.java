/*
 * Shows the knowledge categories as a list inside MainActivity. Once the host activity exists, a
 * GetKnowledgeTypeList request goes out through HttpThreadNoDialog behind a cancellable
 * ProgressDialog. The handler then turns the JSON reply into lstKnowledgeType and sets a fresh
 * adapter on the list. Each category map carries id, icon address and name, and the adapter picks
 * a built-in icon by the name. Tapping a row starts MainSearchActivity for the last category and
 * KnowledgeListActivity for any other, passing the category code and name.
 */
package com.garlator.bacteria.healthknowledge;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlator.bacteria.MainActivity;
import com.garlator.bacteria.R;
import com.garlator.bacteria.adapter.BackHandledFragment;
import com.garlator.bacteria.bean.AreaBean;
import com.garlator.bacteria.utils.webservice.HttpThreadNoDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewMainHealthKnowledge extends BackHandledFragment implements
		AdapterView.OnItemClickListener {
	private static final String TAG = "TestFragment";
	private String defaultHello = "default value";
	private String hello;
	private MainActivity mActivity;
	private ProgressDialog progressDialog;

	private KnowlegeCatelogeAdapter catelogeAdapter;
	private List<Map<String, Object>> lstKnowledgeType = new ArrayList<Map<String, Object>>();
	private ListView health_knowledge_list;

	/**
	 * Puts param1 in the arguments bundle under the key hello, which the fragment keeps when it is
	 * recreated.
	 */
	public static NewMainHealthKnowledge newInstance(String param1) {
		NewMainHealthKnowledge newFragment = new NewMainHealthKnowledge();

		Bundle bundle = new Bundle();
		bundle.putString("hello", param1);
		newFragment.setArguments(bundle);

		return newFragment;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// requestNetWorkData, the adapter and the failure toast all use mActivity, so they depend
		// on this assignment running first. The cast throws ClassCastException if the host is not
		// a MainActivity.
		mActivity = (MainActivity) getActivity();

		// Categories are fetched on first creation, and again when a recreated instance (state
		// restored) has none.
		if (savedInstanceState == null || lstKnowledgeType.isEmpty()) {
			this.requestNetWorkData();
		}
	}

	private WebView knowledgeWebview;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater
				.inflate(R.layout.new_activity_main_healthknowledge, container,
						false);
 
		TextView title = (TextView) rootView.findViewById(R.id.title_header_text);
		title.setText("知识");

		// The list is found here but gets an adapter only when a successful reply arrives, so it
		// stays empty until then.
		health_knowledge_list = (ListView) rootView
				.findViewById(R.id.health_knowledge_list);
		health_knowledge_list.setOnItemClickListener(this);

		return rootView;
	}

	/**
	 * Created on the main thread with the fragment, so replies are handled there. A reply is
	 * expected as a JSON array whose first object holds code, message and, on success, data.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			String json = msg.getData().getString("json");

			try {
				JSONArray jsArray = new JSONArray(json);
				JSONObject jsObj = jsArray.getJSONObject(0);

				String msgId = jsObj.getString("code");
				String msgContent = jsObj.getString("message");
	
				// The dialog is dismissed once "code" and "message" have been read. A parse failure
				// before this point ends in the JSONException catch, which dismisses it too.
				progressDialog.dismiss();

				if ("0".equals(msgId)) {
					// A success replaces the whole category list. With an empty data array the
					// list is cleared and an empty adapter is set, and no message is shown.
					lstKnowledgeType.clear();

					JSONArray typeList = jsObj.getJSONArray("data");

					if (typeList != null) {
						for (int i = 0; i < typeList.length(); i++) {

							AreaBean bean = new AreaBean();

							// Each element needs knowledge_type_code, knowledge_type_icon_address
							// and knowledge_type_name. A missing key throws JSONException and the
							// catch runs, leaving lstKnowledgeType only partly filled.
							JSONObject jsObj1 = typeList.getJSONObject(i);
							Map<String, Object> hMap = new HashMap<String, Object>();
							hMap.put("id",
									jsObj1.getString("knowledge_type_code"));
							 hMap.put("knowledge_type_icon_address",
							 jsObj1.getString("knowledge_type_icon_address"));
							hMap.put("knowledge_type_name",
									jsObj1.getString("knowledge_type_name"));

							lstKnowledgeType.add(hMap);

						}
						// A new adapter is made for each successful reply, but every one wraps the
						// same lstKnowledgeType object.
						catelogeAdapter = new KnowlegeCatelogeAdapter(
								lstKnowledgeType);
						health_knowledge_list.setAdapter(catelogeAdapter);
					}
				} else {
					// On a non-zero code the existing list and adapter are left as they are, and
					// the server's message is shown.
					Toast.makeText(getActivity(), msgContent,
							Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {

				e.printStackTrace();
				progressDialog.dismiss();
				Toast.makeText(mActivity, "请求失败，请稍后再试！", Toast.LENGTH_LONG).show();
			}

		};
	};

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onResume() {

		super.onResume();

	}

	public void requestNetWorkData() {
		progressDialog = ProgressDialog.show(mActivity, "提示", "正在请求请稍等……",
				true);
		final HttpThreadNoDialog thread = new HttpThreadNoDialog(handler);
		Map<String, String> paramMap = new HashMap<String, String>();
		// The category request sends an empty parameter map.
		thread.doStart("GetKnowledgeTypeList", paramMap, "Knowledge");

		progressDialog.setCancelable(true);
		progressDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {

						// Stops only this request's thread, since each call captures its own
						// thread in the listener.
						thread.stopThread();
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The last category opens the search screen
		if (position == lstKnowledgeType.size() - 1) {
			// With five categories, only position 4 takes this branch, and positions 0 to 3 open
			// KnowledgeListActivity. Both branches read id and knowledge_type_name from the same
			// map.
			Intent intent = new Intent(mActivity, MainSearchActivity.class);
			intent.putExtra("knowledge_type_code", lstKnowledgeType
					.get(position).get("id").toString());
			intent.putExtra(
					"title",
					lstKnowledgeType.get(position).get("knowledge_type_name")
							.toString());
			startActivity(intent);
		}

		else {
			Intent intent = new Intent(mActivity, KnowledgeListActivity.class);
			intent.putExtra("knowledge_type_code", lstKnowledgeType
					.get(position).get("id").toString());

			intent.putExtra(
					"title",
					lstKnowledgeType.get(position).get("knowledge_type_name")
							.toString());
			startActivity(intent);
		}

	}

	private class KnowlegeCatelogeAdapter extends BaseAdapter {

		private List<Map<String, Object>> data;
		private ViewHolder mViewHolder;

		public KnowlegeCatelogeAdapter(List<Map<String, Object>> data) {
			this.data = data;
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
			// New rows inflate the list item layout and keep both views in a ViewHolder set as the
			// tag; recycled rows read that holder back.
			if (convertView == null) {

				mViewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mActivity).inflate(
						R.layout.activity_main_healthknowledge_list_item, null);

				mViewHolder.img_type = (ImageView) convertView
						.findViewById(R.id.img_type);
				mViewHolder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);

				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			// The same knowledge_type_name value sets the text and then picks the icon below; a
			// row map without that key throws on toString.
			mViewHolder.tv_name.setText(data.get(position)
					.get("knowledge_type_name").toString());
			// The icon is picked by exact category name. A name matching none of these shows no
			// icon, so a recycled row does not keep the icon it showed before.
			if ("母婴百科".equals(data.get(position).get("knowledge_type_name")
					.toString())) {
				mViewHolder.img_type.setImageResource(R.drawable.ic_mu_ying);

			} else if ("接种常识".equals(data.get(position)
					.get("knowledge_type_name").toString())) {
				mViewHolder.img_type.setImageResource(R.drawable.ic_jiezhong);

			} else if ("疫苗简史".equals(data.get(position)
					.get("knowledge_type_name").toString())) {
				mViewHolder.img_type
						.setImageResource(R.drawable.ic_yimiao_jianjie);

			} else if ("疫苗大全".equals(data.get(position)
					.get("knowledge_type_name").toString())) {
				mViewHolder.img_type.setImageResource(R.drawable.ic_yimiao_all);

			} else if ("搜索".equals(data.get(position)
					.get("knowledge_type_name").toString())) {
				mViewHolder.img_type.setImageResource(R.drawable.ic_search);

			} else {
				mViewHolder.img_type.setImageDrawable(null);
			}

			return convertView;
		}

		class ViewHolder {

			ImageView img_type;
			TextView tv_name;
		}

	}
}
