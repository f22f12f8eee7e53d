/*
 * Shows a child's vaccination history in three tabs: all records, next doses and overdue records.
 * requestAllData sends one history request, and its reply arrives on `handler`. That handler
 * flattens the nested JSON into childJieZhongInfosList and then filters it for whichever tab is
 * current. Later tab switches refilter this cached list instead of asking the server again. The
 * next-dose tab uses the inner DetailInfoListAdapter, whose row buttons fetch reminder,
 * replacement and description data and then open other screens or a dialog. Record taps in the
 * other two tabs start the booking screen with a one-row map list. The host activity must be
 * MainChildDetailAndRecord, because its selected child number and detail data are read directly.
 */
package com.garlator.bacteria.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlator.bacteria.R;
import com.garlator.bacteria.bean.ChildJieZhongInfo;
import com.garlator.bacteria.bean.LoginAllBean;
import com.garlator.bacteria.utils.webservice.ConnectionDetector;
import com.garlator.bacteria.utils.webservice.HttpThread;
import com.garlator.bacteria.utils.webservice.HttpThreadNoDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own listener for three things: the three tab headers, item clicks on two
 * lists, and the record-tap callback raised by ChildBacteriaAllRecordAdapter.
 */
public class NewMainChildBacteriaRecord extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, ChildBacteriaAllRecordAdapter.OnJieZhongClickListener {
    private TextView tv_left_view;
    private TextView tv_middle_view;
    private TextView tv_right_view;

    private View rootView;

    private View left_view;
    private View middle_view;
    private View right_view;
    private String birth;
    private ProgressDialog progressDialog = null;
    private String fchildno;
    private MainChildDetailAndRecord mActivity;
    /**
     * These indices are compared with mTabCurrentIndex both in tabClick and in the reply handler.
     * A reply is therefore applied to the tab that is current when it arrives, not the tab that
     * was current when the request was sent.
     */
    private final int TAB_INDEX_ALL = 0;//全部
    private final int TAB_INDEX_NEXT = 1;//下次接种
    private final int TAB_INDEX_HAS_NO = 2;//已逾期未接种
    private int mTabCurrentIndex = TAB_INDEX_ALL;

    private LinearLayout ll_all_view;
    private LinearLayout ll_next_view;
    private LinearLayout ll_has_no_view;
    private ListView all_listView;
    private ListView no_listView;
    //所有接种记录
    public List<ChildJieZhongInfo> childJieZhongInfosList = new ArrayList<>();
    //所有接种记录 （去除下次接种的）
    public List<ChildJieZhongInfo> childAllVaccineInfosList = new ArrayList<>();
    //未接种数据  （逾期未接种）
    public List<ChildJieZhongInfo> childNoJieZhongInfosList = new ArrayList<>();

    /**
     * This is static, so every instance of the fragment shares it and the last write wins.
     * newInstance writes it, and so do handlerC and handlerGetChildpreInfo. The handlers that read
     * a local variable named json only shadow it.
     */
    private static String json;

    /**
     * Rows for the next-dose list. Each row is a map with the keys id, name, zc, date,
     * exist_remind_vaccine and exist_replace_vaccine, and DetailInfoListAdapter reads exactly
     * these keys. tabClick treats an empty list as "not built yet". handlerGetChildpreInfo
     * replaces the list object instead of clearing it.
     */
    private List<Map<String, String>> lstBacteria = new ArrayList<Map<String, String>>();

    private List<Map<String, String>> lstLocation;
    private List<Map<String, Object>> lstChildDetailInfo;

    private ListView bacteria_info_list;
    private DetailInfoListAdapter detailInfoListAdapter;


    private TextView bacteria_info_list_empty;

    private TextView tv_child_status;

    /**
     * The string is stored twice. It goes into the arguments under "hello", where it travels with
     * this instance. It also goes into the static json field, which the next call overwrites.
     */
    public static NewMainChildBacteriaRecord newInstance(String bundle) {

        NewMainChildBacteriaRecord newFragment = new NewMainChildBacteriaRecord();
        Bundle args = new Bundle();
        args.putString("hello", bundle);
        newFragment.setArguments(args);
        json = bundle;
        return newFragment;
    }

