/*
 * Lists the children passed in through the "lstChildren" extra and binds the tapped child to the
 * logged-in user. A row tap reads that child's "child_code" and starts an HttpThread
 * "BindUserChild" request with the user's login name. The reply comes back through handler. On
 * success, a dialog's button sets result 200 and finishes the screen. If the user is not logged
 * in, the tap shows a toast and swaps this screen for the login screen. progressDialog is shared
 * between the tap and the request: it is handed to the thread, and cancelling it stops that
 * thread.
 */
package com.garlator.bacteria.bindchildren;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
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
import com.garlator.bacteria.bean.LoginAllBean;
import com.garlator.bacteria.utils.webservice.HttpThread;
import com.garlator.login.LoginActivity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindChildrenListActivity extends BasicActivity {

	ListView bind_list ;
	ProgressDialog progressDialog = null;
	private BindChildListAdapter adapter;
	/**
	 * Each map is read by the adapter under "child_name", "child_birth_date" and "child_code". The
	 * list also backs the row taps, so a row position indexes it directly.
	 */
	List<Map<String, String>> lstChildren;
	String loginName;
	String pwd;
	String real_pwd;
	Toast toast;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_binding_list);
		
		TextView tv_back = (TextView) findViewById(R.id.title_back_image);
		tv_back.setText("取消");		
		tv_back.setOnClickListener(new View.OnClickListener(){ 
			@Override 
			public void onClick(View arg0) { 
				finish(); 
			} 
		});
		
		TextView tv_title = (TextView) findViewById(R.id.title_header_text);
		tv_title.setText(R.string.title_for_choose_child);
		
		bind_list = (ListView) findViewById(R.id.main_binding_children_list);
		// This is an unchecked cast of the extra. When the extra is missing or empty, no adapter
		// and no item listener are set, so the list shows nothing.
		lstChildren = (List<Map<String, String>>) getIntent().getSerializableExtra("lstChildren");
		if (lstChildren != null && lstChildren.size() >0) {
			adapter = new BindChildListAdapter(BindChildrenListActivity.this,
					lstChildren);
			bind_list.setAdapter(adapter);
			
			bind_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					LoginAllBean loginAllBean = LoginAllBean.getInstance();
					// arg2 is the tapped row position, which matches the index in lstChildren
					// because the adapter draws rows from the same list.
					String strChildCode = lstChildren.get(arg2).get("child_code");
					if(loginAllBean.isIfLogin()){
						progressDialog = ProgressDialog.show(BindChildrenListActivity.this, "提示", "正在查询……", false);
						final HttpThread thread = new HttpThread(handler);
						Map<String, String> paramMap = new LinkedHashMap<String, String>();
						paramMap.put("user_name", LoginAllBean.getInstance().getLoginJsonBean().getLoginChildBean().getLogin_name());
						paramMap.put("child_code", strChildCode);
						thread.doStart("BindUserChild", paramMap, "Child", progressDialog);
						// The dialog becomes cancelable only after the request has started. A
						// cancel then reaches the thread created just above.
						progressDialog.setCancelable(true);
						progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
							@Override
							public void onCancel(DialogInterface dialog) {
								thread.stopThread();
							}						
						});
						
					}else{
						Toast toast = Toast.makeText(getApplicationContext(), "请先登录您的账号！", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						Intent intent = new Intent(BindChildrenListActivity.this,LoginActivity.class);
						// Finishing before starting the login screen removes this screen from the
						// back stack, so leaving the login screen does not return here.
						finish();
						startActivity(intent);
					}
					
				}
			});
		}		
		tv_back.setOnClickListener(new View.OnClickListener(){ 
			@Override 
			public void onClick(View arg0) { 
				finish(); 
			} 
		});
	}
	
	/**
	 * The reply is a JSON array whose first object carries "code" and "message". Code "0" shows
	 * the success dialog, any other code the message, and a malformed reply says the data is faulty.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message m) {
			Bundle b = m.getData();
			String json = b.getString("json");
				
			try {
				JSONArray jsArr = new JSONArray(json);
				// Only the first element of the reply array is read. An empty array, or a missing
				// "code" or "message", throws JSONException and ends in the catch below.
				JSONObject jsObj = jsArr.getJSONObject(0);
				final String flag = jsObj.getString("code");
				String result = jsObj.getString("message");
				if (flag.equals("0")) {
					Dialog alertDialog = new AlertDialog.Builder(BindChildrenListActivity.this)
							.setTitle("消息提示")
							.setMessage("绑定成功！")
							.setIcon(R.drawable.icon_gou)
							.setPositiveButton("确定",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,	int which) {
										Intent intentFinish = new Intent();
							        	intentFinish.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							    		// Result code 200 is what
							    		// BindChildrenSecondActivity.onActivityResult checks for
							    		// request 127. On receiving it, that screen also finishes
							    		// with 200.
							    		setResult(200, intentFinish);							    		
								    	finish();
									}
			                   }).create();
				    alertDialog.show();
				} else {
					Toast toast = Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "数据异常，请重试！", Toast.LENGTH_LONG).show();
			}
		}
	};
	
	/**
	 * Adapter over the same list the activity holds. getItemId returns the position itself, so ids
	 * are row indexes.
	 */
	private class BindChildListAdapter extends BaseAdapter {
		private java.util.List<Map<String, String>> data;
		private LayoutInflater mLayoutInflater;

		public BindChildListAdapter(Context context,
				java.util.List<Map<String, String>> data) {
			this.data = data;
			this.mLayoutInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A recycled convertView keeps its ViewHolder in the tag, so the three TextViews are
		 * looked up only when a row is first inflated. Every call rewrites all three texts, so a
		 * reused row never keeps the previous child's data.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.bind_children_list_item, null);
				holder = new ViewHolder();
				holder.txt_bind_name = (TextView) convertView.findViewById(R.id.txt_bind_name);
				holder.txt_bind_birthday = (TextView) convertView.findViewById(R.id.txt_bind_birthday);
				holder.txt_bind_code = (TextView) convertView.findViewById(R.id.txt_bind_code);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.txt_bind_name.setText(data.get(position).get("child_name"));
			holder.txt_bind_birthday.setText(data.get(position).get("child_birth_date"));
			holder.txt_bind_code.setText(data.get(position).get("child_code"));

			return convertView;
		}

		class ViewHolder {
			TextView txt_bind_name;
			TextView txt_bind_birthday;
			TextView txt_bind_code;
		}
	}
}
