/*
 * Collects a birth date, plus a password for name-based binding, for a child given by the
 * "binging_method" and "binging_value" extras, then searches for and binds that child. The bind
 * button calls SearchChildList, which sends a "SearchChildList" request whose reply reaches
 * handler. handler refills lstChildren: with exactly one match it binds at once through
 * "BindUserChild" and handlerBind. With several matches it opens BindChildrenListActivity with
 * request 127, and with none it shows the server's message. Both bind paths end with result 200
 * and finish. A date-field touch posts SHOW_DATAPICK to msgHandler, which shows the managed date
 * dialog seeded from mYear, mMonth and mDay.
 */
package com.garlator.bacteria.bindchildren;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlator.bacteria.R;
import com.garlator.bacteria.basic.BasicActivity;
import com.garlator.bacteria.bean.LoginAllBean;
import com.garlator.bacteria.utils.webservice.HttpThread;
import com.garlator.login.LoginActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindChildrenSecondActivity extends BasicActivity {
	private TextView tv_info;
	private EditText et_birth_date;
	private EditText et_password;
	private LinearLayout ll_password;
	private Button btn_bind_child;
	/**
	 * mMonth is zero-based, as Calendar and DatePickerDialog use it. updateDisplay adds one only
	 * for display.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * DATE_DIALOG_ID is the id passed to showDialog and matched in onCreateDialog and
	 * onPrepareDialog. SHOW_DATAPICK is the message "what" that msgHandler reacts to.
	 */
	private static final int DATE_DIALOG_ID = 1;
	private static final int SHOW_DATAPICK = 0;
	/**
	 * binging_method is compared with the BINDING_SCAN, BINDING_NAME and BINDING_CODE constants of
	 * BindChildrenActivity. binging_value is the scanned code, name or child code shown and sent
	 * with it.
	 */
	private String binging_method;
	private String binging_value;
	private ProgressDialog progressDialog = null;
	/**
	 * Filled by handler from each search reply and cleared first on every reply. It is an
	 * ArrayList of HashMaps, so it can be put into an Intent as a Serializable extra.
	 */
	private List<Map<String, String>> lstChildren = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_binding_second);
		
		// Both extras must be present: binging_method is dereferenced by the equals checks below,
		// and getExtras() itself must not return null.
		binging_method = getIntent().getExtras().getString("binging_method");
		binging_value = getIntent().getExtras().getString("binging_value");
		
		/*标题显示*/
		TextView tv_title_back = (TextView) findViewById(R.id.title_back_image);
		Drawable backDrawable = getResources().getDrawable(R.drawable.back);
		backDrawable.setBounds(0, 0, backDrawable.getMinimumWidth(), backDrawable.getMinimumHeight());    	    	 
		tv_title_back.setCompoundDrawables(backDrawable, null, null, null);
		tv_title_back.setOnClickListener(new View.OnClickListener(){ 
			@Override 
			public void onClick(View arg0) { 
				finish(); 
			} 
		});     
        TextView tv_title = (TextView) findViewById(R.id.title_header_text);
		tv_title.setText(R.string.title_for_binding);
		TextView tv_title_more = (TextView) findViewById(R.id.title_more_image);
		Drawable homeDrawable = getResources().getDrawable(R.drawable.home);
		homeDrawable.setBounds(0, 0, homeDrawable.getMinimumWidth(), homeDrawable.getMinimumHeight());    	    	 
		tv_title_more.setCompoundDrawables(homeDrawable, null, null, null);
    	tv_title_more.setOnClickListener(new View.OnClickListener(){ 
			@Override 
			public void onClick(View arg0) { 
				Intent intent_home = new Intent(); 
		    	intent_home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    	// The home button returns the same result code 200 that the success paths use, so
		    	// the caller handles it as it does after a bind.
		    	setResult(200,intent_home);					    	
		    	finish();
			} 
		});
		
		tv_info = (TextView) findViewById(R.id.main_text_binding_info);
		et_birth_date = (EditText) findViewById(R.id.main_text_binding_date);
		et_password = (EditText) findViewById(R.id.main_text_binding_password);
		ll_password = (LinearLayout) findViewById(R.id.main_linear_binding_password);
		btn_bind_child = (Button) findViewById(R.id.btn_bind_child);
		
		btn_bind_child.setOnClickListener(new BindButtonClickListener());
		
		// Only name-based binding shows the password row, matching SearchChildList, which sends
		// "child_password" only for BINDING_NAME. Any method other than scan or name, BINDING_CODE
		// included, is labelled as a child code.
		String strInfo = "";
		if(binging_method.equals(BindChildrenActivity.BINDING_SCAN)){
			strInfo += "儿童条码：";
			ll_password.setVisibility(View.GONE);}
		else if(binging_method.equals(BindChildrenActivity.BINDING_NAME)){
			strInfo += "儿童姓名：";
			ll_password.setVisibility(View.VISIBLE);}
		else{
		strInfo += "儿童编码：";
		ll_password.setVisibility(View.GONE);
		}
		strInfo += binging_value;
		
		tv_info.setText(strInfo);
	
	    // The picker starts at today's date until the user picks one.
	    final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        // A touch listener is used instead of a click listener, so the picker opens on the first
        // touch of the EditText.
        et_birth_date.setOnTouchListener(new DateButtonOnClickListener());
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		DatePickerDialog mDatePickerDialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			mDatePickerDialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
			break;
		}
		return mDatePickerDialog;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		}
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// The picked date is stored so the next onPrepareDialog opens on it, and it is then
			// written to the date field.
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDisplay();
		}
	};

	class BindButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			LoginAllBean loginAllBean = LoginAllBean.getInstance();
			// Login is checked here and again inside SearchChildList.
			if (loginAllBean.isIfLogin()) {
				SearchChildList(binging_method, binging_value);
			} else {
				Toast toast = Toast.makeText(getApplicationContext(), "请先登录您的账号！",Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				Intent intent = new Intent(BindChildrenSecondActivity.this,
						LoginActivity.class);
				finish();
				startActivity(intent);
			}

		}
	}

	class DateButtonOnClickListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Message msg = new Message();
			msg.what = SHOW_DATAPICK;
			msgHandler.sendMessage(msg);
			return false;
		}
	};

	private void updateDisplay() {
		// Month and day are zero-padded to two digits. For example, mMonth 2 and mDay 7 give "03"
		// and "07", so the text reads year-03-07.
		String dateString = new StringBuilder()
				.append(mYear)
				.append("-")
				.append((mMonth + 1)<10 ? "0"+(mMonth + 1) : (mMonth + 1))
				.append("-")
				.append((mDay < 10) ? "0" + mDay : mDay).toString();
		et_birth_date.setText(dateString);
	}
	
	/**
	 * Every key is first put with "" so the request always carries the same keys in the same
	 * LinkedHashMap order. The branch for the binding type then overwrites its own keys. An
	 * unknown type sends everything blank except "user_name".
	 */
	public void SearchChildList(String strBindingType, String strInfo){
		LoginAllBean loginAllBean = LoginAllBean.getInstance();
		if(loginAllBean.isIfLogin()){
			progressDialog = ProgressDialog.show(BindChildrenSecondActivity.this, "提示", "正在查询……", false);
			final HttpThread thread = new HttpThread(handler);
			Map<String, String> paramMap = new LinkedHashMap<String, String>();
			paramMap.put("user_name", loginAllBean.getLoginJsonBean().getLoginChildBean().getLogin_name());
			paramMap.put("child_short_code", "");
			paramMap.put("child_code", "");
			paramMap.put("child_name", "");
			paramMap.put("child_birth_date", "");
			paramMap.put("operation_type", "");
			if (strBindingType.equals(BindChildrenActivity.BINDING_SCAN)) {
				paramMap.put("child_short_code", strInfo);
				paramMap.put("child_birth_date", et_birth_date.getText().toString());
				paramMap.put("operation_type", BindChildrenActivity.BINDING_SCAN);
			}else if (strBindingType.equals(BindChildrenActivity.BINDING_NAME)) {
				paramMap.put("child_name", strInfo);
				paramMap.put("child_birth_date", et_birth_date.getText().toString());
				paramMap.put("child_password", et_password.getText().toString());
				paramMap.put("operation_type", BindChildrenActivity.BINDING_NAME);
			}else if(strBindingType.equals(BindChildrenActivity.BINDING_CODE)){
				paramMap.put("child_code", strInfo);
				paramMap.put("child_birth_date", et_birth_date.getText().toString());
				paramMap.put("operation_type", BindChildrenActivity.BINDING_CODE);
			}
			thread.doStart("SearchChildList", paramMap, "Child", progressDialog);
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialog) {
					thread.stopThread();
				}						
			});				
		}else{
			// Unlike the button listener, this path opens the login screen without finishing this
			// one.
			Toast toast = Toast.makeText(this, "请先登录您的账号！", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			Intent intent = new Intent(this,LoginActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * This handler only turns SHOW_DATAPICK messages into showDialog calls for the date picker.
	 */
	Handler msgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		switch (msg.what) {
		case SHOW_DATAPICK:
			showDialog(DATE_DIALOG_ID);
			break;
		}
		}
	};
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message m) {
			Bundle b = m.getData();
			String json = b.getString("json");
				
			try {
				JSONArray jsArr = new JSONArray(json);
				JSONObject jsObj = jsArr.getJSONObject(0);
				final String flag = jsObj.getString("code");
				final String result = jsObj.getString("message");
				// Earlier results are cleared before parsing, so a new search never mixes with an
				// old one. On a non-zero code the list is left empty.
				lstChildren.clear();
				if (flag.equals("0")) {
					// Each element of "data" must have all four keys. One missing key throws
					// JSONException and discards the whole reply through the catch.
					JSONArray jsArray = jsObj.getJSONArray("data");                    
		            for(int i = 0;i<jsArray.length();i++){
		            	JSONObject jsChildObj = jsArray.getJSONObject(i);
		            	Map<String,String> hMap = new HashMap<String, String>(); 
		            	hMap.put("child_short_code", jsChildObj.getString("child_short_code"));
		            	hMap.put("child_code", jsChildObj.getString("child_code"));
		            	hMap.put("child_name", jsChildObj.getString("child_name"));
		            	hMap.put("child_birth_date", jsChildObj.getString("child_birth_date"));
		            	lstChildren.add(hMap);
		            }	
				}else{
					Toast toast = Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}
				// The number of matches picks the path: one child is bound here without asking the
				// user, several go to the list screen, and none shows the server's message even
				// though the code was "0".
				if(lstChildren.size() == 1){
					progressDialog = ProgressDialog.show(BindChildrenSecondActivity.this, "提示", "正在查询……", false);
					final HttpThread thread = new HttpThread(handlerBind);
					Map<String, String> paramMap = new LinkedHashMap<String, String>();
					paramMap.put("user_name", LoginAllBean.getInstance().getLoginJsonBean().getLoginChildBean().getLogin_name());
					paramMap.put("child_code", lstChildren.get(0).get("child_code"));
					thread.doStart("BindUserChild", paramMap, "Child", progressDialog);
					progressDialog.setCancelable(true);
					progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
						@Override
						public void onCancel(DialogInterface dialog) {
							thread.stopThread();
						}						
					});
				}else if(lstChildren.size() > 1){					
					Intent intent = new Intent(BindChildrenSecondActivity.this,BindChildrenListActivity.class);
					intent.putExtra("lstChildren", (Serializable) lstChildren);
					// Request code 127 lets onActivityResult tell the list screen's result apart.
					// The list screen returns 200 after a successful bind.
					startActivityForResult(intent,127);					
				}else{
					Toast toast = Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return ;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "数据异常，请重试！", Toast.LENGTH_LONG).show();
			}
		}
	};
	/**
	 * Handles the "BindUserChild" reply the same way as the list screen does: code "0" shows the
	 * success dialog, any other code the server's message.
	 */
	Handler handlerBind = new Handler() {
		@Override
		public void handleMessage(Message m) {
			Bundle b = m.getData();
			String json = b.getString("json");
				
			try {
				JSONArray jsArr = new JSONArray(json);
				JSONObject jsObj = jsArr.getJSONObject(0);
				final String flag = jsObj.getString("code");
				String result = jsObj.getString("message");
				// lstChildren is cleared here too, so a bind reply leaves no search results
				// behind.
				lstChildren.clear();
				if (flag.equals("0")) {
					Dialog alertDialog = new AlertDialog.Builder(BindChildrenSecondActivity.this)
							.setTitle("消息提示")
							.setMessage("绑定成功！")
							.setIcon(R.drawable.icon_gou)
							.setPositiveButton("确定",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,	int which) {
										Intent intentFinish = new Intent();
							        	intentFinish.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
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
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	     switch (requestCode) {
	     case 127:
	    	 if(200 == resultCode){
	    		 Intent intentFinish = new Intent();
	        	 intentFinish.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		 setResult(200, intentFinish);							    		
		    	 finish();
	    	 }
	    	 break;
	     default:
	    	 if(200 == resultCode){
	    		 Intent intentFinish = new Intent();
	        	 intentFinish.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		 setResult(200, intentFinish);
		    	 finish();
	    	 }
	    	 break;
	     }
	}
}
