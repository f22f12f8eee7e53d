/*
 * Lists a user's pending reservations and signs one in after a code scan. The reservation list
 * arrives as the "json" extra and is parsed into the list the adapter shows. Tapping a row saves
 * that row's reservation code in preId and opens the camera capture screen with request 108. A
 * result of 200 stores the scanned text in qrcode and calls requestCheckIn, which needs both
 * fields to be set. requestCheckIn sends them with the login name, and handler shows the reply,
 * closing the screen when the reply's code is "0".
 */
package com.garlator.bacteria.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlator.bacteria.R;
import com.garlator.bacteria.basic.BasicActivity;
import com.garlator.bacteria.bean.ChildCheckInBean;
import com.garlator.bacteria.bean.LoginAllBean;
import com.garlator.bacteria.utils.webservice.ConnectionDetector;
import com.garlator.bacteria.utils.webservice.HttpThread;
import com.garlator.login.LoginActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainChildCheckInListActivity extends BasicActivity {

    ListView bind_list;

    // 绑定的儿童列表
    private List<ChildCheckInBean> lstChildCheckInBean = new ArrayList<ChildCheckInBean>();
    private BindChildListAdapter adapter;
    private String json;
    /**
     * Reservation code of the row last tapped; kept in a field because it is only used later, when
     * the scan result comes back in onActivityResult.
     */
    private String preId;
    /**
     * Scanned text from the camera screen, set in onActivityResult just before requestCheckIn
     * reads it.
     */
    private String qrcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_binding_list);

        // 设置返回按钮图标, 文字
        TextView tv_title_back = (TextView) findViewById(R.id.title_back_image);
        Drawable backDrawable = getResources().getDrawable(R.drawable.back);
        // setCompoundDrawables draws using the drawable's own bounds, so they are set to its
        // minimum size first; with no bounds set the icon would not be shown.
        backDrawable.setBounds(0, 0, backDrawable.getMinimumWidth(), backDrawable.getMinimumHeight());
        tv_title_back.setCompoundDrawables(backDrawable, null, null, null);

        // Activity消毁
        tv_title_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                MainChildCheckInListActivity.this.finish();
            }
        });

        ((TextView) findViewById(R.id.title_header_text)).setText(R.string.title_for_choose_child);

        bind_list = (ListView) findViewById(R.id.main_binding_children_list);

        // getData reads this field, so it must be assigned before the call below.
        json = getIntent().getExtras().getString("json");

        // Fills lstChildCheckInBean before the adapter is built; the adapter keeps the same list
        // object, so rows parsed here are the rows shown.
        getData();

        adapter = new BindChildListAdapter(MainChildCheckInListActivity.this, lstChildCheckInBean);
        bind_list.setAdapter(adapter);

        bind_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // arg2 is the tapped position in the shared list.
                preId = lstChildCheckInBean.get(arg2).getId();
                Intent intent = new Intent(MainChildCheckInListActivity.this, CameraCaptureActivity.class);
                intent.putExtra("fromActivity", "checkin");
                // 108 is the request code onActivityResult matches.
                startActivityForResult(intent, 108);
            }
        });
    }

    private void getData() {

        try {
            // A null or empty extra leaves the list empty and shows no dialog.
            if (json != null && json.length() > 0) {
                JSONObject jsObj = new JSONObject(json);
                if (lstChildCheckInBean == null) {
                    lstChildCheckInBean = new ArrayList<ChildCheckInBean>();
                }
                // Clearing first keeps a repeated call from adding the same reservations twice.
                lstChildCheckInBean.clear();

                // Expects an object whose "data" array holds one object per reservation; every key
                // below must be present, because getString throws on a missing key and the loop
                // stops, keeping only the rows added before it.
                JSONArray childList = jsObj.getJSONArray("data");
                for (int i = 0; i < childList.length(); i++) {
                    JSONObject child = childList.getJSONObject(i);

                    ChildCheckInBean ccib = new ChildCheckInBean();
                    ccib.setId(child.getString("reservation_code"));
                    ccib.setChildName(child.getString("child_name"));
                    ccib.setYyDate(child.getString("reservation_date"));
                    ccib.setYyStartTime(child.getString("reservation_begin_time"));
                    ccib.setYyEndTime(child.getString("reservation_end_time"));
                    ccib.setYyNo(child.getString("reservation_display_code"));
                    ccib.setBactInfo(child.getString("vaccine_name"));
                    ccib.setStatus(child.getString("reservation_status"));
                    ccib.setStatus_desc(child.getString("reservation_status_desc"));
                    ccib.setStation_name(child.getString("station_name"));
                    lstChildCheckInBean.add(ccib);
                }

                // Only an empty "data" array shows this dialog; confirming it closes the screen.
                if (lstChildCheckInBean.size() == 0) {
                    new AlertDialog.Builder(MainChildCheckInListActivity.this).setTitle("消息提示")
                            .setMessage("未查询到需要签到的儿童！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    MainChildCheckInListActivity.this.finish();
                                }
                            }).show();
                }
            }
        } catch (JSONException e1) {
            // A parse failure is only logged; the list keeps whatever rows were added before it.
            e1.printStackTrace();
        }
    }

    /**
     * Uses the holder pattern: the three text views are looked up once per inflated row and reused
     * when the row is recycled.
     */
    private class BindChildListAdapter extends BaseAdapter {
        private List<ChildCheckInBean> data;
        private LayoutInflater mLayoutInflater;

        public BindChildListAdapter(Context context, List<ChildCheckInBean> data) {
            this.data = data;
            this.mLayoutInflater = LayoutInflater.from(context);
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
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.checkin_children_list_item, null);
                holder = new ViewHolder();
                holder.txt_checkin_name = (TextView) convertView.findViewById(R.id.txt_checkin_name);
                holder.txt_yy_no = (TextView) convertView.findViewById(R.id.txt_yy_no);
                holder.txt_child_code = (TextView) convertView.findViewById(R.id.txt_child_code);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.txt_checkin_name.setText(data.get(position).getChildName());
            holder.txt_yy_no.setText(data.get(position).getYyNo());
            // The third text view shows the station name.
            holder.txt_child_code.setText(data.get(position).getStation_name());

            return convertView;
        }

        class ViewHolder {
            TextView txt_checkin_name;
            TextView txt_yy_no;
            TextView txt_child_code;
        }
    }

    /**
     * Created in requestCheckIn; handler dismisses it only when the reply's code is "0".
     */
    ProgressDialog progressDialog = null;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            String json = msg.getData().getString("json");
            try {
                JSONObject jsObj = new JSONArray(json).getJSONObject(0);
                String flag = jsObj.getString("code");
                String result = jsObj.getString("message");

                if (flag.equals("0")) {
                    progressDialog.dismiss();
                    Dialog alertDialog = new AlertDialog.Builder(MainChildCheckInListActivity.this).setTitle("消息提示").setMessage(result)
                            .setIcon(R.drawable.icon_gou).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    MainChildCheckInListActivity.this.finish();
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
            }

        }

    };

    public void requestCheckIn() {
        ConnectionDetector cd = new ConnectionDetector(MainChildCheckInListActivity.this);
        Boolean isInternetPresent = cd.isConnectingToInternet();
        // With no connection, only a dialog is shown and nothing is sent.
        if (!isInternetPresent) {
            // Internet Connection is not present
            // Ask user to connect to Internet
            new AlertDialog.Builder(MainChildCheckInListActivity.this).setTitle("消息提示").setMessage("当前网络不可用，请检查")
                    .setPositiveButton("确定", null).show();
        } else {
            LoginAllBean loginAllBean = LoginAllBean.getInstance();
            // A user who is not logged in gets a toast and is sent to the login screen instead.
            if (loginAllBean.isIfLogin()) {
                progressDialog = ProgressDialog.show(MainChildCheckInListActivity.this, "提示", "正在请求……", false);
                // The thread gets handler, and handler is where the reply is read.
                final HttpThread thread = new HttpThread(handler);
                // A LinkedHashMap keeps the insertion order user_name, reservation_code,
                // qrcode_desc.
                Map<String, String> paramMap = new LinkedHashMap<String, String>();
                paramMap.put("user_name", loginAllBean.getLoginJsonBean().getLoginChildBean().getLogin_name());
                paramMap.put("reservation_code", preId);
                paramMap.put("qrcode_desc", qrcode);
                thread.doStart("SignReservation", paramMap, "Reservation", progressDialog);
                progressDialog.setCancelable(true);
                // Cancelling the progress dialog stops the request thread.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        thread.stopThread();
                    }
                });
            } else {

                Toast toast = Toast.makeText(getApplicationContext(), "请先登录您的账号！", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                Intent intent = new Intent(MainChildCheckInListActivity.this, LoginActivity.class);
                // finish comes before startActivity, so this screen is not kept under the login
                // screen.
                finish();
                startActivity(intent);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case 108:
            // Only result 200 counts as a scan; its text comes from the "scanResult" extra.
            if (200 == resultCode) {
                qrcode = data.getStringExtra("scanResult");
                requestCheckIn();
            }
            break;
        default:
            break;
        }
    }
}
