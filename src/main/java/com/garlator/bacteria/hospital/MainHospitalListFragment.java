/*
 * Loads the vaccination stations for one area code from a server and lists them; tapping a station
 * sends a second request to check that station before reporting the choice. onCreateView reads the
 * arguments, wires the back button and calls initHospitalList. That method starts a "getJzd"
 * request on HttpThreadNoDialog, whose Handler parses the JSON, builds stationBeanList and
 * lstHospital in the same order, and attaches the adapter and click listener. A click sends an
 * "isbespeak" request with the station's organ code; on success the chosen id, code and name are
 * broadcast. Both requests share the progressDialog field, and each handler dismisses whichever
 * dialog that field holds when its response arrives.
 */
package com.garlator.bacteria.hospital;

import android.app.AlertDialog;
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
import android.widget.Toast;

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

/**
 * 接种点选择
 */
public class MainHospitalListFragment extends BackHandledFragment {
    // fragment初始化参数
    public static final String ARG_ID = "id";

    /**
     * These four actions are only sent through sendBroadcast; the "_REGISTER" variants are chosen
     * when the "fromwhere" argument equals "register", the plain ones otherwise.
     */
    public static final String MESSAGE_HOSPITAL_SELECTED = "msg_hospital_selected";
    public static final String MESSAGE_HOSPITAL_BACK = "msg_hospital_back";
    public static final String MESSAGE_HOSPITAL_SELECTED_REGISTER = "msg_hospital_selected_register";
    public static final String MESSAGE_HOSPITAL_BACK_REGISTER = "msg_hospital_back_register";

    /**
     * Looked up only after a successful station-list response, so it stays null until then.
     */
    private ListView lv_Hospital;

    /**
     * Each row map holds the keys "id", "code" and "name"; row positions match stationBeanList
     * indexes because both lists are filled in one loop order.
     */
    private List<Map<String, Object>> lstHospital;
    // 接种点对应id
    private String strID;
    // 接种点对应code
    private String strCode;
    // 接种点对应name
    private String strName;

    /**
     * Kept as "" rather than null when the argument is absent, so the later equals("register")
     * calls cannot throw; it picks which action constants are broadcast.
     */
    private String strFromWhereString = "";// 来源页面

    // 查询区
    private static String AreaCode;

    private List<AreaBean> areaBeanListQu;

    /**
     * json存储数据
     */
    private String json;

    /**
     * Position of the most recently clicked row, stored before that row's check request starts.
     */
    private int p;
    /**
     * Rebuilt from scratch on every successful list response.
     */
    private List<StationBean> stationBeanList;
    /**
     * Shared by both requests: each request assigns a new dialog here before starting, and its
     * handler dismisses the one held at response time.
     */
    ProgressDialog progressDialog;

    /**
     * Always sets an arguments Bundle, but only under "hello"; onCreateView then finds no
     * "fromwhere" (so "" is used) and no id (so AreaCode keeps its previous value).
     */
    public static MainHospitalListFragment newInstance(String s) {
        MainHospitalListFragment newFragment = new MainHospitalListFragment();

        Bundle bundle = new Bundle();
        bundle.putString("hello", s);
        newFragment.setArguments(bundle);

        return newFragment;
    }

