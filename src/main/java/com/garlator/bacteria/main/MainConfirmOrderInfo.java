/*
 * Shows a summary of a child's reservation (child, clinic, selected items with dose number, date
 * and time slot) and submits it to a web service. initView reads everything from the launching
 * intent, fills the text views, builds the comma-joined id string and wires the buttons. Submit
 * checks the login session, builds the request parameters and starts an HttpThread whose reply is
 * parsed by handlerYyQuHao. On a reply code of "0" the handler builds a ChildTakeBean, returns
 * result 200 to the caller and opens the success screen; any other code shows the server's
 * message. initView must run before Submit, because Submit relies on the fields it sets.
 */
package com.garlator.bacteria.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlator.bacteria.R;
import com.garlator.bacteria.basic.BasicActivity;
import com.garlator.bacteria.bean.ChildDetailInfo;
import com.garlator.bacteria.bean.ChildTakeBean;
import com.garlator.bacteria.bean.LoginAllBean;
import com.garlator.bacteria.bean.YuyueYimaoBean;
import com.garlator.bacteria.utils.webservice.HttpThread;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that confirms and sends one reservation. It depends on intent extras for all its data and
 * on the LoginAllBean singleton for the user name.
 */
public class MainConfirmOrderInfo extends BasicActivity {

    private ListView bacteria_selected_list;

    private TextView tv_child_name_content;
    private TextView tv_child_code_content;
    private TextView tv_child_brith_content;
    private TextView tv_outpatient_content;
    private TextView tv_bacteria_content;
    private TextView tv_time_content;

    private Button btn_submit_order;

    /**
     * Time slot in the form "start-end", split at the hyphen in both Submit and the handler; it
     * must contain a hyphen or indexing startEnd[1] throws.
     */
    private String selectedTime;
    private String strHospitalId;
    private String strHospitalName;

    private ChildDetailInfo childDetailInfo;
    private String childCode;
    private String childName;
    private String childBirth;

    private String selectedDate;
    /**
     * Ids of the selected items joined by commas, e.g. "3,7"; an empty string when no items were
     * passed.
     */
    private String bacteriaIds;

    /**
     * Each map holds the keys "id", "name" and "zc" (the dose number shown on screen and stored in
     * the bean).
     */
    private List<Map<String, String>> lstBacteria;
    /**
     * Rows whose "title" value names a child field and whose "content" holds its value; read once
     * in initView.
     */
    private List<Map<String, Object>> lstChildDetailInfo;
    /**
     * Only the first entry's "id" and "name" are used, as clinic id and clinic name.
     */
    private List<Map<String, String>> lstLocation;
    private List<Map<String, Object>> lstBacteria4Display;

    /**
     * Created in Submit and handed to the HttpThread; cancelling it stops that thread.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Raw text of the most recent server reply.
     */
    private String json;

