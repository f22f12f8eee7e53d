/*
 * Runs the screen for binding a child to the logged-in account, either by typing a name or code or
 * by scanning a barcode and then choosing a birthday. Typed input is checked by length in
 * BindButtonClickListener and handed to BindChildrenSecondActivity. A scan result goes through
 * showSelectDateDialog, the no-argument SearchChildList request, and handlerSearch. That handler
 * either binds a single match at once through handlerBind or opens BindChildrenListActivity when
 * there are several matches. Each server reply arrives on its own Handler as a JSON array whose
 * first object carries "code" and "message". A successful bind, or a result of 200 from a child
 * screen, is passed back as result 200 and closes this activity.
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
import com.garlator.bacteria.main.CameraCaptureActivity;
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

/**
 * Uses the pre-fragment managed-dialog API (showDialog, onCreateDialog, onPrepareDialog) for the
 * birthday picker, and request codes 106, 107 and 116 to tell the three child screens apart in
 * onActivityResult.
 */
public class BindChildrenActivity extends BasicActivity{

    /**
     * These codes are sent to the server as operation_type and passed on as the binging_method
     * extra; the length rules in handler and BindButtonClickListener choose among them.
     */
    public static final String BINDING_SCAN = "1001";            //绑定方式   扫一扫
    public static final String BINDING_CODE = "1002";            //绑定方式   条码
    public static final String BINDING_NAME = "1003";            //绑定方式   姓名

    private TextView tv_scan;                                       //扫描一维码
    private ImageView iv_scan;                                      //扫描一维码图片

    private LinearLayout ll_name;                        //姓名一行
    private TextView tv_name;                            //姓名

    /**
     * One field serves for both name and code: text of 18 or more characters counts as a code, and
     * text shorter than 10 counts as a name.
     */
    private EditText et_name_code;                       //姓名/条码

    Button mainnochild;									 //未绑定的按钮

    /**
     * Forwarded unchanged as the "addflag" extra when the camera screen is opened.
     */
    String flag;                                                  //宝贝添加判断

    String pwd;
    String real_pwd;
    TextView success_text;
    LinearLayout linear_birth;                        //生日   条码
    /**
     * Replaced on every request, and the same reference is handed to the HttpThread that serves
     * that request.
     */
    ProgressDialog progressDialog = null;                         //进度提示

    private TextView tv_code_popup;                               //条码号(popup)
    /**
     * Only assigned when showSelectDateDialog inflates the popup, so updateDisplay and the
     * no-argument SearchChildList need that popup to have been created first.
     */
    private EditText et_code_popup;                               //生日(popup)
    Toast toast;

    String loginName;

    /**
     * Filled from the "scanResult" extra of request 107; read by the popup label, the no-argument
     * search and the scan branch of handler.
     */
    String scan_result = "";                              // 保存扫描结果

    /**
     * Holds the same yyyy-MM-dd text that updateDisplay writes into et_code_popup.
     */
    String scan_result_birth = "";                                // 保存扫描生日