    /**
     * This runs after onCreateView, so rootView is already inflated when initViews looks views up
     * in it. The cast needs the host to be MainChildDetailAndRecord; any other activity throws
     * ClassCastException here. registerListener comes after initViews because it uses the fields
     * that initViews sets.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = (MainChildDetailAndRecord) getActivity();
        initViews();
        initValues();
        registerListener();
    }

    /**
     * attachToRoot is false because the fragment manager attaches the returned view to the
     * container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.new_activity_main_child_bacteria_history, container, false);
        return rootView;
    }

    private void initViews() {
        // The status line starts hidden. Only handlerMessage shows it, and only when a reply with
        // code "0" carries a data object.
        tv_child_status = (TextView) rootView.findViewById(R.id.tv_child_status);

        tv_child_status.setVisibility(View.GONE);
        tv_left_view = (TextView) rootView.findViewById(R.id.tv_left_view);
        tv_right_view = (TextView) rootView.findViewById(R.id.tv_right_view);
        tv_middle_view = (TextView) rootView.findViewById(R.id.tv_middle_view);

        middle_view = rootView.findViewById(R.id.middle_view);
        left_view = rootView.findViewById(R.id.left_view);
        right_view = rootView.findViewById(R.id.right_view);

        // Each helper binds one tab's container and list. The containers' visibility changes only
        // in onClick, so before the first header click it is whatever the layout declares.
        allViewInit();
        nextViewInit();
        hasNoViewInit();
    }

    private void initValues() {
    }

    private void allViewInit() {
        all_listView = (ListView) rootView.findViewById(R.id.child_all_bacter_info_list);
        ll_all_view = (LinearLayout) rootView.findViewById(R.id.ll_all_view);
        // Item clicks on this list go to onItemClick, which has an empty body. Record actions
        // instead arrive through the adapter's OnJieZhongClickListener callback.
        all_listView.setOnItemClickListener(this);
    }

    private void nextViewInit() {
        ll_next_view = (LinearLayout) rootView.findViewById(R.id.ll_next_view);
        // This list gets no item listener. Its rows handle their own clicks in
        // DetailInfoListAdapter.getView.
        bacteria_info_list = (ListView) rootView.findViewById(R.id.bacteria_info_list);
        bacteria_info_list_empty = (TextView) rootView.findViewById(R.id.bacteria_info_list_empty);
    }

    private void hasNoViewInit() {
        ll_has_no_view = (LinearLayout) rootView.findViewById(R.id.ll_has_no_view);
        no_listView = (ListView) rootView.findViewById(R.id.child_no_bacter_info_list);
        no_listView.setOnItemClickListener(this);
    }

    private void registerListener() {
        tv_left_view.setOnClickListener(this);
        tv_middle_view.setOnClickListener(this);
        tv_right_view.setOnClickListener(this);
    }

    /**
     * Expects a JSON array whose first object carries "code" and "data". For code "0" it shows the
     * data's vaccine_message, and for any other code it hides the label. getJSONObject throws when
     * "data" is missing or is not an object. That JSONException is only logged, so the label keeps
     * its previous state.
     */
    private Handler handlerMessage = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String json = msg.getData().getString("json");
            JSONObject jsObj, jsonObject;
            try {
                jsObj = (new JSONArray(json)).getJSONObject(0);
                String msgId = jsObj.getString("code");

                if ("0".equals(msgId)) {
                    jsonObject = jsObj.getJSONObject("data");
                    if (jsonObject != null) {
                        tv_child_status.setVisibility(View.VISIBLE);
                        tv_child_status.setText(jsonObject.optString("vaccine_message"));
                    } else {
                        tv_child_status.setVisibility(View.GONE);
                    }
                } else {
                    tv_child_status.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Handles the reply to requestAllData. It first refreshes the shared cache through
     * packageChildInfo. It then rebuilds only the list of the current tab, and the other tabs'
     * lists stay as they were until tabClick finds them empty. Example: records of types "1001",
     * "1003" and "1002" put "1001" and "1002" in All, only "1003" in next, and only "1002" in
     * overdue. A "1002" record therefore shows in two tabs.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            String json = m.getData().getString("json");
            packageChildInfo(json);
            if (mTabCurrentIndex == TAB_INDEX_ALL) {
                //所有接种
                childAllVaccineInfosList.clear();
                //下次接种特殊,需要过滤下次要接种的数据,其他情况不需要处理
                for (ChildJieZhongInfo info : childJieZhongInfosList) {
                    // Every type except "1003" is kept. This includes the empty string that
                    // optString yields when vaccine_time_type is missing.
                    if (!"1003".equals(info.getVaccine_time_type())) {
                        childAllVaccineInfosList.add(info);
                    }
                }
                // A new adapter is built on every reply, with the fragment as its tap listener.
                // Positions it reports index childAllVaccineInfosList, which is why
                // onJieZhongClickListener reads that list while this tab is current.
                ChildBacteriaAllRecordAdapter adapter = new ChildBacteriaAllRecordAdapter(mActivity, childAllVaccineInfosList);
                adapter.setJieZhongClickListener(NewMainChildBacteriaRecord.this);
                all_listView.setAdapter(adapter);
            } else if (mTabCurrentIndex == TAB_INDEX_NEXT) {
                //下次接种
                lstBacteria.clear();
                for (ChildJieZhongInfo info : childJieZhongInfosList) {
                    // Only "1003" records are turned into maps, using the same keys that
                    // DetailInfoListAdapter and handlerGetChildpreInfo use.
                    if ("1003".equals(info.getVaccine_time_type())) {
                        Map<String, String> hMap = new HashMap<String, String>();
                        hMap.put("id", info.getChild_vaccine_code());
                        hMap.put("name", info.getVaccine_name());
                        hMap.put("zc", info.getVaccine_count());
                        hMap.put("date", info.getVaccine_time());
                        hMap.put("exist_remind_vaccine", info.getExist_remind_vaccine());
                        hMap.put("exist_replace_vaccine", info.getExist_replace_vaccine());
                        lstBacteria.add(hMap);
                    }
                }
                // If no "1003" record exists, the list is hidden and the empty-text view is shown
                // in its place. The two views are always toggled as a pair, so exactly one of them
                // is visible.
                if (lstBacteria == null || lstBacteria.size() <= 0) {
                    bacteria_info_list.setVisibility(View.GONE);
                    bacteria_info_list_empty.setVisibility(View.VISIBLE);
                } else {
                    bacteria_info_list_empty.setVisibility(View.GONE);
                    bacteria_info_list.setVisibility(View.VISIBLE);
                    // Both adapters wrap the same lstBacteria object. The field's adapter and the
                    // displayed adapter therefore see the same rows until lstBacteria is replaced.
                    detailInfoListAdapter = new DetailInfoListAdapter(mActivity, lstBacteria);
                    bacteria_info_list.setAdapter(new DetailInfoListAdapter(mActivity, lstBacteria));
                }
            } else if (mTabCurrentIndex == TAB_INDEX_HAS_NO) {
                // 已逾期未接种
                childNoJieZhongInfosList.clear();
                for (ChildJieZhongInfo info : childJieZhongInfosList) {
                    // Only records with type "1002" reach the overdue list. It is cleared first,
                    // so a repeated reply does not add duplicates.
                    if ("1002".equals(info.getVaccine_time_type())) {
                        childNoJieZhongInfosList.add(info);
                    }
                }
                ChildBacteriaAllRecordAdapter adapter = new ChildBacteriaAllRecordAdapter(mActivity, childNoJieZhongInfosList);
                adapter.setJieZhongClickListener(NewMainChildBacteriaRecord.this);
                no_listView.setAdapter(adapter);
            }
        }
    };

