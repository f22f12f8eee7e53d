/*
 * Lets a logged-in user bind a child record to their account in one of three ways: a scanned code,
 * a child number with a birth date, or a child name with a password and a birth date. Tapping a
 * method row sets bindingMethod and enables only that row's inputs. The scan row instead opens a
 * camera screen, and its result comes back in onActivityResult, which opens a popup asking for the
 * birth date. The bind button and the popup's submit button each build a bindUserChild parameter
 * map and run it on an HttpThread, and the JSON reply reaches handler. On success, insertintoC
 * stores the child in memory and in the local childInfo table, and the screen then finishes with
 * result 200.
 */
package com.garlator.bacteria.bindchildren;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.garlator.bacteria.R;
import com.garlator.bacteria.basic.BasicActivity;
import com.garlator.bacteria.bean.LoginAllBean;
import com.garlator.bacteria.bean.LoginChildBean;
import com.garlator.bacteria.dao.DatabaseHelper;
import com.garlator.bacteria.main.CameraCaptureActivity;
import com.garlator.bacteria.utils.webservice.HttpThread;
import com.garlator.login.LoginActivity;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindChildrenActivityOld extends BasicActivity{
	
	private TextView tv_scan;
	private ImageView iv_scan;
	private TextView tv_code;
	private EditText et_code;
	private EditText et_code_date;
	private TextView  tv_name;
	private EditText et_name;
	private EditText et_name_pasword;
	private EditText et_name_date;
	private EditText et_code_popup;
	private LinearLayout ll_code;
	private LinearLayout ll_name;
	/**
	 * Chosen binding method: 0 until a method row is tapped, otherwise one of the three values
	 * below. The bind button refuses to send while it is 0, and updateDisplay uses it to pick
	 * which field gets a chosen date.
	 */
	private int bindingMethod=0;
	private int bindingMethodScan=1;
	private int bindingMethodCode=2;
	private int bindingMethodName=3;
	/**
	 * DATE_DIALOG_ID is the id passed to showDialog and matched in onCreateDialog and
	 * onPrepareDialog. SHOW_DATAPICK is the message code that msgHandler reacts to.
	 */
	private static final int DATE_DIALOG_ID = 1;
    private static final int SHOW_DATAPICK = 0; 
    
    /**
     * Assigned by whichever submit path runs, then dismissed by handler when a reply reports
     * success.
     */
    ProgressDialog progressDialog = null;
    
    String real_pwd;
    String pwd;
    String loginName;
    Button mainnochild;
    LinearLayout linear_birth;
    TextView success_text;
    Toast toast;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_binding_old);
		
		TextView tv_title_back=(TextView)findViewById(R.id.title_back_image);
		Drawable backDrawable=getResources().getDrawable(R.drawable.back);
		backDrawable.setBounds(0, 0, backDrawable.getMinimumWidth(), backDrawable.getMinimumHeight());
		tv_title_back.setCompoundDrawables(backDrawable, null, null, null);		
		tv_title_back.setOnClickListener(new OnClickListener(){
			public void onClick(View view) {
				finish();
			}
		});
		
		TextView tv_header_text=(TextView)findViewById(R.id.title_header_text);
		tv_header_text.setText(R.string.title_for_binding);
		
		tv_scan=(TextView)findViewById(R.id.main_text_binding_scan);
		iv_scan=(ImageView)findViewById(R.id.mainbinding_scan);
		tv_code=(TextView)findViewById(R.id.main_text_binding_code);
		et_code=(EditText)findViewById(R.id.main_text_binding_code2);
		et_code_date=(EditText)findViewById(R.id.main_text_binding_code_date);
		tv_name=(TextView)findViewById(R.id.main_text_binding_name);
		et_name=(EditText)findViewById(R.id.main_text_binding_name2);
		et_name_pasword=(EditText)findViewById(R.id.main_text_binding_name_password);
		et_name_date=(EditText)findViewById(R.id.main_text_binding_name_date);
		ll_code=(LinearLayout)findViewById(R.id.main_linear_binding_code2);
		ll_name=(LinearLayout)findViewById(R.id.main_linear_binding_name2);
		mainnochild=(Button)findViewById(R.id.mainnochild);
		
		// All inputs start disabled until a method is chosen. The name password field is not
		// disabled here; only the method listener switches it.
		et_code.setEnabled(false);
		et_code_date.setEnabled(false);
		et_name.setEnabled(false);
		et_name_date.setEnabled(false);
		tv_scan.setOnClickListener(new BindingMethodOnClickListener());
		tv_code.setOnClickListener(new BindingMethodOnClickListener());
		tv_name.setOnClickListener(new BindingMethodOnClickListener());
		mainnochild.setOnClickListener(new BindButtonClickListener());
		
		// Must run after the views above are found, because it attaches touch listeners to both
		// date fields.
		DateViewSetting();
	}




	String flag;
	/**
	 * Handles taps on the three method rows. Each of the three blocks below styles its own row as
	 * selected or unselected, so exactly the tapped row ends up highlighted and enabled.
	 */
	class BindingMethodOnClickListener implements OnClickListener{

		@Override
		public void onClick(View clickedView) {
			// Reset first, so a click on a view that matches none of the rows leaves no method
			// selected.
			bindingMethod=0;
			if(tv_scan.equals((TextView)clickedView)){
				bindingMethod=bindingMethodScan;
				tv_scan.setTextColor(getResources().getColor(R.color.blue));
				Drawable d1=getResources().getDrawable(R.drawable.yes);
				d1.setBounds(0, 0, d1.getMinimumWidth(), d1.getMinimumHeight());
				tv_scan.setCompoundDrawables(null, null, d1, null);
				iv_scan.setImageDrawable(getResources().getDrawable(R.drawable.scan_image_enable));
				// The camera screen starts with request code 107. onActivityResult reads its
				// scanResult extra and then shows the birth date popup.
				Intent intent=new Intent(BindChildrenActivityOld.this,CameraCaptureActivity.class);
				intent.putExtra("fromActivity", "binding");
				intent.putExtra("addflag", flag);
				startActivityForResult(intent, 107);
			}else{
				tv_scan.setTextColor(getResources().getColor(R.color.darkgrey));
				Drawable d1=getResources().getDrawable(R.drawable.yes_uncheck);
				d1.setBounds(0, 0, d1.getMinimumWidth(), d1.getMinimumHeight());
				tv_scan.setCompoundDrawables(null, null, d1, null);
				iv_scan.setImageDrawable(getResources().getDrawable(R.drawable.scan_image_disable));
			}
			if(tv_code.equals((TextView)clickedView)){
				bindingMethod=bindingMethodCode;
				tv_code.setTextColor(getResources().getColor(R.color.blue));
				Drawable d2=getResources().getDrawable(R.drawable.yes);
				d2.setBounds(0, 0, d2.getMinimumWidth(), d2.getMinimumHeight());
				tv_code.setCompoundDrawables(null, null, d2, null);
				et_code.setEnabled(true);
				et_code_date.setEnabled(true);
				// The row's background switches between the enabled and disabled rounded drawables
				// to match the enabled state of its inputs.
				ll_code.setBackgroundDrawable(getResources().getDrawable(R.drawable.radius_for_linearlayout_enable));
			}else{
				tv_code.setTextColor(getResources().getColor(R.color.darkgrey));
				Drawable d2=getResources().getDrawable(R.drawable.yes_uncheck);
				d2.setBounds(0, 0, d2.getMinimumWidth(), d2.getMinimumHeight());
				tv_code.setCompoundDrawables(null, null, d2, null);
				et_code.setEnabled(false);
				et_code_date.setEnabled(false);
				ll_code.setBackgroundDrawable(getResources().getDrawable(R.drawable.radius_for_linearlayout_disable));
			}
			if(tv_name.equals((TextView)clickedView)){
				bindingMethod=bindingMethodName;
				tv_name.setTextColor(getResources().getColor(R.color.blue));
				Drawable d3=getResources().getDrawable(R.drawable.yes);
				d3.setBounds(0, 0, d3.getMinimumWidth(), d3.getMinimumHeight());
				tv_name.setCompoundDrawables(null, null, d3, null);
				et_name.setEnabled(true);
				et_name_pasword.setEnabled(true);
				et_name_date.setEnabled(true);
				ll_name.setBackgroundDrawable(getResources().getDrawable(R.drawable.radius_for_linearlayout_enable));
			}else{
				tv_name.setTextColor(getResources().getColor(R.color.darkgrey));
				Drawable d3=getResources().getDrawable(R.drawable.yes_uncheck);
				d3.setBounds(0, 0, d3.getMinimumWidth(), d3.getMinimumHeight());
				tv_name.setCompoundDrawables(null, null, d3, null);
				et_name.setEnabled(false);
				et_name_pasword.setEnabled(false);
				et_name_date.setEnabled(false);
				ll_name.setBackgroundDrawable(getResources().getDrawable(R.drawable.radius_for_linearlayout_disable));
			}
		}
		
	}
	String scan_result="";
	String scan_result_birth="";
	/**
	 * Runs on the main thread with the HttpThread reply, which arrives as a JSON string under the
	 * "json" key of the message data.
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			String json=msg.getData().getString("json");
			try {
				// Only the first element of the reply array is read. A missing key makes getString
				// throw JSONException, which is only printed, so none of the branches below run.
				JSONArray jsArr=new JSONArray(json);
				JSONObject jsObj=jsArr.getJSONObject(0);
				
				String birth=jsObj.getString("birth");
				String father=jsObj.getString("fathername");
				String mother=jsObj.getString("mothername");
				String childNo=jsObj.getString("fchildno");
				String name=jsObj.getString("name");
				String area=jsObj.getString("organName");
				String sex=jsObj.getString("sex");
				String flag=jsObj.getString("msgId");
				String result=jsObj.getString("msgContent");
				// msgId picks the outcome: 0 stores the child and confirms, 1 sends the user back
				// to login, 5 and 6 show msgContent in a dialog, and any other value shows it in a
				// toast.
				if(flag.equals("0")){//绑定成功
					progressDialog.dismiss();
					LoginChildBean loginChildBean=new LoginChildBean();
					loginChildBean.setBirth(birth);
					loginChildBean.setChild_name(name);
					loginChildBean.setFather(father);
					loginChildBean.setMother(mother);
					loginChildBean.setFchildno(childNo);
					loginChildBean.setArea(area);
					// insertintoC overwrites this login name with the one held in the stored login
					// session.
					loginChildBean.setLogin_name(loginName);
					insertintoC(loginChildBean);
					AlertDialog alertDialog = new AlertDialog.Builder(BindChildrenActivityOld.this)  
				        .setTitle("消息提示")  
				        .setMessage("绑定成功！")
				        .setIcon(R.drawable.icon_gou)
				        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intentFinish = new Intent();
								// Result 200 with CLEAR_TOP is what this screen returns on
								// success. onActivityResult passes on the same result when request
								// 106 reports 200.
								intentFinish.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								setResult(200, intentFinish);
								finish();
							}
						})
				        .create();               //创建AlertDialog对象
				    alertDialog.show();  
				}else if(flag.equals("1")){//登陆密码错误
					Toast toast=Toast.makeText(getApplicationContext(), "用户名或密码不正确", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					Intent intent=new Intent();
					intent.setClass(BindChildrenActivityOld.this,LoginActivity.class);
					// The screen is finished before the login screen starts, so going back from
					// login does not return here.
					finish();
					startActivity(intent);
				}else if(flag.equals("5")){
					AlertDialog show = new AlertDialog.Builder(BindChildrenActivityOld.this)
			        .setTitle("消息提示")
			        .setMessage(result)
			        .setPositiveButton("确定",null)
			        .show();
				}else if(flag.equals("6")){
					AlertDialog show = new AlertDialog.Builder(BindChildrenActivityOld.this)
			        .setTitle("消息提示")
			        .setMessage(result)
			        .setPositiveButton("确定",null)
			        .show();
				}else{//其他错误
					Toast toast=Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		};
	};
	
	/**
	 * Shows a full-screen popup that collects the birth date after a scan, then sends the bind
	 * request with the scanned code.
	 */
	private void showSelectDateDialog() {
		// Forcing the scan method makes updateDisplay write the chosen date into the popup field
		// and scan_result_birth rather than into the main form.
		bindingMethod=bindingMethodScan;
		LayoutInflater inflater=LayoutInflater.from(this);
		View view=inflater.inflate(R.layout.pop_mian_date, null);
		final PopupWindow pop=new PopupWindow(view,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,false);
		et_code_popup=(EditText)view.findViewById(R.id.main_text_binding_name_date);
		// The popup's date field shares the touch listener, so touching it opens the same date
		// picker dialog.
		et_code_popup.setOnTouchListener(new DateButtonOnClickListener());
		final Button btnBinding=(Button)view.findViewById(R.id.main_select_date_submit);
		btnBinding.setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View clickedView) {
				pop.dismiss();
				LoginAllBean loginAllBean=LoginAllBean.getInstance();
				// A logged-in session is required because the request sends the stored login name
				// and password.
				if(loginAllBean.isIfLogin()){
					progressDialog=ProgressDialog.show(BindChildrenActivityOld.this, "提示", "正在保存添加……", false);
					HttpThread thread=new HttpThread(handler);
					Map<String, String> paramMap = new LinkedHashMap<String, String>();
					paramMap.put("loginName", loginAllBean.getLoginJsonBean().getLoginChildBean().getLogin_name());
					paramMap.put("password", loginAllBean.getLoginJsonBean().getLoginChildBean().getLogin_pwd());
					
					String sel="";
					String no_name="";
					String birthday="";
					String password="";
					sel="imuno";
					no_name=scan_result;
					birthday=scan_result_birth;
					// The child password is the last four characters of the code, for example
					// "12345678" gives "5678". Codes of three characters or fewer send an empty
					// password.
					if(no_name.length()>3)
						password=no_name.substring(no_name.length()-4);
					// Dashes are removed before sending, so "2015-03-07" becomes "20150307". A
					// date without dashes is sent unchanged.
					if(birthday.indexOf("-")>-1){
						String[] sa=birthday.split("-");
						StringBuffer sb=new StringBuffer();
						for(int i=0;i<sa.length;i++){
							sb.append(sa[i]);
						}
						birthday=sb.toString();
					}
					paramMap.put("sel", sel);
					paramMap.put("no_name", no_name);
					paramMap.put("birthday", birthday);
					paramMap.put("fchildpassword", password);
					// Starts the request for bindUserChild under "appuser". The reply comes back
					// through handler, the same handler the bind button uses.
					thread.doStart("bindUserChild",paramMap,"appuser",progressDialog);
					// Cancelling the progress dialog stops the running thread, so no reply is
					// processed for that attempt.
					progressDialog.setCancelable(true);
					progressDialog.setOnCancelListener(new OnCancelListener(){
						@Override
						public void onCancel(DialogInterface dialog) {
							thread.stopThread();
						}
					});
				}else{
					Toast toast=Toast.makeText(getApplicationContext(), "请先登录您的账号！", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					Intent intent=new Intent(BindChildrenActivityOld.this,LoginActivity.class);
					finish();
					startActivity(intent);
				}
			}
		});
		
		final Button btnCancel=(Button)view.findViewById(R.id.main_select_date_cancel);
		btnCancel.setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View clickedView) {
				pop.dismiss();
			}
		});
		pop.setOutsideTouchable(true);
		// Focusable is set before showAtLocation so that it applies to this showing and the
		// popup's buttons and field receive input.
		pop.setFocusable(true);
		pop.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	/**
	 * Handles the bind button for the number and name methods, and for a scan when a scan result
	 * is already held.
	 */
	class BindButtonClickListener implements OnClickListener{

		@Override
		public void onClick(View clickedView) {
				if(bindingMethod==0){
					new AlertDialog.Builder(BindChildrenActivityOld.this)
					 .setTitle("消息提示")
					 .setMessage("请选择一种方式进行绑定")
					 .setPositiveButton("确定",null)
					 .show();
				}else{
					LoginAllBean loginAllBean=LoginAllBean.getInstance();
					if(loginAllBean.isIfLogin()){
						progressDialog=ProgressDialog.show(BindChildrenActivityOld.this, "提示", "正在保存添加……", false);
						HttpThread thread=new HttpThread(handler);
						Map<String, String> paramMap = new LinkedHashMap<String, String>();
						paramMap.put("loginName", loginAllBean.getLoginJsonBean().getLoginChildBean().getLogin_name());
						paramMap.put("password", loginAllBean.getLoginJsonBean().getLoginChildBean().getLogin_pwd());
						
						String sel="";
						String no_name="";
						String birthday="";
						String password="";
						// Each method fills the same four parameters. sel names the lookup type,
						// no_name holds the code, number or name, and the password is either taken
						// from the last four characters or typed in.
						if(bindingMethod==bindingMethodScan){
							sel="imuno";
							no_name=scan_result;
							birthday=scan_result_birth;
							if(no_name.length()>3)
								password=no_name.substring(no_name.length()-4);
						}else if(bindingMethod==bindingMethodCode){
							sel="childno";
							no_name=et_code.getText().toString();
							birthday=et_code_date.getText().toString();
							if(no_name.length()>3)
								password=no_name.substring(no_name.length()-4);
						}else if(bindingMethod==bindingMethodName){
							sel="childname";
							no_name=et_name.getText().toString();
							birthday=et_name_date.getText().toString();
							password=et_name_pasword.getText().toString();
						}
						// Same dash stripping as in the popup: "2015-03-07" is sent as "20150307".
						if(birthday.indexOf("-")>-1){
							String[] sa=birthday.split("-");
							StringBuffer sb=new StringBuffer();
							for(int i=0;i<sa.length;i++){
								sb.append(sa[i]);
							}
							birthday=sb.toString();
						}
						paramMap.put("sel", sel);
						paramMap.put("no_name", no_name);
						paramMap.put("birthday", birthday);
						paramMap.put("fchildpassword", password);
						thread.doStart("bindUserChild",paramMap,"appuser",progressDialog);
						progressDialog.setCancelable(true);
						progressDialog.setOnCancelListener(new OnCancelListener(){
							@Override
							public void onCancel(DialogInterface dialog) {
								thread.stopThread();
							}
						});
					}else{
						Toast toast=Toast.makeText(getApplicationContext(), "请先登录您的账号！", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						Intent intent=new Intent(BindChildrenActivityOld.this,LoginActivity.class);
						finish();
						startActivity(intent);
					}
				}
		}
	}
	
    /**
     * Touch listener on the date fields that asks msgHandler to open the date picker.
     */
    class DateButtonOnClickListener implements OnTouchListener {
        public boolean onTouch(View view,MotionEvent event) {
    		// A new Message has what equal to 0, the value of SHOW_DATAPICK, so every touch leads
    		// to the picker message whichever field was touched.
    		Message msg = new Message();
    		if(et_code.equals((EditText)view)||et_code.equals((EditText)view)){
    			msg.what=SHOW_DATAPICK;
    		}
    		msgHandler.sendMessage(msg);
    		// Returning false leaves the touch unconsumed, so the EditText still handles it.
    		return false;
        }
    }
    
	/**
	 * Seeds the picker date with today and hooks the date listener onto both form date fields.
	 */
	public void DateViewSetting() {
		
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
		
        et_code_date.setOnTouchListener(new DateButtonOnClickListener());
		et_name_date.setOnTouchListener(new DateButtonOnClickListener());
		
	}
	
	private int mYear;
    private int mMonth;
    private int mDay;
    
    /**
     * Receives the date request on the main thread and opens the managed date dialog.
     */
    Handler msgHandler = new Handler() {  
        public void handleMessage(Message msg) { 
            switch(msg.what) { 
            case SHOW_DATAPICK:  
                showDialog(DATE_DIALOG_ID); 
                break;  
            } 
        } 
    }; 
 
    /**
     * Saves the picked date, whose month is zero-based, and writes it to the field chosen by
     * updateDisplay.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener =  
        new DatePickerDialog.OnDateSetListener() {  
            public void onDateSet(DatePicker view, int year,  
                                  int monthOfYear, int dayOfMonth) {  
                mYear = year;  
                mMonth = monthOfYear;  
                mDay = dayOfMonth;  
                updateDisplay();  
            }  
    };
    
    /**
     * The activity creates the dialog once per id and reuses it. onPrepareDialog then resets its
     * date on every later showDialog call.
     */
    @Override  
    protected Dialog onCreateDialog(int id) {  
        switch (id) {  
        case DATE_DIALOG_ID:  
            return new DatePickerDialog(this,  
                    mDateSetListener, 
                    mYear, mMonth, mDay);  
        }  
        return null;  
    }
    
    @Override  
    protected void onPrepareDialog(int id, Dialog dialog) {  
        switch (id) {  
        case DATE_DIALOG_ID:  
            ((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);  
            break;  
        }  
    }
    /** 
     * 更新日期显示 
     */  
    private void updateDisplay() {
    	// The month is converted to one-based and both month and day are padded to two digits. For
    	// example year 2015, mMonth 2 and mDay 7 give "2015-03-07".
    	String dateString=new StringBuilder()
        .append(mYear).append("-")
        .append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append("-")
        .append((mDay < 10) ? "0" + mDay : mDay).toString();
    	if(bindingMethod==bindingMethodCode){
			et_code_date.setText(dateString);
		}else if(bindingMethod==bindingMethodName){
			et_name_date.setText(dateString);
		}else if(bindingMethod==bindingMethodScan){
			// The popup field only exists after showSelectDateDialog has run, so nothing is
			// written before that.
			if(et_code_popup!=null){
				et_code_popup.setText(dateString);
				scan_result_birth=dateString;
			}
		}
    }
	
    /**
     * Adds a bound child to the session's in-memory child list and inserts it into the childInfo
     * table of the mianyidb database.
     */
    public void insertintoC(LoginChildBean xztjBean){
    	
	     DatabaseHelper dbHelper = new DatabaseHelper(this, "mianyidb", null);
	     SQLiteDatabase sqliteDatabase=dbHelper.getWritableDatabase();
	     LoginAllBean loginAllBean=LoginAllBean.getInstance();
	     // Without a login session or its child bean, only a timeout toast is shown and nothing is
	     // stored.
	     if(loginAllBean.getLoginJsonBean()==null){
	    	 toast=Toast.makeText(getApplicationContext(), "登录超时，请重新登录！", Toast.LENGTH_LONG);
			 toast.setGravity(Gravity.CENTER, 0, 0);
			 toast.show();
	     }else if(loginAllBean.getLoginJsonBean().getLoginChildBean()==null){
	    	 toast=Toast.makeText(getApplicationContext(), "登录超时，请重新登录！", Toast.LENGTH_LONG);
			 toast.setGravity(Gravity.CENTER, 0, 0);
			 toast.show();
	     }else{
	    	 if(loginAllBean.getLoginJsonBean()!=null){
	    		 // The session login name replaces the bean's own, and the bean joins the session
	    		 // child list so it matches the new row.
	    		 xztjBean.setLogin_name(loginAllBean.getLoginJsonBean().getLoginChildBean().getLogin_name());
	    		 (loginAllBean.getLoginJsonBean().getChildList()).add(xztjBean);
	    	 }
	    	 // The area column is written only when the bean has an area; otherwise the shorter
	    	 // insert leaves that column out.
	    	 if(xztjBean.getArea()!=null){			    	 
	 	    	// Values go in through ? placeholders, so names containing quotes are stored as
	 	    	// they are.
	 	    	String sql = "insert into childInfo(login_name,fchildno,child_name,birth,father,mother,area) values(?,?,?,?,?,?,?)";
	 	    	sqliteDatabase.execSQL(sql, new Object[]{xztjBean.getLogin_name(), xztjBean.getFchildno(), xztjBean.getChild_name(), xztjBean.getBirth(), xztjBean.getFather(), xztjBean.getMother(), xztjBean.getArea()});
	    	 }else{
	    		 String sql = "insert into childInfo(login_name,fchildno,child_name,birth,father,mother) values(?,?,?,?,?,?)";
	 	    	sqliteDatabase.execSQL(sql, new Object[]{xztjBean.getLogin_name(), xztjBean.getFchildno(), xztjBean.getChild_name(), xztjBean.getBirth(), xztjBean.getFather(), xztjBean.getMother()});
	    	 }
	    	 sqliteDatabase.close();
	     }
    }
    
	/**
	 * Request 106 passes result 200 on to this screen's caller and finishes. Request 107 carries a
	 * scan result forward into the date popup.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 106:
			if (200 == resultCode) {
				Intent intentFinish = new Intent();
				intentFinish.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.setResult(200, intentFinish);
				this.finish();
			}
			break;
		case 107:
			if (200 == resultCode) {
				// The scanned text is kept in scan_result and later sent as no_name by the popup's
				// submit button.
				scan_result= data.getStringExtra("scanResult");
				showSelectDateDialog();
			}
			break;
		default:
			break;
		}
	}
	
}