    /**
     * Rebuilt by handlerSearch from the server's "data" array; its size decides between binding at
     * once, opening the list screen, or showing the message. It is an ArrayList of HashMaps, so it
     * can be passed as a Serializable extra.
     */
    private List<Map<String, String>> lstChildren = new ArrayList<Map<String, String>>();

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_binding);


        // setCompoundDrawables draws each drawable with the bounds it already has, so the bounds
        // are set to the drawable's minimum size first; the same applies to the home icon below.
        TextView tv_title_back = (TextView) findViewById(R.id.title_back_image);
        Drawable backDrawable = getResources().getDrawable(R.drawable.back);
        backDrawable.setBounds(0, 0, backDrawable.getMinimumWidth(), backDrawable.getMinimumHeight());
        tv_title_back.setCompoundDrawables(backDrawable, null, null, null);
        tv_title_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                BindChildrenActivity.this.finish();
            }
        });

        /* 获取Layout中的 textview */
        final TextView tv_header_text = (TextView) findViewById(R.id.title_header_text);
        tv_header_text.setText(R.string.title_for_binding);

        TextView tv_title_more = (TextView) findViewById(R.id.title_more_image);

        Drawable homeDrawable = getResources().getDrawable(R.drawable.home);
        homeDrawable.setBounds(0, 0, homeDrawable.getMinimumWidth(), homeDrawable.getMinimumHeight());
        tv_title_more.setCompoundDrawables(homeDrawable, null, null, null);
        // Returns result 200 with FLAG_ACTIVITY_CLEAR_TOP, the same code this activity returns
        // after a successful bind.
        tv_title_more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intentFinish = new Intent();
                intentFinish.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                setResult(200, intentFinish);
                BindChildrenActivity.this.finish();
            }
        });

        /* get current date */
        final Calendar c = Calendar.getInstance();
        // Seeds the picker date with today, so the first time the birthday picker opens it shows
        // today's date.
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        tv_scan =  (TextView)findViewById(R.id.main_text_binding_scan);
        iv_scan =  (ImageView)findViewById(R.id.mainbinding_scan);
        tv_name =  (TextView)findViewById(R.id.main_text_binding_name);
        et_name_code =  (EditText)findViewById(R.id.main_text_binding_name_code);
        ll_name = (LinearLayout)findViewById(R.id.main_linear_binding_name2);
        mainnochild = (Button)findViewById(R.id.mainnochild);

        // Opens the camera screen as request 107; onActivityResult reads the barcode and opens the
        // birthday popup.
        iv_scan.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(BindChildrenActivity.this, CameraCaptureActivity.class);
                intent.putExtra("fromActivity", "binding");
                intent.putExtra("addflag",flag);
                startActivityForResult(intent, 107);
            }
        });

        mainnochild.setOnClickListener(new BindButtonClickListener());

    }

    /**
     * Sends a SearchChildList request in which every field is blank except the user name and the
     * one field that matches strBindingType. An unknown type leaves operation_type empty. The
     * reply goes to handler. If the user is not logged in, it shows a toast and opens
     * LoginActivity while this activity stays open.
     */
    public void SearchChildList(String strBindingType,String strInfo){

        LoginAllBean loginAllBean = LoginAllBean.getInstance();
        if(loginAllBean.isIfLogin()){
            progressDialog = ProgressDialog.show(BindChildrenActivity.this, "提示", "正在查询……", false);

            final HttpThread thread = new HttpThread(handler);
            // A LinkedHashMap keeps the parameters in the order they are put, and every key is
            // present even when its value is empty.
            Map<String, String> paramMap = new LinkedHashMap<String, String>();
            paramMap.put("user_name", loginAllBean.getLoginJsonBean().getLoginChildBean().getLogin_name()); 			         //用户名称
            paramMap.put("child_short_code", ""); 			                                                                              //条码号
            paramMap.put("child_code", ""); 			                                                                                  //宝贝唯一性编码
            paramMap.put("child_name", ""); 			                                                                                  //宝贝姓名
            paramMap.put("child_birth_date", ""); 			                                                                              //宝贝生日
            paramMap.put("child_password", ""); 			                                                                              //密码
            paramMap.put("operation_type", "");                                //操作类型:1001-条码号绑定宝贝，1002-宝贝唯一性编码绑定宝贝，1003-宝贝名称绑定宝贝


            // For example, type 1003 with "Tom" fills only child_name and sets operation_type to
            // 1003.
            if(strBindingType.equals(BINDING_SCAN)){
                paramMap.put("child_short_code", strInfo);
                paramMap.put("operation_type", BINDING_SCAN);
            }else if(strBindingType.equals(BINDING_NAME)){
                paramMap.put("child_name", strInfo);
                paramMap.put("operation_type", BINDING_NAME);
            }else if(strBindingType.equals(BINDING_CODE)){
                paramMap.put("child_code", strInfo);
                paramMap.put("operation_type", BINDING_CODE);
            }

            thread.doStart("SearchChildList", paramMap, "Child",  progressDialog);
            // Cancelling the progress dialog, for example with the back key, stops the request
            // thread through the listener below.
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    thread.stopThread();
                }
            });

        }else{
            Toast toast = Toast.makeText(BindChildrenActivity.this, "请先登录您的账号！", Toast.LENGTH_LONG);
            //显示位置居中
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            Intent intent = new Intent(BindChildrenActivity.this, LoginActivity.class);
            startActivity(intent);
        }


    }

    /*使用Handler来接收消息对象*/
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            String json = m.getData().getString("json");

            JSONArray jsArr;
            try {
                jsArr = new JSONArray(json);

                JSONObject jsObj = jsArr.getJSONObject(0);
                String flag = jsObj.getString("code");
                final String result = jsObj.getString("message");

                if(flag.equals("0")){

                    Intent intent = new Intent();
                    String strValue = et_name_code.getText().toString();

                    intent.putExtra("binging_value", strValue);
                    if(strValue.length() >= 18){
                        intent.putExtra("binging_method", BINDING_CODE);
                    }else if(strValue.length() < 10){
                        intent.putExtra("binging_method", BINDING_NAME);
                    }else{
                        intent.putExtra("binging_method", BINDING_SCAN);
                        intent.putExtra("binging_value", scan_result);
                    }
                    intent.setClass(BindChildrenActivity.this, BindChildrenSecondActivity.class);
                    startActivityForResult(intent, 116);


                }else{
                    Toast toast = Toast.makeText(getApplicationContext(),result, Toast.LENGTH_LONG);
                    //显示位置居中
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Shows the date picker from a queued message instead of from inside the touch callback
     * itself.
     */
    Handler msgHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_DATAPICK:
                    showDialog(DATE_DIALOG_ID);
                    break;
            }
        }

    };


    private static final int SHOW_DATAPICK = 0;
    private static final int DATE_DIALOG_ID = 1;

    private int mYear;
    private int mMonth;
    private int mDay;

    /**
     * The managed-dialog API calls this once per id and then reuses the dialog; any other id gets
     * null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG_ID:
                return new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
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

    // the callback received when the user "sets" the date in the dialog
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

        // Stores the chosen date so that the next onPrepareDialog starts from it, then writes it
        // into the popup field.
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            updateDisplay();
        }
    };

    // updates the date in the EditText
    private void updateDisplay() {

        // Calendar months start at 0, hence the +1. Month and day are padded to two digits: month
        // index 2 and day 5 give "-03-05".
        String dateString =
                new StringBuilder().append(mYear).append("-")
                        .append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append("-")
                        .append((mDay < 10) ? "0" + mDay : mDay).toString();

        et_code_popup.setText(dateString);
        scan_result_birth = dateString;

    }





    /**
     * 生日输入框触摸事件，弹出日期选择框
     */
    class DateButtonOnClickListener implements OnTouchListener {
        public boolean onTouch(View v, MotionEvent event) {
            Message msg = new Message();
            msg.what = SHOW_DATAPICK;
            msgHandler.sendMessage(msg);
            return false;
        }
    }

    /**
     * Reply to the scan-and-birthday search. The list is cleared before parsing, so results from
     * an earlier search never mix in. With code "0", one match is bound directly with
     * BindUserChild, two or more open BindChildrenListActivity as request 106, and none shows the
     * server message. Any other code shows the message as well.
     */
    Handler handlerSearch = new Handler() {
        @Override
        public void handleMessage(Message m) {
            String json = m.getData().getString("json");

            JSONArray jsArr;
            try {
                jsArr = new JSONArray(json);

                JSONObject jsObj = jsArr.getJSONObject(0);
                String flag = jsObj.getString("code");
                final String result = jsObj.getString("message");

                lstChildren.clear();

                if(flag.equals("0")){

                    // Each entry must have all four keys. If one is missing, a JSONException is
                    // thrown and caught below, leaving the list partly filled and nothing shown.
                    JSONArray jsArray = jsObj.getJSONArray("data");
                    for(int i=0; i<jsArray.length(); i++){
                        JSONObject jsChildObj = jsArray.getJSONObject(i);
                        Map<String, String> hMap = new HashMap<String, String>();

                        hMap.put("child_short_code", jsChildObj.getString("child_short_code"));
                        hMap.put("child_code", jsChildObj.getString("child_code"));
                        hMap.put("child_name", jsChildObj.getString("child_name"));
                        hMap.put("child_birth_date", jsChildObj.getString("child_birth_date"));

                        lstChildren.add(hMap);
                    }

                    if(lstChildren.size() == 1){
                        //查询到的宝贝只有一个，直接绑定
                        progressDialog = ProgressDialog.show(BindChildrenActivity.this, "提示", "正在查询……", false);
                        final HttpThread thread = new HttpThread(handlerBind);
                        Map<String, String> paramMap = new LinkedHashMap<String, String>();
                        paramMap.put("user_name", LoginAllBean.getInstance().getLoginJsonBean().getLoginChildBean().getLogin_name()); 		//用户名称
                        paramMap.put("child_code",lstChildren.get(0).get("child_code"));                                              //宝贝唯一性编码

                        thread.doStart("BindUserChild", paramMap, "Child",  progressDialog);
                        progressDialog.setCancelable(true);
                        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                thread.stopThread();
                            }
                        });
                    }else if(lstChildren.size() > 1){
                        //多个宝贝都符合条件,跳转宝贝列表界面
                        Intent intent = new Intent(BindChildrenActivity.this, BindChildrenListActivity.class);
                        // The list screen reports through onActivityResult case 106, where result
                        // 200 closes this activity as well.
                        intent.putExtra("lstChildren", (Serializable)lstChildren);
                        startActivityForResult(intent, 106);
                    }else{
                        Toast toast = Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG);
                        //显示位置居中
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }


                }else{
                    Toast toast = Toast.makeText(getApplicationContext(),result, Toast.LENGTH_LONG);
                    //显示位置居中
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };


    /**
     * Search for the scan flow: it sends the scanned barcode as child_short_code and the popup's
     * birthday text as child_birth_date, with code and name left blank and type BINDING_SCAN. The
     * reply goes to handlerSearch. The not-logged-in branch mirrors the two-argument overload.
     */
    public void SearchChildList(){
        LoginAllBean loginAllBean = LoginAllBean.getInstance();
        if(loginAllBean.isIfLogin()){
            progressDialog = ProgressDialog.show(BindChildrenActivity.this, "提示", "正在查询……", false);

            final HttpThread thread = new HttpThread(handlerSearch);
            Map<String, String> paramMap = new LinkedHashMap<String, String>();
            paramMap.put("user_name", loginAllBean.getLoginJsonBean().getLoginChildBean().getLogin_name()); 			         //用户名称
            paramMap.put("child_code", ""); 			                                                                                  //宝贝唯一性编码
            paramMap.put("child_name", ""); 			                                                                                  //宝贝姓名
            paramMap.put("child_short_code", scan_result); 			                                                                      //条码号
            paramMap.put("child_birth_date", et_code_popup.getText().toString()); 			                                              //宝贝生日
            paramMap.put("operation_type", BINDING_SCAN);                                //操作类型:1001-条码号绑定宝贝，1002-宝贝唯一性编码绑定宝贝，1003-宝贝名称绑定宝贝

            thread.doStart("SearchChildList", paramMap, "Child",  progressDialog);
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    thread.stopThread();
                }
            });

        }else{
            Toast toast = Toast.makeText(BindChildrenActivity.this, "请先登录您的账号！", Toast.LENGTH_LONG);
            //显示位置居中
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            Intent intent = new Intent(BindChildrenActivity.this, LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Unlike handler, this check rejects empty text and lengths from 10 to 17. For example, 12
     * characters bring up the alert and do not navigate, while 18 characters go on as a code and 3
     * characters go on as a name.
     */
    class BindButtonClickListener implements OnClickListener{
        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent();
            String strValue = et_name_code.getText().toString();
            intent.putExtra("binging_value",strValue);
            if(strValue.length() >= 18){
                intent.putExtra("binging_method",BINDING_CODE);
            }else if(strValue.length() > 0 && strValue.length() < 10){
                intent.putExtra("binging_method",BINDING_NAME);
            }else{
                // 未选择绑定方式
                new AlertDialog.Builder(BindChildrenActivity.this)
                        .setTitle("消息提示")
                        .setMessage("请选择一种绑定方式进行绑定！")
                        .setPositiveButton("确定", null)
                        .show();
                // Returning here keeps the half-built intent from being started when no method
                // fits.
                return;
            }
            intent.setClass(BindChildrenActivity.this, BindChildrenSecondActivity.class);
            startActivityForResult(intent, 116);
        }
    }
    /**
     * Reply to BindUserChild, started only from handlerSearch when exactly one child matched.
     */
    Handler handlerBind = new Handler() {
        @Override
        public void handleMessage(Message m) {
            String json = m.getData().getString("json");

            JSONArray jsArr;
            try {
                jsArr = new JSONArray(json);

                JSONObject jsObj = jsArr.getJSONObject(0);
                String flag = jsObj.getString("code");
                // Code "0" shows the success dialog, whose acknowledgement returns 200 and finishes;
                // any other code shows the server's message.
                String result = jsObj.getString("message");

                // The search results are dropped once the bind reply arrives, whatever its code.
                lstChildren.clear();

                if(flag.equals("0")){
                    Dialog alertDialog = new AlertDialog.Builder(BindChildrenActivity.this)
                            .setTitle("消息提示")
                            .setMessage("绑定成功！")
                            .setIcon(R.drawable.icon_gou)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                // Result 200 lets the screen that started this one tell a finished
                                // bind from a plain back press.
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intentFinish = new Intent();
                                    intentFinish.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    setResult(200, intentFinish);
                                    BindChildrenActivity.this.finish();
                                }
                            })
                            .create();
                    alertDialog.show();

                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }

            } catch (JSONException e) {
                // A malformed reply is only logged; no dialog or toast is shown.
                e.printStackTrace();
            }

        }
    };

    /**
     * Builds the full-screen popup that shows the scanned barcode and asks for a birthday.
     * Touching the birthday field opens the date picker, and the submit button starts the
     * no-argument search.
     */
    private void showSelectDateDialog(){
        LayoutInflater inflater = LayoutInflater.from(BindChildrenActivity.this);
        View view = inflater.inflate(R.layout.pop_mian_date, null);
        // The popup starts out non-focusable and is made focusable before it is shown, so the
        // birthday field and buttons can take input.
        final PopupWindow pop = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,false);

        et_code_popup = (EditText)view.findViewById(R.id.main_text_binding_name_date);
        tv_code_popup = (TextView)view.findViewById(R.id.main_text_binding_scan_code);
        tv_code_popup.setText("条码号："+scan_result);
        // The touch listener opens the picker through msgHandler instead of letting the user type
        // the date.
        et_code_popup.setOnTouchListener(new DateButtonOnClickListener());

        Button btnBinding = (Button)view.findViewById(R.id.main_select_date_submit);
        btnBinding.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The popup is closed before either branch runs.
                pop.dismiss();
                LoginAllBean loginAllBean = LoginAllBean.getInstance();
                if(loginAllBean.isIfLogin()){
                    SearchChildList();
                }else{
                    //未登录,跳转到登陆界面
                    Toast toast = Toast.makeText(getApplicationContext(), "请先登录您的账号！", Toast.LENGTH_LONG);
                    //显示位置居中
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    Intent intent = new Intent(BindChildrenActivity.this, LoginActivity.class);
                    // Unlike the SearchChildList paths, this branch closes the activity before
                    // opening the login screen.
                    BindChildrenActivity.this.finish();
                    startActivity(intent);
                }
            }
        });
        Button btnCancel = (Button)view.findViewById(R.id.main_select_date_cancel);
        btnCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                pop.dismiss();
            }
        });
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
        // Shown centred over the activity's decor view; because both dimensions are FILL_PARENT it
        // covers the whole window.
        pop.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 200 from the list screen (106) or the second bind screen (116) is passed up as
        // 200 and closes this activity, so the whole bind chain unwinds. A 200 from the camera
        // (107) stores the barcode and opens the birthday popup. Other codes and results are
        // ignored.
        switch(requestCode) {
            case 106:
                if (200 == resultCode) {
                    Intent intentFinish = new Intent();
                    intentFinish.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    setResult(200, intentFinish);
                    BindChildrenActivity.this.finish();
                }
                break;
            case 107:
                if (200 == resultCode) {
                    // Relies on data being non-null whenever the camera screen returns 200.
                    scan_result = data.getStringExtra("scanResult");
                    showSelectDateDialog();
                }
                break;
            case 116:
                if (200 == resultCode) {
                    Intent intentFinish = new Intent();
                    intentFinish.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    setResult(200, intentFinish);
                    BindChildrenActivity.this.finish();
                }
                break;
        }
    }

}