    /**
     * Flattens the reply. The first array element carries "code", and its "data" is an array of
     * vaccine groups. Each group has vaccine_code, vaccine_name and a child_vaccine_list of doses.
     * Each dose becomes one ChildJieZhongInfo that combines the group's code and name with the
     * dose's own fields. Example: two groups holding three and two doses give five entries, in
     * reply order.
     */
    private void packageChildInfo(String json) {
        JSONObject jsObj, jsonObject;
        JSONArray jsArray;
        try {
            jsObj = (new JSONArray(json)).getJSONObject(0);
            // 取结果状态
            String msgId = jsObj.getString("code");

            if ("0".equals(msgId)) {
                jsArray = jsObj.getJSONArray("data");
                // The cache is cleared only inside this check. A non-"0" code, an empty data array
                // or a parse failure before this point keeps the previous records.
                if (jsArray != null && jsArray.length() > 0) {
                    childJieZhongInfosList.clear();
                    for (int i = 0; i < jsArray.length(); i++) {
                        ChildJieZhongInfo childJieZhongInfo;
                        jsonObject = jsArray.getJSONObject(i);
                        // getJSONArray throws when the key is missing. The catch then ends
                        // parsing, and the entries added so far stay in the list. A present but
                        // empty array just skips the group.
                        JSONArray array = jsonObject.getJSONArray("child_vaccine_list");
                        if (array == null || array.length() <= 0) {
                            continue;
                        }
                        for (int j = 0; j < array.length(); j++) {
                            childJieZhongInfo = new ChildJieZhongInfo();
                            JSONObject childObj = array.getJSONObject(j);
                            // The group code is read with optInt, which gives 0 when it is absent
                            // or not numeric. The dose's own code is kept separately as a string
                            // in child_vaccine_code.
                            childJieZhongInfo.setVaccine_code(jsonObject.optInt("vaccine_code"));
                            childJieZhongInfo.setVaccine_name(jsonObject.optString("vaccine_name"));
                            childJieZhongInfo.setChild_vaccine_code(childObj.optString("child_vaccine_code"));
                            childJieZhongInfo.setVaccine_count(childObj.optString("vaccine_count"));
                            childJieZhongInfo.setVaccine_time(childObj.optString("vaccine_time"));
                            childJieZhongInfo.setVaccine_time_color(childObj.optString("vaccine_time_color"));
                            childJieZhongInfo.setVaccine_time_type(childObj.optString("vaccine_time_type"));
                            childJieZhongInfo.setVaccine_time_type_name(childObj.optString("vaccine_time_type_name"));
                            childJieZhongInfo.setExist_remind_vaccine(childObj.optString("exist_remind_vaccine"));
                            childJieZhongInfo.setExist_replace_vaccine(childObj.optString("exist_replace_vaccine"));
                            childJieZhongInfosList.add(childJieZhongInfo);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each case highlights its own header text and underline and resets the other two to black and
     * transparent. It then shows only its own container, sets the index and calls tabClick. The
     * index must be set before tabClick, because tabClick and the reply handler both branch on it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left_view:
                //全部
                tv_left_view.setTextColor(Color.parseColor("#3DB8E7"));
                left_view.setBackgroundColor(Color.parseColor("#4CBAE2"));
                tv_middle_view.setTextColor(getResources().getColor(R.color.black));
                middle_view.setBackgroundColor(getResources().getColor(R.color.transparent));
                tv_right_view.setTextColor(getResources().getColor(R.color.black));
                right_view.setBackgroundColor(getResources().getColor(R.color.transparent));

                ll_all_view.setVisibility(View.VISIBLE);
                ll_next_view.setVisibility(View.GONE);
                ll_has_no_view.setVisibility(View.GONE);
                mTabCurrentIndex = TAB_INDEX_ALL;
                tabClick();
                break;
            case R.id.tv_right_view:
                //已逾期未接种
                tv_left_view.setTextColor(getResources().getColor(R.color.black));
                left_view.setBackgroundColor(getResources().getColor(R.color.transparent));
                tv_middle_view.setTextColor(getResources().getColor(R.color.black));
                middle_view.setBackgroundColor(getResources().getColor(R.color.transparent));
                tv_right_view.setTextColor(Color.parseColor("#3DB8E7"));
                right_view.setBackgroundColor(Color.parseColor("#4CBAE2"));

                ll_all_view.setVisibility(View.GONE);
                ll_next_view.setVisibility(View.GONE);
                ll_has_no_view.setVisibility(View.VISIBLE);
                mTabCurrentIndex = TAB_INDEX_HAS_NO;
                tabClick();
                break;
            // The middle header selects the next-dose tab and shows ll_next_view, whose list uses
            // DetailInfoListAdapter instead of ChildBacteriaAllRecordAdapter.
            case R.id.tv_middle_view:
                tv_left_view.setTextColor(getResources().getColor(R.color.black));
                left_view.setBackgroundColor(getResources().getColor(R.color.transparent));
                tv_middle_view.setTextColor(Color.parseColor("#3DB8E7"));
                middle_view.setBackgroundColor(Color.parseColor("#4CBAE2"));
                tv_right_view.setTextColor(getResources().getColor(R.color.black));
                right_view.setBackgroundColor(getResources().getColor(R.color.transparent));
                ll_all_view.setVisibility(View.GONE);
                ll_next_view.setVisibility(View.VISIBLE);
                ll_has_no_view.setVisibility(View.GONE);
                mTabCurrentIndex = TAB_INDEX_NEXT;
                tabClick();
                break;
        }
    }

    /**
     * If the current tab's list already has rows, nothing is done. Otherwise the list is built
     * from the cached childJieZhongInfosList, or requestAllData is called when that cache is
     * empty. Example: the first click on All, with an empty cache, sends a request; a later switch
     * to overdue builds its list from the cache without network. A tab whose filter yields no rows
     * stays empty, so it is rebuilt on every visit.
     */
    private void tabClick() {
        if (mTabCurrentIndex == TAB_INDEX_ALL) {
            if (childAllVaccineInfosList.size() == 0) {
                if (childJieZhongInfosList.size() != 0) {
                    childAllVaccineInfosList.clear();
                    //下次接种特殊,需要过滤下次要接种的数据,其他情况不需要处理
                    for (ChildJieZhongInfo info : childJieZhongInfosList) {
                        if (!"1003".equals(info.getVaccine_time_type())) {
                            childAllVaccineInfosList.add(info);
                        }
                    }
                    ChildBacteriaAllRecordAdapter adapter = new ChildBacteriaAllRecordAdapter(mActivity, childAllVaccineInfosList);
                    adapter.setJieZhongClickListener(this);
                    all_listView.setAdapter(adapter);
                } else {
                    // The reply goes to `handler`, which refills the cache and then the list of
                    // whichever tab is current when it arrives.
                    requestAllData();
                }
            }
        } else if (mTabCurrentIndex == TAB_INDEX_NEXT) {
            if (lstBacteria.size() == 0) {
                if (childJieZhongInfosList.size() != 0) {
                    lstBacteria.clear();
                    for (ChildJieZhongInfo info : childJieZhongInfosList) {
                        if ("1003".equals(info.getVaccine_time_type())) {
                            Map<String, String> hMap = new HashMap<>();
                            hMap.put("id", info.getChild_vaccine_code());
                            hMap.put("name", info.getVaccine_name());
                            hMap.put("zc", info.getVaccine_count());
                            hMap.put("date", info.getVaccine_time());
                            hMap.put("exist_remind_vaccine", info.getExist_remind_vaccine());
                            hMap.put("exist_replace_vaccine", info.getExist_replace_vaccine());
                            lstBacteria.add(hMap);
                        }
                    }
                    // This is the same empty-state toggle as in `handler`: with no "1003" rows,
                    // the empty-text view replaces the list.
                    if (lstBacteria != null && lstBacteria.size() > 0) {
                        bacteria_info_list_empty.setVisibility(View.GONE);
                        bacteria_info_list.setVisibility(View.VISIBLE);
                        detailInfoListAdapter = new DetailInfoListAdapter(mActivity, lstBacteria);
                        bacteria_info_list.setAdapter(new DetailInfoListAdapter(mActivity, lstBacteria));
                    } else {
                        bacteria_info_list.setVisibility(View.GONE);
                        bacteria_info_list_empty.setVisibility(View.VISIBLE);
                    }
                } else {
                    requestAllData();
                }
            }
        } else if (mTabCurrentIndex == TAB_INDEX_HAS_NO) {
            if (childNoJieZhongInfosList.size() == 0) {
                if (childJieZhongInfosList.size() != 0) {
                    childNoJieZhongInfosList.clear();
                    for (ChildJieZhongInfo info : childJieZhongInfosList) {
                        if ("1002".equals(info.getVaccine_time_type())) {
                            childNoJieZhongInfosList.add(info);
                        }
                    }
                    ChildBacteriaAllRecordAdapter adapter = new ChildBacteriaAllRecordAdapter(mActivity, childNoJieZhongInfosList);
                    adapter.setJieZhongClickListener(this);
                    no_listView.setAdapter(adapter);
                } else {
                    requestAllData();
                }
            }
        }
    }

    /**
     * Sends user_name and child_code to GetChildVaccineHistoryList of the Vaccine service.
     * user_name comes from the login singleton, and child_code from the activity's selected child
     * number. The reply goes to `handler`, and no progress dialog is shown. It needs the login
     * bean and its child bean to be set; if either is null, the call chain throws
     * NullPointerException.
     */
    public void requestAllData() {
        HttpThreadNoDialog thread = new HttpThreadNoDialog(handler);
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("user_name", LoginAllBean.getInstance().getLoginJsonBean().getLoginChildBean().getLogin_name());
        paramMap.put("child_code", mActivity.selectFchildno);
        thread.doStart("GetChildVaccineHistoryList", paramMap, "Vaccine");
    }

    /**
     * A non-static inner adapter, so it can use the fragment's mActivity, getResources and
     * startActivityForResult. Each row map must hold non-null values for the exist_remind_vaccine
     * and exist_replace_vaccine keys, because getView calls equals on them.
     */
    public class DetailInfoListAdapter extends BaseAdapter {
        /**
         * This shadows the fragment's own progressDialog. Only requestData assigns it, and the
         * description handler dismisses it, so that reply must come after a requestData call.
         */
        private ProgressDialog progressDialog;
        private Context mContext;
        private List<Map<String, String>> data;
        private LayoutInflater layoutInflater;

        public DetailInfoListAdapter(Context context,
                                     List<Map<String, String>> data) {
            this.mContext = context;
            this.data = data;
            this.layoutInflater = LayoutInflater.from(context);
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
            // The row position doubles as the item id.
            return position;
        }

        /**
         * Uses a view holder. Reused rows keep their old tags and listeners, so both branches of
         * each button reset the background and clickability, and the enabled branch attaches a
         * fresh listener. In the disabled branch the old listener stays attached, but
         * setClickable(false) stops clicks from reaching it.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {
            Entry entry;
            if (convertView == null) {
                entry = new Entry();
                convertView = layoutInflater.inflate(R.layout.list_order_bacteria, arg2, false);
                entry.name = (TextView) convertView.findViewById(R.id.bacteria_name);
                entry.date = (TextView) convertView.findViewById(R.id.bacteria_date);
                entry.bacteria_order_notice = (TextView) convertView.findViewById(R.id.bacteria_order_notice);
                entry.bacteria_repolacement = (TextView) convertView.findViewById(R.id.bacteria_repolacement);

                convertView.setTag(entry);
            } else {
                entry = (Entry) convertView.getTag();
            }

            final String strID = data.get(position).get("id");
            final String strZC = data.get(position).get("zc");
            // The label is the name followed by the dose count. For example, name "A" with zc "2"
            // shows as "A(第2剂次)".
            entry.name.setText(data.get(position).get("name") + "(第" + strZC + "剂次)");
            // The name view's tag holds the row id. The name click listener reads the tag back and
            // shows an error toast instead when the tag is null.
            entry.name.setTag(data.get(position).get("id"));

            entry.date.setText(data.get(position).get("date"));

            //是否存在疫苗提醒记录
            if (data.get(position).get("exist_remind_vaccine").equals("1")) {
                // The id is kept in a view tag, so the listener reads the clicked row's current id
                // from the view instead of capturing it.
                entry.bacteria_order_notice.setTag(R.id.tag_first, strID);
                entry.bacteria_order_notice.setBackgroundDrawable(getResources().getDrawable(R.drawable.radius_for_btn_blank_blue));
                entry.bacteria_order_notice.setClickable(true);
                entry.bacteria_order_notice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // A new reply handler is made per click. Code "0" opens
                        // MainBacteriaOrderNotice with the raw JSON under request code 124. Any
                        // other code toasts message.
                        Handler bacteriaOrderNoticeHandler = new Handler() {
                            @Override
                            public void handleMessage(Message m) {
                                String strJson = m.getData().getString("json");
                                try {
                                    JSONObject jsObject = new JSONArray(strJson).getJSONObject(0);
                                    String result = jsObject.getString("code");
                                    String message = jsObject.getString("message");

                                    if ("0".equals(result)) {
                                        Intent intent = new Intent();
                                        intent.setClass(mActivity, MainBacteriaOrderNotice.class);
                                        intent.putExtra("json", strJson);
                                        startActivityForResult(intent, 124);
                                    } else {
                                        Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        // The dialog is not cancelable until after doStart. Cancelling it calls
                        // stopThread on this click's thread, which the listener captures as an
                        // effectively final local.
                        ProgressDialog pd = ProgressDialog.show(mActivity, "提示", "正在请求...", false);
                        HttpThread thread = new HttpThread(bacteriaOrderNoticeHandler);
                        Map<String, String> paramMap = new LinkedHashMap<String, String>();
                        paramMap.put("vaccine_code", (String) arg0.getTag(R.id.tag_first));
                        paramMap.put("update_time", "1970-01-01");
                        // The dialog is handed to HttpThread along with the handler. Each click
                        // builds its own handler, thread and dialog.
                        thread.doStart("GeVaccineRemindInfo", paramMap, "Vaccine", pd);
                        pd.setCancelable(true);
                        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                thread.stopThread();
                            }
                        });
                    }
                });
            } else {
                entry.bacteria_order_notice.setBackgroundDrawable(getResources().getDrawable(R.drawable.radius_for_btn_blank_blue_disable));
                entry.bacteria_order_notice.setClickable(false);
            }

            //是否存在替代记录
            if (data.get(position).get("exist_replace_vaccine").equals("1")) {
                // Two tags are set: the id and the dose count. The replacement request needs both.
                entry.bacteria_repolacement.setTag(R.id.tag_first, strID);
                entry.bacteria_repolacement.setTag(R.id.tag_second, strZC);
                entry.bacteria_repolacement.setBackgroundDrawable(getResources().getDrawable(R.drawable.radius_for_btn_blank_blue));
                entry.bacteria_repolacement.setClickable(true);
                entry.bacteria_repolacement.setOnClickListener(new View.OnClickListener() {
                    // This handler is a field of the listener object. getView creates a new
                    // listener on each bind, so each bind gets its own handler. On code "0" it
                    // opens MainBacteriaReplacementList with the raw JSON under request code 125;
                    // otherwise it toasts the reply's message.
                    Handler bacteriaRepolacementHandler = new Handler() {
                        @Override
                        public void handleMessage(Message m) {
                            String strJson = m.getData().getString("json");
                            try {
                                JSONObject jsObject = new JSONArray(strJson).getJSONObject(0);
                                String result = jsObject.getString("code");
                                String message = jsObject.getString("message");

                                if ("0".equals(result)) {
                                    Intent intent = new Intent();
                                    intent.setClass(mActivity, MainBacteriaReplacementList.class);
                                    intent.putExtra("json", strJson);
                                    startActivityForResult(intent, 125);
                                } else {
                                    Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };

                    @Override
                    public void onClick(View arg0) {
                        // The vaccine code and dose count are read from the clicked view's tags
                        // and sent to GetVaccineReplaceList. Cancelling the dialog stops that
                        // thread.
                        ProgressDialog pd = ProgressDialog.show(mActivity, "提示", "正在请求...", false);
                        HttpThread thread = new HttpThread(bacteriaRepolacementHandler);
                        Map<String, String> paramMap = new LinkedHashMap<String, String>();
                        paramMap.put("vaccine_code", (String) arg0.getTag(R.id.tag_first));
                        paramMap.put("vaccine_count", (String) arg0.getTag(R.id.tag_second));
                        thread.doStart("GetVaccineReplaceList", paramMap, "Vaccine", pd);
                        pd.setCancelable(true);
                        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                thread.stopThread();
                            }
                        });
                    }
                });
            } else {
                entry.bacteria_repolacement.setBackgroundDrawable(getResources().getDrawable(R.drawable.radius_for_btn_blank_blue_disable));
                entry.bacteria_repolacement.setClickable(false);
            }
            // position is final and the listener is replaced on every bind, so the name read
            // matches the row currently shown. The name is stored in vaccineName before the
            // request so the reply handler can title the dialog.
            entry.name.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (v.getTag() != null) {
                        vaccineName = data.get(position).get("name");
                        requestData((String) v.getTag());
                    } else {
                        Toast.makeText(mContext, "数据异常，请重试！", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            return convertView;
        }

        /**
         * Handles the reply to requestData and dismisses the progress dialog on every path. A
         * non-"0" code or a parse failure shows a toast and returns. Code "0" with a data object
         * uses its vaccine_desc. Without a data object it uses a fixed placeholder, so the
         * description dialog still opens and shows that text.
         */
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String json = msg.getData().getString("json");
                // This local shadows the adapter's data list inside this method. Here it holds the
                // HTML text, not rows.
                String data = null;
                JSONObject jsObj, jsonObject;
                try {
                    jsObj = (new JSONArray(json)).getJSONObject(0);
                    //取结果状态
                    String msgId = jsObj.getString("code");
                    //取提示内容
                    String msgContent = jsObj.getString("message");
                    // getString("message") runs before this dismiss. If "message" is missing, the
                    // catch block dismisses the dialog instead.
                    progressDialog.dismiss();
                    if (!"0".equals(msgId)) {
                        Toast.makeText(mContext, msgContent, Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        jsonObject = jsObj.optJSONObject("data");
                        if (jsonObject != null) {
                            data = jsonObject.optString("vaccine_desc");
                        } else {
                            data = "暂无信息描述";
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(mContext, "数据异常，请重试！", Toast.LENGTH_LONG).show();
                    return;
                }
                progressDialog.dismiss();
                // The views are looked up after setContentView, so calling show before filling
                // them still finds them.
                final Dialog dialog = new Dialog(mContext, R.style.bottom_dialog);
                dialog.setContentView(R.layout.vaccine_detail);

                TextView tvClose = (TextView) dialog.findViewById(R.id.tv_close);
                TextView tvVaccineName = (TextView) dialog.findViewById(R.id.tv_vaccine_name);
                WebView webView = (WebView) dialog.findViewById(R.id.web_view);
                dialog.show();
                webView.getSettings().setJavaScriptEnabled(true);
                //handle html
                tvVaccineName.setText(vaccineName);
                // The HTML is read as UTF-8 and as a page, not a URL, so a '#' or '%' in it stays
                // text.
                webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
                // The close label only dismisses this dialog. A new dialog is built for every
                // description reply.
                tvClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        };
        /**
         * Set by the name click listener. A second click before the first reply arrives overwrites
         * it, so both dialogs show the later name.
         */
        private String vaccineName;

        /**
         * 请求疫苗描述信息.
         *
         * @param vaccineCode 疫苗编码.
         */
        private void requestData(String vaccineCode) {
            // The dialog is kept in a field because the description handler dismisses it. Unlike
            // HttpThread, HttpThreadNoDialog is not handed the dialog.
            progressDialog = ProgressDialog.show(mContext, "提示", "正在请求请稍等……", true);
            HttpThreadNoDialog thread = new HttpThreadNoDialog(handler);

            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("vaccine_code", vaccineCode);
            paramMap.put("update_time", "1970-01-01");
            thread.doStart("GeVaccineDescInfo", paramMap, "Vaccine");
            // Cancelling the dialog calls stopThread on the thread that this call started.
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    thread.stopThread();
                }
            });
        }

        /**
         * The row holder, stored in the row view's tag and reused when getView receives a recycled
         * convertView.
         */
        public final class Entry {
            public TextView name;
            public TextView date;
            public TextView bacteria_order_notice;
            public TextView bacteria_repolacement;
        }
    }

    /**
     * Taps on whole rows of the All and overdue lists arrive here and have no effect. Per-record
     * actions come through onJieZhongClickListener.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * The position indexes the current tab's list, so it must come from that tab's adapter. On the
     * All tab, records of type "1004" or "1001" return without action. The chosen record is packed
     * into a one-row map list with the same keys as lstBacteria and sent to MainChildBacteriaOrder
     * under request code 126. The id is the group's vaccine_code turned into a string, so an
     * absent code becomes "0".
     */
    @Override
    public void onJieZhongClickListener(int position) {
        ChildJieZhongInfo childJieZhongInfo = null;
        if (mTabCurrentIndex == TAB_INDEX_ALL) {
            childJieZhongInfo = childAllVaccineInfosList.get(position);
            if ("1004".equals(childJieZhongInfo.getVaccine_time_type())
                    || "1001".equals(childJieZhongInfo.getVaccine_time_type())) {
                return;
            }
        } else if (mTabCurrentIndex == TAB_INDEX_HAS_NO) {
            childJieZhongInfo = childNoJieZhongInfosList.get(position);
        }
        //组装跳转预约页面所需的疫苗数据
        Intent intent = new Intent(mActivity, MainChildBacteriaOrder.class);
        List<Map<String, String>> lstBacteria = new ArrayList<Map<String, String>>();
        Map<String, String> hMap = new HashMap<String, String>();
        hMap.put("id", String.valueOf(childJieZhongInfo.getVaccine_code()));
        hMap.put("name", childJieZhongInfo.getVaccine_name());
        hMap.put("zc", childJieZhongInfo.getVaccine_count());
        hMap.put("date", childJieZhongInfo.getVaccine_time());
        hMap.put("exist_remind_vaccine", childJieZhongInfo.getExist_remind_vaccine());
        hMap.put("exist_replace_vaccine", childJieZhongInfo.getExist_replace_vaccine());
        lstBacteria.add(hMap);
        // ArrayList and HashMap are serializable. The casts choose the Serializable overload of
        // putExtra. lstLocation and the activity's detail list are passed as they are, null
        // included.
        intent.putExtra("bacteria", (Serializable) lstBacteria);
        intent.putExtra("location", (Serializable) lstLocation);
        intent.putExtra("childdetailinfo", (Serializable) mActivity.lstChildDetailInfo);
        intent.putExtra("childdetailinfobean", MainChildDetailAndRecord.childDetailInfo);
        startActivityForResult(intent, 126);
    }


    /**
     * Handles the reply to CheckChildHasVaccine sent by CheckData. On code "0" with is_has_vaccine
     * "0", it checks the login chain and requests GetChildVaccineList, whose reply goes to
     * handlerGetChildpreInfo. Any other is_has_vaccine value does nothing. A non-"0" code shows
     * the message in an alert.
     */
    Handler handlerC = new Handler() {
        @Override
        public void handleMessage(Message m) {
            // This writes the static json field shared by all instances. It is not a local
            // variable.
            json = m.getData().getString("json").toString();
            System.out.println(json);
            JSONObject jsObj = null;
            try {
                jsObj = (new JSONArray(json)).getJSONObject(0);
                String result = jsObj.getString("code");
                if ("0".equals(result)) {
                    JSONObject jsObjdata = jsObj.getJSONObject("data");
                    if (jsObjdata.getString("is_has_vaccine").equals("0")) {
                        Map<String, String> paramMap = new LinkedHashMap<String, String>();

                        // A missing login bean and a missing child bean both give the same
                        // centered toast, and no request is sent.
                        LoginAllBean loginAllBean = LoginAllBean.getInstance();
                        if (loginAllBean.getLoginJsonBean() == null) {
                            Toast toast = Toast.makeText(mActivity, "登录超时，请重新登录！", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } else if (loginAllBean.getLoginJsonBean().getLoginChildBean() == null) {
                            Toast toast = Toast.makeText(mActivity, "登录超时，请重新登录！", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } else {
                            paramMap.put("user_name", loginAllBean.getLoginJsonBean().getLoginChildBean().getLogin_name());
                            paramMap.put("child_code", mActivity.selectFchildno);
                            new HttpThreadNoDialog(handlerGetChildpreInfo).doStart("GetChildVaccineList", paramMap, "Vaccine");
                        }
                    }
                } else {
                    String msg = jsObj.getString("message");
                    new AlertDialog.Builder(mActivity).setTitle("消息提示").setMessage(msg).setPositiveButton("确定", null).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 处理儿童疫苗列表的返回结果
     */
    Handler handlerGetChildpreInfo = new Handler() {
        // Turns each element of the reply's data array into one row map, using getString, which
        // throws on any missing field. Only the login bean is checked before the data is read. The
        // code then sets a new adapter on the next-dose list without touching the empty-text view.
        // A non-"0" code shows the message in an alert.
        @Override
        public void handleMessage(Message m) {
            json = m.getData().getString("json").toString();
            System.out.println(json);
            JSONObject jsObj3 = null;
            try {
                jsObj3 = new JSONArray(json).getJSONObject(0);
                String result = jsObj3.getString("code");
                if ("0".equals(result)) {
                    LoginAllBean loginAllBean = LoginAllBean.getInstance();
                    if (loginAllBean.getLoginJsonBean() != null) {
                        JSONArray jsonArray = jsObj3.getJSONArray("data");
                        Map<String, String> hMap;
                        JSONObject jsObj4;
                        // The list is replaced, not cleared, before the loop. Adapters built
                        // earlier keep the old list. If parsing throws partway, this new list
                        // holds the rows read so far, but the displayed adapter still wraps the
                        // old one.
                        lstBacteria = new ArrayList<Map<String, String>>();
                        for (int j = 0; j < jsonArray.length(); j++) {
                            jsObj4 = jsonArray.getJSONObject(j);
                            hMap = new HashMap<String, String>();
                            hMap.put("id", jsObj4.getString("vaccine_code"));
                            hMap.put("name", jsObj4.getString("vaccine_name"));
                            hMap.put("zc", jsObj4.getString("vaccine_count"));
                            hMap.put("date", jsObj4.getString("vaccine_time"));
                            hMap.put("exist_remind_vaccine", jsObj4.getString("exist_remind_vaccine"));
                            hMap.put("exist_replace_vaccine", jsObj4.getString("exist_replace_vaccine"));
                            lstBacteria.add(hMap);
                        }

                        detailInfoListAdapter = new DetailInfoListAdapter(mActivity, lstBacteria);
                        bacteria_info_list.setAdapter(new DetailInfoListAdapter(mActivity, lstBacteria));
                    } else {
                        Toast toast = Toast.makeText(mActivity, "登录超时，请重新登录！", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                } else {
                    String msg = jsObj3.getString("message");
                    new AlertDialog.Builder(mActivity).setTitle("消息提示").setMessage(msg).setPositiveButton("确定", null).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Runs only while lstBacteria is empty. Without a connection it shows an alert. Otherwise it
     * sends CheckChildHasVaccine with a cancelable progress dialog, and the chain continues in
     * handlerC and then in handlerGetChildpreInfo. Like requestAllData, it reads the login name
     * without null checks on the login beans.
     */
    private void CheckData() {
        if (lstBacteria == null || lstBacteria.size() <= 0) {
            ConnectionDetector cd;
            Boolean isInternetPresent = false;

            // 创建ConnectionDetector类对象
            cd = new ConnectionDetector(mActivity);
            // 通过方法isConnectingToInternet()来检测是否已联网
            isInternetPresent = cd.isConnectingToInternet();
            if (!isInternetPresent) {
                new AlertDialog.Builder(mActivity).setTitle("消息提示").setMessage("当前网络不可用，请检查")
                        .setPositiveButton("确定", null).show();
            } else {
                Map<String, String> paramMap = new LinkedHashMap<String, String>();
                paramMap.put("user_name", LoginAllBean.getInstance().getLoginJsonBean().getLoginChildBean().getLogin_name());
                paramMap.put("child_code", mActivity.selectFchildno);
                // This is the fragment's own progressDialog field, which is separate from the
                // adapter's field of the same name. It is handed to HttpThread, and cancelling it
                // stops that thread.
                progressDialog = ProgressDialog.show(mActivity, "提示", "正在请求请稍等……", true);
                HttpThread thread = new HttpThread(handlerC);
                thread.doStart("CheckChildHasVaccine", paramMap, "Vaccine", progressDialog);
                progressDialog.setCancelable(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        thread.stopThread();
                    }
                });
            }
        }
    }
}
