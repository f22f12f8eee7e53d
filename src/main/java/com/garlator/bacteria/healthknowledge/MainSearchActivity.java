/*
 * Lets the user search knowledge entries by name. Each edit of the input field sends a
 * GetKnowledgeList request through HttpThreadNoDialog, and the reply comes back to the activity's
 * Handler. The handler parses the JSON into mList, which is the same list object SearchAdapter
 * renders, so rows change only after notifyDataSetChanged. Tapping a row opens
 * KnowledgeDetailActivity for that entry's code, and a result code of 100 from it makes this
 * screen return 200 and close as well. A cancellable ProgressDialog covers each request.
 */
package com.garlator.bacteria.healthknowledge;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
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
import org.json.JSONObject;

public class MainSearchActivity extends BasicActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private ImageView mImageView;
	private EditText editText;
	private SearchAdapter mAdapter;
	private ListView listView;
	/**
	 * Shared by the text watcher, the reply handler, the adapter and the click handler; each map
	 * holds knowledge_code and knowledge_name, so a list position is also a row position.
	 */
	private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	private ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article_search_activity);
		// initViews must run first, because initValues sets the adapter on listView and
		// rigisterListeners attaches listeners to all three views.
		initViews();
		initValues();
		rigisterListeners();

	}

	private void initValues() {
		mAdapter = new SearchAdapter(mList);
		listView.setAdapter(mAdapter);

	}

	private void rigisterListeners() {
		mImageView.setOnClickListener(this);
		editText.addTextChangedListener(searchEdtWatcher);
		listView.setOnItemClickListener(this);

	}

	private void initViews() {
		mImageView = (ImageView) findViewById(R.id.back);
		editText = (EditText) findViewById(R.id.edit_input);
		listView = (ListView) findViewById(R.id.search_listview);
	}

	// Searches again on every change of the input; hides the list when it is empty
	private TextWatcher searchEdtWatcher = new TextWatcher() {
		@SuppressLint("HandlerLeak")
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s.equals("") || s.length() <= 0) {
				// Only the visibility changes here; mList keeps its old rows until the next
				// non-empty search clears them.
				listView.setVisibility(View.GONE);
			} else {
				mList.clear();
				// The adapter reads mList directly, so it must be told of the clear before the new
				// request goes out.
				mAdapter.notifyDataSetChanged();
				requestNetWorkData();
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}

	}

	public void requestNetWorkData() {
		// A search started while an earlier one waits closes the earlier dialog, which the reply
		// handler no longer holds.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = ProgressDialog.show(this, "提示", "正在请求请稍等……",
				true);
		final HttpThreadNoDialog thread = new HttpThreadNoDialog(handler);
		Map<String, String> paramMap = new HashMap<String, String>();
		// Every request asks for page 0 with an empty category code, so only the first page of
		// name matches is shown.
		paramMap.put("knowledge_type_code", "");
		paramMap.put("knowledge_name", editText.getText().toString());
		paramMap.put("page_index", "0");
		thread.doStart("GetKnowledgeList", paramMap, "Knowledge");

		progressDialog.setCancelable(true);
		progressDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						thread.stopThread();
					}
				});
	}

	/**
	 * Created on the main thread along with the activity, so handleMessage runs there and may
	 * touch views and mList. The reply must be a JSON array whose first object holds code, message
	 * and, on success, data.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			String strJson = msg.getData().getString("json").toString();

			try {
				JSONArray jsArray = new JSONArray(strJson);
				JSONObject jsObject = jsArray.getJSONObject(0);

				String result = jsObject.getString("code");
				String message = jsObject.getString("message");

				// The dialog is dismissed once "code" and "message" have been read, or in the catch below
				// when the reply cannot be read.
				progressDialog.dismiss();

				// Any code other than "0" shows the server's message and hides the list.
				if ("0".equals(result)) {
					mList.clear();

					JSONArray jsData = jsObject.getJSONArray("data");

					if (jsData != null) {
						for (int i = 0; i < jsData.length(); i++) {

							AreaBean bean = new AreaBean();

							// An element without knowledge_code or knowledge_name throws, so the
							// catch runs while mList holds only the earlier elements and the
							// adapter has not been notified.
							JSONObject jsObj1 = jsData.getJSONObject(i);

							Map<String, Object> hMap = new HashMap<String, Object>();

							hMap.put("knowledge_code",
									jsObj1.getString("knowledge_code"));
							hMap.put("knowledge_name",
									jsObj1.getString("knowledge_name"));
							mList.add(hMap);

						}
						// An empty data array counts as no match: a fixed toast is shown and the
						// list is hidden.
						if (mList != null && mList.size() > 0) {

							listView.setVisibility(View.VISIBLE);
							
							mAdapter.notifyDataSetChanged();

						} else {
							
							Toast.makeText(MainSearchActivity.this, "未搜索到与之匹配的结果！",
									Toast.LENGTH_LONG).show();
							
							listView.setVisibility(View.GONE);
						}

					} else {
						
						Toast.makeText(MainSearchActivity.this, "未搜索到与之匹配的结果！",
								Toast.LENGTH_LONG).show();
						
						listView.setVisibility(View.GONE);
					}
				} else {
					Toast.makeText(MainSearchActivity.this, message,
							Toast.LENGTH_LONG).show();
					
					listView.setVisibility(View.GONE);
				}

			} catch (Exception e) {

				// Reached on any exception inside the try, such as a reply that is not an array or
				// a missing key; it closes the dialog and shows a fixed failure toast.
				e.printStackTrace();
				progressDialog.dismiss();
				Toast.makeText(MainSearchActivity.this, "请求失败，请稍后再试！", Toast.LENGTH_LONG).show();
			}
		};
	};

	private class SearchAdapter extends BaseAdapter {

		private List<Map<String, Object>> data;
		private ViewHolder mViewHolder;

		public SearchAdapter(List<Map<String, Object>> data) {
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
			// New rows inflate item_view and keep their TextView in a ViewHolder set as the view's
			// tag; recycled rows read the holder back instead of searching the view again.
			if (convertView == null) {

				mViewHolder = new ViewHolder();
				convertView = LayoutInflater.from(MainSearchActivity.this)
						.inflate(R.layout.item_view, null);

				mViewHolder.textView = (TextView) convertView
						.findViewById(R.id.input_text);

				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			mViewHolder.textView.setText(data.get(position).get("knowledge_name").toString());

			return convertView;
		}

		class ViewHolder {

			TextView textView;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Intent intent = new Intent();
		intent.setClass(this, KnowledgeDetailActivity.class);
		// position indexes mList, which matches the adapter rows because both use the same list.
		intent.putExtra("knowledge_code", mList.get(position).get("knowledge_code")
				.toString()); 
		startActivityForResult(intent, 1000);

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1000:
			// Only result code 100 under request 1000 is acted on: this screen then returns 200
			// with a FLAG_ACTIVITY_CLEAR_TOP intent and finishes too. Any other code leaves it
			// open.
			if (resultCode == 100) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				setResult(200, intent);
				finish();
			}
			break;
		default:
			break;
		}
	}
}