    /**
     * Parses the reply sent back by the HttpThread started in Submit. The message bundle must
     * carry a "json" string holding a JSON array whose first object has "code", and then either
     * "data" (success) or "message" (failure).
     */
    Handler handlerYyQuHao = new Handler() {
        public void handleMessage(Message msg) {
            json = msg.getData().getString("json").toString();
            try {
                JSONArray jsArray = new JSONArray(json);

                JSONObject jsObj = jsArray.getJSONObject(0);
                String result = jsObj.getString("code");
                if ("0".equals(result)) {
                    JSONObject jsData = jsObj.getJSONObject("data");
                    Intent intent = new Intent(MainConfirmOrderInfo.this, MainChildBacteriaOrderSuccessActivity.class);
                    ChildTakeBean ct = new ChildTakeBean();
                    ct.setChildno(childCode.trim());
                    ct.setYydate(selectedDate);
                    // Same "start-end" split as in Submit, so the stored start and end times match
                    // what was sent.
                    String[] startEnd = selectedTime.split("-");
                    ct.setYytime(startEnd[0].trim());
                    ct.setYyEndTime(startEnd[1].trim());
                    ct.setStationid(strHospitalId);
                    // Both reservation codes come from the reply's "data" object; a missing key
                    // throws JSONException and ends in the error toast below.
                    ct.setId(jsData.getString("reservation_code"));
                    ct.setNumber(jsData.getString("reservation_display_code"));
                    // Read only while the session lasts; the check below tells the user when it ended.
                    ct.setUserName(LoginAllBean.getInstance().getLoginJsonBean() == null ? null
                            : LoginAllBean.getInstance().getLoginJsonBean().getLoginChildBean().getLogin_name());
                    ct.setChildname(childName.trim());
                    ct.setBirth(childBirth.trim());
                    ct.setArea(strHospitalName);
                    // Each selected item becomes one YuyueYimaoBean sharing the reservation date;
                    // with no items the bean's list is left unset.
                    if (lstBacteria != null && lstBacteria.size() > 0) {
                        List<YuyueYimaoBean> lstYuyueYimao = new ArrayList<YuyueYimaoBean>();
                        for (int i = 0; i < lstBacteria.size(); i++) {
                            Map<String, String> hMap = lstBacteria.get(i);
                            YuyueYimaoBean yuyueYimaoBean = new YuyueYimaoBean();
                            yuyueYimaoBean.setFbactid(hMap.get("id"));
                            yuyueYimaoBean.setFbactname(hMap.get("name"));
                            yuyueYimaoBean.setYyrq(selectedDate);
                            yuyueYimaoBean.setZc(hMap.get("zc"));
                            lstYuyueYimao.add(yuyueYimaoBean);
                        }
                        ct.setYuyueYimaoBeanList(lstYuyueYimao);
                    }
                    // Checked after the bean is built: if the session has ended, nothing is
                    // launched and this screen stays open with a toast.
                    LoginAllBean loginAllBean = LoginAllBean.getInstance();
                    if (loginAllBean.getLoginJsonBean() == null) {
                        Toast toast = Toast.makeText(getApplicationContext(), "登录超时，请重新登录！", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        intent.putExtra("ChildTakeBean", ct);
                        Intent intentFinish = new Intent();
                        intentFinish.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Same result code and intent as the home button, so the caller handles
                        // both ways out alike. setResult must come before finish to reach the
                        // caller.
                        setResult(200, intentFinish);
                        finish();
                        startActivity(intent);
                    }

                } else {
                    // Any code other than "0" is treated as a refusal and the server's text is
                    // shown as is.
                    String msg1 = jsObj.getString("message");
                    new AlertDialog.Builder(MainConfirmOrderInfo.this).setTitle("消息提示").setMessage(msg1).setPositiveButton("确定", null).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "数据异常，请重试！", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Layout must be set before initView, which looks up views by id.
     */
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_confirm_order_info);

        initView();
    }

    private void initView() {
        // Unchecked casts from serialized extras; any of them may be null, which the checks below
        // allow for.
        lstBacteria = (List<Map<String, String>>) getIntent().getSerializableExtra("bacteria");
        lstLocation = (List<Map<String, String>>) getIntent().getSerializableExtra("location");
        lstChildDetailInfo = (List<Map<String, Object>>) getIntent().getSerializableExtra("childdetailinfo");
        childDetailInfo = (ChildDetailInfo) getIntent().getSerializableExtra("childdetailinfobean");
        selectedDate = getIntent().getStringExtra("selectedDate");
        selectedTime = getIntent().getStringExtra("selectedTime");

        /********************************************** Title 标题部分开始 *******************************************/
        TextView tv_title_back = (TextView) findViewById(R.id.title_back_image);
        Drawable backDrawable = getResources().getDrawable(R.drawable.back);// 获取Res下的图片
        backDrawable.setBounds(0, 0, backDrawable.getMinimumWidth(), backDrawable.getMinimumHeight());// 为图片设置边界
        tv_title_back.setCompoundDrawables(backDrawable, null, null, null);// 设置TextView的左图标

        tv_title_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        TextView tv_child_title_text = (TextView) findViewById(R.id.title_header_text);
        tv_child_title_text.setText(R.string.confirm_order_info_title);

        TextView tv_title_more = (TextView) findViewById(R.id.title_more_image);
        Drawable homeDrawable = getResources().getDrawable(R.drawable.home);// 获取Res下的图片
        homeDrawable.setBounds(0, 0, homeDrawable.getMinimumWidth(), homeDrawable.getMinimumHeight());// 为图片设置边界
        tv_title_more.setCompoundDrawables(homeDrawable, null, null, null);// 设置TextView的左图标

        tv_title_more.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent intentFinish = new Intent();
                intentFinish.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                setResult(200, intentFinish);
                finish();
            }
        });

        /********************************************** Title 标题部分结束 *******************************************/

        if (lstChildDetailInfo != null && lstChildDetailInfo.size() > 0) {
            // Matches on the "title" value; if a title repeats, the last row wins. A row without
            // "title" would throw on toString.
            for (Map<String, Object> hMap : lstChildDetailInfo) {
                if (hMap.get("title").toString().equals("child_code")) {
                    childCode = hMap.get("content").toString();
                } else if (hMap.get("title").toString().equals("child_name")) {
                    childName = hMap.get("content").toString();
                } else if (hMap.get("title").toString().equals("child_birth_date")) {
                    childBirth = hMap.get("content").toString();
                }
            }
        }

        // Only the first location is used even if several were passed.
        if (lstLocation != null && lstLocation.size() > 0) {
            strHospitalId = lstLocation.get(0).get("id");
            strHospitalName = lstLocation.get(0).get("name");
        }

        // When the detail bean is present, its values replace anything taken from the two lists
        // above, including the clinic.
        if (childDetailInfo != null) {
            childCode = childDetailInfo.getChild_code();
            childName = childDetailInfo.getChild_name();
            childBirth = childDetailInfo.getChild_birth_date();
            strHospitalId = childDetailInfo.getStation_code();
            strHospitalName = childDetailInfo.getStation_name();
        }

        tv_child_name_content = (TextView) findViewById(R.id.main_order_child_name_content);
        tv_child_name_content.setText(childName);

        tv_child_code_content = (TextView) findViewById(R.id.main_order_child_code_content);
        tv_child_code_content.setText(childCode);

        tv_child_brith_content = (TextView) findViewById(R.id.main_order_child_brith_content);
        tv_child_brith_content.setText(childBirth);

        tv_outpatient_content = (TextView) findViewById(R.id.main_order_outpatient_content);
        tv_outpatient_content.setText(strHospitalName);

        tv_bacteria_content = (TextView) findViewById(R.id.main_order_bacteria_content);

        // Builds the display text and the id string in one pass. Example: items {id 3, name A, zc
        // 1} and {id 7, name B, zc 2} give "A(第1剂次)" and "B(第2剂次)" on two lines, and bacteriaIds
        // "3,7".
        bacteriaIds = "";
        if (lstBacteria != null && lstBacteria.size() > 0) {

            StringBuilder sb = new StringBuilder();
            // Uses the platform line separator, falling back to "\n" if the property is unset.
            String lineSeparator = System.getProperty("line.separator", "\n");

            for (int i = 0; i < lstBacteria.size(); i++) {
                Map<String, String> map = lstBacteria.get(i);
                sb.append(map.get("name")).append("(第").append(map.get("zc")).append("剂次)");
                bacteriaIds = bacteriaIds + map.get("id");
                // Separators go only between items, so neither the text nor the id string ends
                // with one.
                if (i != (lstBacteria.size() - 1)) {
                    sb.append(lineSeparator);
                    bacteriaIds = bacteriaIds + ",";
                }

            }
            tv_bacteria_content.setText(sb.toString());
        } else {
            tv_bacteria_content.setText("");
        }

        tv_time_content = (TextView) findViewById(R.id.main_order_time_content);
        // Date and slot are joined with a space, e.g. "2-part date" followed by "08:00-09:00".
        tv_time_content.setText(selectedDate + " " + selectedTime);
        btn_submit_order = (Button) findViewById(R.id.submit_order);

        // Each tap calls Submit again; nothing here blocks a second request while one is running.
        btn_submit_order.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Submit();
            }
        });
    }

    /**
     * 提交预约接种信息
     */
    public void Submit() {
        // 添加业务参数
        final Map<String, String> paramMap = new LinkedHashMap<String, String>();
        // A missing login bean and a missing child login bean get the same timeout toast; the
        // request is sent only when both are present. The LinkedHashMap keeps the parameters in
        // insertion order.
        LoginAllBean loginAllBean = LoginAllBean.getInstance();
        if (loginAllBean.getLoginJsonBean() == null) {
            Toast toast = Toast.makeText(getApplicationContext(), "登录超时，请重新登录！", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (loginAllBean.getLoginJsonBean().getLoginChildBean() == null) {
            Toast toast = Toast.makeText(getApplicationContext(), "登录超时，请重新登录！", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            paramMap.put("user_name", loginAllBean.getLoginJsonBean().getLoginChildBean().getLogin_name());
            paramMap.put("child_code", childCode.trim());
            paramMap.put("station_code", strHospitalId);
            paramMap.put("reservation_date", selectedDate);
            String[] startEnd = selectedTime.split("-");
            paramMap.put("reservation_begin_time", startEnd[0].trim());
            paramMap.put("reservation_end_time", startEnd[1].trim());
            // The comma-joined list built in initView; it may be empty if no items were passed.
            paramMap.put("vaccine_code", bacteriaIds);

            // Indeterminate dialog shown while the request runs; it is passed to the thread
            // together with the parameters.
            progressDialog = ProgressDialog.show(MainConfirmOrderInfo.this, "提示", "正在请求请稍等……", true);

            // 为WebService请求新建一个独立的线程对象
            final HttpThread thread = new HttpThread(handlerYyQuHao);
            // Names the service operation and its group for the HttpThread; the handler given to
            // its constructor is the one that parses the reply.
            thread.doStart("SaveReservationDetails", paramMap, "Reservation", progressDialog);

            // 设置对话框是可以取消的
            progressDialog.setCancelable(true);
            // 为对话框设置取消事件监听器
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the dialog, e.g. with the back key, stops the request thread, so
                    // no reply reaches the handler from that thread.
                    thread.stopThread();

                }
            });
        }

    }

    /**
     * Adapter that shows a list of maps as rows of list_main_bacteria_info, with each map's "id"
     * and "name" in the two text views.
     */
    public class DetailInfoListAdapter extends BaseAdapter {
        private Context context;
        private List<Map<String, Object>> data;
        private LayoutInflater layoutInflater;

        public DetailInfoListAdapter(Context cont, List<Map<String, Object>> list) {
            context = cont;
            data = list;
            layoutInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return data.size();
        }

        public Object getItem(int position) {
            return data.get(position);
        }

        /**
         * The row position doubles as its id, so ids change if the list is reordered.
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a recycled row when one is given and keeps its two TextViews in an Entry stored
         * as the view tag, so findViewById runs only when a row is first inflated.
         */
        public View getView(int position, View view, ViewGroup parent) {
            Entry entry = null;
            if (view == null) {
                entry = new Entry();
                view = layoutInflater.inflate(R.layout.list_main_bacteria_info, parent, false);
                entry.title = (TextView) view.findViewById(R.id.main_text_acteria_id);
                entry.content = (TextView) view.findViewById(R.id.main_text_acteria_name);
                view.setTag(entry);
            } else {
                entry = (Entry) view.getTag();
            }
            // Values under "id" and "name" must be Strings or null; any other type throws
            // ClassCastException.
            entry.title.setText((String) data.get(position).get("id"));
            entry.content.setText((String) data.get(position).get("name"));

            return view;
        }

        /**
         * Holder for one row's views, attached to the row with setTag.
         */
        public final class Entry {
            public TextView title;
            public TextView content;
        }
    }

}
