/*
 * Lists the health-knowledge articles of one type, taking the screen title and the type code from
 * intent extras. requestNetWorkData asks the server for the first page, and the handler rebuilds
 * lstKnowledge from the reply and attaches a fresh adapter over it. Tapping a row opens
 * KnowledgeDetailActivity with request code 1000. onActivityResult reloads the list when the
 * detail screen reports a deleted record (200), and on its home result (100) returns 200 itself
 * and finishes. lstKnowledge is shared by the handler, the adapter and onItemClick, and its index
 * order matches row positions.
 */
package com.garlator.bacteria.healthknowledge;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import com.garlator.bacteria.bean.AreaBean;
import com.garlator.bacteria.utils.webservice.HttpThreadNoDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "ViewHolder", "InflateParams", "SetJavaScriptEnabled", "JavascriptInterface" })
public class KnowledgeListActivity extends BasicActivity implements AdapterView.OnItemClickListener,View.OnClickListener{
	private static final String TAG="KnowledgeListActivity";
	private KnowlegeCatelogeAdapter catelogeAdapter;
	private ListView health_knowledge_list;

	private ProgressDialog progressDialog;
	private List<Map<String,Object>> lstKnowledge = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_konwledge_list);

		TextView tv_title = (TextView) findViewById(R.id.title_header_text);
		tv_title.setText(getIntent().getStringExtra("title"));

		TextView tv_back = (TextView)findViewById(R.id.title_back_image);
		Drawable backDrawable = getResources().getDrawable(R.drawable.back);
		backDrawable.setBounds(0, 0, backDrawable.getMinimumWidth(), backDrawable.getMinimumHeight());
		tv_back.setCompoundDrawables(backDrawable, null, null, null);
		tv_back.setOnClickListener(this);

		health_knowledge_list = (ListView)findViewById(R.id.konwledge_list);
		health_knowledge_list.setOnItemClickListener(this);

		requestNetWorkData();
	}


	@Override
	public void onResume() {
		super.onResume();
	}

	public void requestNetWorkData()
	{
		progressDialog = ProgressDialog.show(this, "提示", "正在请求请稍等……", true);
		HttpThreadNoDialog thread = new HttpThreadNoDialog(handler);
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("knowledge_type_code", getIntent().getStringExtra("knowledge_type_code"));
		// Only page "0" is ever requested, so the list holds at most the server's first page.
		paramMap.put("page_index", "0");

		thread.doStart("GetKnowledgeList", paramMap, "Knowledge");

		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				thread.stopThread();
			}
		});

	}

	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {

			String json = msg.getData().getString("json");
			try {
				JSONObject jsObj = new JSONArray(json).getJSONObject(0);
				String msgId = jsObj.getString("code");
				String msgContent = jsObj.getString("message");

				progressDialog.dismiss();

				//  根据返回的信息  来判断请求是否成功
				if("0".equals(msgId)){

					// Cleared before refilling, so a reload after a deletion replaces the rows
					// instead of appending to them.
					lstKnowledge.clear();
					// "data" must be a JSON array; if it is missing or of another type,
					// getJSONArray throws and the catch block shows the generic failure toast.
					JSONArray knowledgeList = jsObj.getJSONArray("data");

					if(knowledgeList != null){

						for(int i = 0; i < knowledgeList.length(); i++){
							AreaBean areaBean = new AreaBean();
							JSONObject jsObj1 = knowledgeList.getJSONObject(i);

							Map<String,Object> hMap = new HashMap<String, Object>();
							// Both keys are required per item; a missing one throws JSONException
							// and the loop stops, leaving the items read so far in lstKnowledge.
							hMap.put("knowledge_code", jsObj1.getString("knowledge_code"));
							hMap.put("knowledge_name", jsObj1.getString("knowledge_name"));
							
							lstKnowledge.add(hMap);
						}
						// A new adapter is built for each response. It keeps a reference to
						// lstKnowledge rather than a copy.
						catelogeAdapter=new KnowlegeCatelogeAdapter(lstKnowledge);
						health_knowledge_list.setAdapter(catelogeAdapter);
					}

				}else{
					Toast.makeText(KnowledgeListActivity.this, msgContent, Toast.LENGTH_LONG).show();
				}

			} catch (JSONException e) {

				e.printStackTrace();
				progressDialog.dismiss();
				Toast.makeText(KnowledgeListActivity.this, "请求失败，请稍后再试！", Toast.LENGTH_LONG).show();
			}

		}

	};


	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
		Intent intent = new Intent(this,KnowledgeDetailActivity.class);
		// The ListView has no header rows added, so the clicked position arg2 is the index into
		// lstKnowledge; for example, tapping the third row reads lstKnowledge.get(2).
		intent.putExtra("knowledge_code", lstKnowledge.get(arg2).get("knowledge_code").toString());
		// Request code 1000 is the only case onActivityResult handles.
		startActivityForResult(intent, 1000);
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode)
		{
			case 1000:
				// 200 means the detail screen found its record deleted, so the list is fetched
				// again; 100 means its home button was pressed, and this screen passes 200 upward
				// and closes.
				if(resultCode == 200)
				{
					requestNetWorkData();
				} else if (resultCode == 100) {
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					setResult(200, intent);
					finish();
				}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){

			case R.id.title_back_image:
				// Finishes without setting a result, so the caller receives the default cancelled
				// result.
				finish();
				break;
			default:
				break;
		}
	}


	// Reads rows straight from the list it was given, so getCount and getView reflect lstKnowledge
	// as it stands when the ListView asks.
	private class KnowlegeCatelogeAdapter extends BaseAdapter{

		private List<Map<String,Object>> data;

		public KnowlegeCatelogeAdapter(List<Map<String,Object>> data){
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

		/**
		 * Scratch holder reused across getView calls; after each call it points to the holder of
		 * the row most recently bound.
		 */
		private ViewHolder mViewHolder;

		class ViewHolder {
			TextView tv_name;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				mViewHolder = new ViewHolder();
				// Inflated with a null parent, so layout parameters on the row layout's root are
				// not applied.
				convertView = LayoutInflater.from(KnowledgeListActivity.this).inflate(R.layout.new_list_main_common_info, null);
				mViewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_main_text_name);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}

			mViewHolder.tv_name.setText(data.get(position).get("knowledge_name").toString());		
			// Colour and size are reset on every bind, so recycled rows always look the same.
			mViewHolder.tv_name.setTextColor(Color.parseColor("#2C2C2C"));
			mViewHolder.tv_name.setTextSize(16);
			return convertView;
		}

	}
}