    /**
     * Reads the caller's arguments, sets up the title bar and starts the station request; the list
     * itself appears later, when the response is handled.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_hospital_list,
                container, false);

        Bundle mBundle = getArguments();
        strFromWhereString = mBundle.getString("fromwhere") == null ? ""
                : mBundle.getString("fromwhere");

        // 获得查询代码
        String mID = mBundle.getString(ARG_ID);

        // Only a non-empty id replaces AreaCode, and since the field is static, an instance
        // created without an id reuses the area code of an earlier one, or null if none was ever
        // set.
        if (mID != null && !"".equals(mID)) {
            AreaCode = mID;
        }

        // 监听返回事件
        TextView mTitle_Left = (TextView) rootView.findViewById(R.id.title_back_image);
        //设置图标大小
        Drawable img_menu = getResources().getDrawable(R.drawable.back);
        // setCompoundDrawables draws only within the drawable's bounds, so they are set to its
        // minimum size first.
        img_menu.setBounds(0,0,img_menu.getMinimumWidth(),img_menu.getMinimumHeight());
        mTitle_Left.setCompoundDrawables(img_menu, null, null, null);

        // Sends the same back action as onBackPressed, so the title arrow and the device back key
        // behave alike.
        mTitle_Left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 建立Intent
                Intent mIntent = new Intent();
                // 发送消息
                if ("register".equals(strFromWhereString)) {
                    mIntent.setAction(MESSAGE_HOSPITAL_BACK_REGISTER);
                } else {
                    mIntent.setAction(MESSAGE_HOSPITAL_BACK);
                }
                // 发送广播
                getActivity().sendBroadcast(mIntent);
            }
        });

        // 设置标题
        TextView mTitie_Text = (TextView) rootView
                .findViewById(R.id.title_header_text);
        mTitie_Text.setText(R.string.title_for_choose_location);

        // 初始化接种点列表
        initHospitalList(rootView);

        return rootView;
    }

    /**
     * 初始化接种点列表
     */
    public void initHospitalList(View rootView) {

        // Created on the thread running onCreateView, so handleMessage runs there too; it expects
        // the response text in the message data under "json".
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                json = bundle.getString("json");

                try {
                    JSONObject jsObj = new JSONObject(json);
                    String msgId = jsObj.getString("msgId");
                    String msgContent = jsObj.getString("msgContent");
                    // Reached only after both "msgId" and "msgContent" exist; getString throws
                    // when a key is missing, and the catch block then dismisses the dialog
                    // instead.
                    progressDialog.dismiss();
                    // "0" marks success; any other msgId shows msgContent as a toast and leaves
                    // the list empty.
                    if ("0".equals(msgId)) {
                        // 站点集合
                        JSONArray jzdList = jsObj.getJSONArray("stationList");
                        stationBeanList = new ArrayList<StationBean>();
                        lstHospital = new ArrayList<Map<String, Object>>();

                        if (jzdList != null) {

                            // Every field is read with getString, so a single station missing one
                            // of these keys throws and the whole list is dropped in the catch
                            // block.
                            for (int i = 0; i < jzdList.length(); i++) {
                                StationBean sb = new StationBean();

                                JSONObject jsObj1 = jzdList.getJSONObject(i);
                                sb.setId(jsObj1.getString("id"));
                                sb.setArea_id(jsObj1.getString("area_id"));
                                sb.setOrgan_code(jsObj1.getString("organ_code"));
                                sb.setOrgan_name(jsObj1.getString("organ_name"));
                                sb.setOrgan_sortname(jsObj1.getString("organ_sortname"));

                                // 添加数据
                                stationBeanList.add(sb);
                            }

                            String[] data = new String[stationBeanList.size()];

                            for (int i = 0; i < stationBeanList.size(); i++) {
                                StationBean station = stationBeanList.get(i);
                                data[i] = station.getOrgan_sortname();

                                Map<String, Object> hMap = new HashMap<String, Object>();
                                // A null id becomes "-1", so the row text and the broadcast extra
                                // always receive a string.
                                hMap.put("id", station.getId() == null ? "-1"
                                        : station.getId());
                                hMap.put("code", station.getOrgan_code());
                                hMap.put("name", station.getOrgan_name());
                                lstHospital.add(hMap);
                            }

                            lv_Hospital = (ListView) rootView
                                    .findViewById(R.id.main_hospital_area_list);

                            // The adapter holds this same lstHospital instance, so the click
                            // handler's getItemAtPosition returns these very maps.
                            lv_Hospital.setAdapter(new DetailInfoListAdapter(
                                    getActivity(), lstHospital));
                            lv_Hospital.setVisibility(View.VISIBLE);

                            lv_Hospital
                                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                        @SuppressWarnings("unchecked")
                                        @Override
                                        public void onItemClick(
                                                AdapterView<?> parent,
                                                View view, int position, long ld) {
                                            // getItemAtPosition returns the adapter's getItem,
                                            // which is the HashMap built above, so this cast
                                            // matches.
                                            Map<String, Object> mapHospitalID = (HashMap<String, Object>) parent
                                                    .getItemAtPosition(position);
                                            strID = (String) mapHospitalID.get("id");
                                            strCode = (String) mapHospitalID.get("code");
                                            strName = (String) mapHospitalID.get("name");
                                            // The same position indexes stationBeanList because
                                            // both lists were filled in one order; clicking row 2
                                            // reads the third map and the third StationBean.
                                            StationBean stationBean = stationBeanList
                                                    .get(position);

                                            p = position;

                                            // A row whose short name is the "请选择接种点" prompt text
                                            // does nothing: no request, no dialog, no broadcast.
                                            if (!stationBean
                                                    .getOrgan_sortname().equals(
                                                            "请选择接种点")) {

                                                // Handles the check response; unlike the list
                                                // response, its status is read from "result" rather
                                                // than "msgId".
                                                Handler handler = new Handler() {
                                                    @Override
                                                    public void handleMessage(Message msg) {
                                                        Bundle bundle = msg.getData();
                                                        json = bundle.getString("json");

                                                        try {
                                                            JSONObject jsObj = new JSONObject(json);
                                                            String msgId = jsObj.getString("result");
                                                            String msgContent = jsObj.getString("msgContent");
                                                            progressDialog.dismiss();
                                                            // On "0" the stored strID, strCode and strName,
                                                            // taken from the clicked row, are broadcast; any
                                                            // other result shows msgContent in an alert asking
                                                            // the user to choose again, and the list stays open.
                                                            if ("0".equals(msgId)) {

                                                                Intent mIntent = new Intent();
                                                                if (strFromWhereString
                                                                        .equals("register")) {
                                                                    mIntent.setAction(MESSAGE_HOSPITAL_SELECTED_REGISTER);
                                                                } else {
                                                                    mIntent.setAction(MESSAGE_HOSPITAL_SELECTED);
                                                                }

                                                                // 写入选中的接种点信息
                                                                mIntent.putExtra("id", strID);
                                                                mIntent.putExtra("code", strCode);
                                                                mIntent.putExtra("name", strName);

                                                                getActivity().sendBroadcast(mIntent);

                                                            } else {
                                                                new AlertDialog.Builder(MainHospitalListFragment.this.getActivity())
                                                                        .setTitle("消息提示")
                                                                        .setMessage(msgContent + "请重新选择接种点。")
                                                                        .setPositiveButton("确定",null)
                                                                        .show();
                                                            }

                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                            progressDialog.dismiss();
                                                            Toast.makeText(getActivity(), "数据异常，请重试！", Toast.LENGTH_LONG).show();
                                                        }
                                                    }
                                                };

                                                // The check request sends only the clicked station's
                                                // organ code.
                                                Map<String, String> paramMap = new HashMap<String, String>();
                                                paramMap.put("code",
                                                        stationBean.getOrgan_code());

                                                // Replaces progressDialog with a new dialog, which
                                                // the handler above dismisses when the response
                                                // arrives.
                                                progressDialog = ProgressDialog.show(
                                                        MainHospitalListFragment.this.getActivity(),
                                                        "提示", "正在请求请稍等……",
                                                        true);
                                                final HttpThreadNoDialog thread = new HttpThreadNoDialog(
                                                        handler);
                                                // Same "station" group as the list request, with the
                                                // "isbespeak" method.
                                                thread.doStart("isbespeak",
                                                        paramMap, "station");
                                                // Cancelling this dialog calls stopThread on this
                                                // request's thread only.
                                                progressDialog.setCancelable(true);
                                                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                                                    @Override
                                                    public void onCancel(DialogInterface dialog) {
                                                        thread.stopThread();
                                                    }
                                                });
                                            }

                                        }
                                    });

                        }

                    } else {
                        Toast.makeText(getActivity(), msgContent,
                                Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(getActivity(), "数据异常，请重试！", Toast.LENGTH_LONG).show();
                }
            }
        };

        // Assigned before the thread starts so the handler always has a dialog to dismiss when the
        // response arrives.
        progressDialog = ProgressDialog.show(getActivity(), "提示",
                "正在请求请稍等……", true);

        final HttpThreadNoDialog thread = new HttpThreadNoDialog(handler);

        Map<String, String> paramMap = new HashMap<String, String>();
        // Whatever AreaCode holds at this point is sent, which may be a value left by an earlier
        // instance or null.
        paramMap.put("code", AreaCode);
        thread.doStart("getJzd", paramMap, "station");

        // Cancelling the dialog calls stopThread on the list request's thread.
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                thread.stopThread();
            }
        });
    }

    /**
     * Sends the same back broadcast as the title arrow, choosing the action from
     * strFromWhereString, and returns true.
     */
    @Override
    public boolean onBackPressed() {
        // 建立Intent
        Intent mIntent = new Intent();
        // 发送消息
        if ("register".equals(strFromWhereString)) {
            mIntent.setAction(MESSAGE_HOSPITAL_BACK_REGISTER);
        } else {
            mIntent.setAction(MESSAGE_HOSPITAL_BACK);
        }
        // 发送广播
        getActivity().sendBroadcast(mIntent);
        return true;
    }

    /**
     * Only calls super, so no list state is kept; on recreation onCreateView runs again and
     * reloads the stations from the server.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Shows each row map as two text lines, its "id" value and its "name" value.
     */
    public class DetailInfoListAdapter extends BaseAdapter {

        @SuppressWarnings("unused")
        private Context context;
        private LayoutInflater layoutInflater;
        private List<Map<String, Object>> data;

        public DetailInfoListAdapter(Context context,
                                     List<Map<String, Object>> data) {
            this.context = context;
            this.data = data;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // One row per map; an empty station list gives zero rows.
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, since the maps carry no numeric key.
            return position;
        }

        /**
         * Inflates a row layout only when no recycled view is given, caching its two TextViews in
         * the view's tag so reused rows skip findViewById.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            Entry entry = null;

            if (convertView == null) {
                entry = new Entry();

                convertView = layoutInflater.inflate(
                        R.layout.list_main_common_info, parent, false);

                entry.title = (TextView) convertView
                        .findViewById(R.id.tv_main_text_id);
                entry.content = (TextView) convertView
                        .findViewById(R.id.tv_main_text_name);

                convertView.setTag(entry);
            } else {
                entry = (Entry) convertView.getTag();
            }

            // Both values are cast to String; "id" is never null here because null ids were
            // replaced with "-1".
            entry.title.setText((String) data.get(position).get("id"));
            entry.content.setText((String) data.get(position).get("name"));

            return convertView;
        }

        /**
         * Holder stored as the row view's tag; title shows the station id and content shows the
         * station name.
         */
        public final class Entry {
            public TextView title;
            public TextView content;
        }
    }

}
