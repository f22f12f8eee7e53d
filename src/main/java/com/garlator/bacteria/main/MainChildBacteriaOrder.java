/*
 * Shows the page where a child's vaccine appointment is checked before a date is chosen, and sends
 * the requests made from it. initView reads the vaccine, location and child data from the
 * launching intent, works out the child code and station code, then fills the header, the summary
 * text and the vaccine list, and wires the buttons. Every network action follows one pattern: a
 * ProgressDialog whose cancel calls stopThread on an HttpThread, and a Handler that reads the
 * reply from the "json" bundle key as a JSON array whose first object carries "code" and
 * "message", with "0" meaning success. The next-step reply is turned into a map from each date to
 * its time slots, which is sent with the input data to the date page. A result code of 200 from
 * any page started here makes this page finish with 200 as well.
 */
package com.garlator.bacteria.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlator.bacteria.R;
import com.garlator.bacteria.basic.BasicActivity;
import com.garlator.bacteria.bean.ChildDetailInfo;
import com.garlator.bacteria.bean.LoginAllBean;
import com.garlator.bacteria.bean.StationBean;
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
 * 核对预预约信息页面
 * 
 */
public class MainChildBacteriaOrder extends BasicActivity{
    private TextView order_readme;
    private PopupWindow pop_location;
    private Button btnShowIntroduction;
    private TextView bacteria_content;
    private Button btnNextStep;
    /**
     * Vaccines to book, from the "bacteria" extra; the code reads "name", "zc" (the dose shown as
     * 第N剂次), "id", "date", "exist_remind_vaccine" and "exist_replace_vaccine" from each map.
     */
    private List<Map<String, String>> lstBacteria;
    /**
     * Stations from the "location" extra; only the first entry's "id" is used, as the default
     * station code.
     */
    private List<Map<String, String>> lstLocation;
    /**
     * Child details as title/content pairs; the entry titled "child_code" supplies the child code.
     */
    private List<Map<String, Object>> lstChildDetailInfo;
    private List<Map<String, Object>> lstBacteria4Display;
    private TextView bacteria_id;
    /**
     * Station code sent with the station requests; taken from the first location, then replaced by
     * the ChildDetailInfo bean's station code when that bean is present.
     */
    private String locationid;
    /**
     * Child code for the day-list request, chosen the same way: the list entry first, then the
     * bean overrides it.
     */
    private String selectFchildno;
    private ChildDetailInfo childDetailInfo;
    private ListView bacteria_selected_list;
    private TextView bacteria_info_list_empty;
    /**
     * Maps each date string to the list of work-time slots for that day; it is rebuilt from each
     * next-step reply and forwarded to the date page.
     */
    private Map<String, List<Map<String, String>>> hAvailableDates;
    private List<StationBean> stationBeanList;
    /**
     * Raw JSON of the latest description reply, kept only to be forwarded to the help page.
     */
    private String json;
    private String message;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_child_bacteria_order);
        // initView looks up views by id, so it has to run after setContentView; before that, the
        // lookups would return null.
        initView();
    }
    
    private void initView() {
        // Each extra is cast unchecked; an absent extra leaves its field null, which the null and
        // size checks below allow for.
        lstBacteria = (List<Map<String, String>>) getIntent().getSerializableExtra(
                "bacteria");
        lstLocation = (List<Map<String, String>>) getIntent().getSerializableExtra(
                "location");
        lstChildDetailInfo = (List<Map<String, Object>>) getIntent().getSerializableExtra(
                "childdetailinfo");
        /**
         * 迎接接数据
         */
        
        childDetailInfo = (ChildDetailInfo) getIntent()
                .getSerializableExtra("childdetailinfobean");
        if( null != lstChildDetailInfo && lstChildDetailInfo.size()>0){
            for(Map<String,Object> hMap:lstChildDetailInfo){
                // Every map in the list must have a "title" entry, because toString is called on
                // it directly. The loop stops at the first "child_code" match, so a later
                // duplicate is ignored.
                if(hMap.get("title").toString().equals("child_code")){
                    selectFchildno = hMap.get("content").toString();
                    break;
                }
            }
            
        }
        // Precedence example: a location list [{id:"S1"}] plus a bean with station code "S2" gives
        // locationid "S2". With no bean it stays "S1", and with neither it stays null.
        if (lstLocation!=null&&lstLocation.size()>0) {
            locationid = lstLocation.get(0).get("id");
        }
        if (childDetailInfo!=null) {
            selectFchildno = childDetailInfo.getChild_code();
            locationid = childDetailInfo.getStation_code();
        }
        // 返回
        TextView tv_title_back = (TextView) findViewById(R.id.title_back_image);
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are
        // first set to the drawable's minimum size.
        Drawable backDrawable = getResources().getDrawable(R.drawable.back);
        backDrawable.setBounds(0, 0, backDrawable.getMinimumWidth(), backDrawable.getMinimumHeight());
        tv_title_back.setCompoundDrawables(backDrawable, null, null, null);
        tv_title_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Finishing without setResult gives the caller RESULT_CANCELED rather than 200, so
                // only this page closes; compare the home button below.
                MainChildBacteriaOrder.this.finish();
            }
        });

        // 标题和主页
        TextView tv_title = (TextView) findViewById(R.id.title_header_text);
        tv_title.setText(R.string.choose_bacteria_page_title);
        TextView tv_title_more = (TextView) findViewById(R.id.title_more_image);
        Drawable homeDrawable = getResources().getDrawable(R.drawable.home);
        homeDrawable.setBounds(0, 0, homeDrawable.getMinimumWidth(), homeDrawable.getMinimumHeight());
        tv_title_more.setCompoundDrawables(homeDrawable, null, null, null);
        tv_title_more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intentFinish = new Intent();
                intentFinish.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Home returns 200, the code that onActivityResult below answers by finishing with
                // 200 itself, so pages that react the same way close in turn.
                MainChildBacteriaOrder.this.setResult(200, intentFinish);
                MainChildBacteriaOrder.this.finish();
            }
        });
        
//        TODO 上半部图片尺寸
        Bitmap myBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.baby);
        DisplayMetrics dm = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int tempWidth = myBitmap.getWidth();
        int tempHeight = myBitmap.getHeight();
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relativeimageview);
        // Scales the banner height to the screen width and keeps the bitmap's aspect ratio. For
        // example, a 750×400 image on a screen 1080 pixels wide gives 400 × (1080 / 750) = 576
        // pixels. The division is done in double so the ratio is not cut down to a whole number.
        int fixHeight = (int)(tempHeight * ((double) dm.widthPixels / tempWidth));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
     	       RelativeLayout.LayoutParams.MATCH_PARENT,
     	       fixHeight);
        relativeLayout.setLayoutParams(params);
        
        

        bacteria_content = (TextView) findViewById(R.id.main_register_chose_bacteria_content);
        bacteria_id = (TextView) findViewById(R.id.main_choose_bacteria_id);
//        TODO 选择疫苗
        if (lstBacteria != null && lstBacteria.size() > 0) {
            String strinfo = "";
            for (Map<String, String> map : lstBacteria) {
                // Builds one line for all the vaccines. For example, names A and B with doses 1
                // and 2 give "A(第1剂次)，B(第2剂次)，", with a comma left after the last item.
                strinfo += map.get("name")+"(第"+map.get("zc")+"剂次)"+"，";
            }
            bacteria_content.setText(strinfo);
        } else {
            bacteria_content.setText("无疫苗可选！");
        }
        // 下一步
        btnNextStep = (Button) findViewById(R.id.next_step);
//        TODO 下一步
        btnNextStep.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
               
                // A new Handler is made for each click. It is created on the main thread, so the
                // GetStationDayList reply is handled there, and it either opens the date page or
                // shows a message dialog.
                final Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message m) {
                        // 获取线程返回的json并处理
                        String strJson = m.getData().getString("json").toString();
                        try {
                            JSONArray jsArray = new JSONArray(strJson);
                            JSONObject jsObject = jsArray.getJSONObject(0);
                            String result = jsObject.getString("code");
                            String message = jsObject.getString("message");
                            // The map is reset before the reply code is checked. After a failed
                            // reply it is left empty, and handlerShowIntroduction then passes on an
                            // empty map.
                            if(hAvailableDates == null){
                                hAvailableDates = new HashMap<String, List<Map<String,String>>>();
                            }else{
                                hAvailableDates.clear();
                            }
                            // Only code "0" is parsed further; any other code shows the server's
                            // message in a dialog. A JSON error anywhere is caught and only
                            // printed, so in that case the user sees no dialog.
                            if ("0".equals(result)) {
                                JSONArray jsData = jsObject.getJSONArray("data");
                                // Each data element is one day: its "date_day" becomes the key,
                                // and each "work_time_list" entry becomes a map of four strings.
                                // For example, one day with two slots gives one key whose list
                                // holds two maps. A repeated date_day replaces the earlier day's
                                // list. Because the container is a HashMap, it passes on no day
                                // order.
                                for(int i = 0; i < jsData.length(); i++){
                                    JSONObject jsDetail = jsData.getJSONObject(i);
                                    String strDate = jsDetail.getString("date_day");
                                    JSONArray jsDetailArray = jsDetail.getJSONArray("work_time_list");
                                    List<Map<String, String>> lstWorkDetail = new ArrayList<Map<String, String>>();
                                    for(int j = 0; j < jsDetailArray.length(); j++){
                                        Map<String, String> hWorkTime = new HashMap<String, String>();
                                        JSONObject jsWorkDetail = jsDetailArray.getJSONObject(j);
                                        String workBeginTime = jsWorkDetail.getString("work_begin_time");
                                        String workEndTime = jsWorkDetail.getString("work_end_time");
                                        String reservationLastCount = jsWorkDetail.getString("reservation_last_count");
                                        String isAllowReservation = jsWorkDetail.getString("is_allow_reservation");
                                        
                                        hWorkTime.put("workBeginTime", workBeginTime);
                                        hWorkTime.put("workEndTime", workEndTime);
                                        hWorkTime.put("reservationLastCount", reservationLastCount);
                                        hWorkTime.put("isAllowReservation", isAllowReservation);
                                        
                                        lstWorkDetail.add(hWorkTime);
                                    }
                                    hAvailableDates.put(strDate, lstWorkDetail);
                                }
                                // Only a non-empty map opens the date page; a successful reply
                                // with no days shows the no-clinic-day dialog instead. The date
                                // page is started with request 102, and its 200 result closes this
                                // page in onActivityResult.
                                if(hAvailableDates.size() > 0){
                                    Intent intent = new Intent();
                                    Bundle bundle = new Bundle();
                                    intent.putExtras(bundle);
                                    // The lists and the map travel through the intent as
                                    // Serializable extras; the casts pick the putExtra overload
                                    // that takes Serializable.
                                    intent.putExtra("bacteria", (Serializable) lstBacteria);
                                    intent.putExtra("location", (Serializable) lstLocation);
                                    intent.putExtra("availabledates", (Serializable) hAvailableDates);
                                    intent.putExtra("childdetailinfo", (Serializable) lstChildDetailInfo);
                                    intent.putExtra("childdetailinfobean", childDetailInfo);
                                    intent.setClass(MainChildBacteriaOrder.this, MainChildBacteriaOrderDate.class);
                                    startActivityForResult(intent, 102);
                                }else{
                                    new AlertDialog.Builder(MainChildBacteriaOrder.this)
                                    .setTitle("消息提示").setMessage("没有可选择的门诊日，请稍后再试！").setPositiveButton("确定", null).show();
                                }
                            } else {
                                new AlertDialog.Builder(MainChildBacteriaOrder.this)
                                .setTitle("消息提示").setMessage(message).setPositiveButton("确定", null).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        
                    }
                };
                
                // 提示框
                final ProgressDialog pd = ProgressDialog.show(MainChildBacteriaOrder.this, "提示",
                        "正在请求...", false);
                // 创建线程
                final HttpThread thread = new HttpThread(handler);
                // 设置请求参数
                Map<String, String> paramMap = new LinkedHashMap<String, String>();
                // The user name comes from the login singleton, so this request expects a
                // completed login to have filled LoginAllBean. The LinkedHashMap keeps the
                // parameters in insertion order.
                paramMap.put("user_name", LoginAllBean.getInstance().getLoginJsonBean().getLoginChildBean().getLogin_name());
                paramMap.put("child_code", selectFchildno);
                paramMap.put("vaccine_code", "");
                paramMap.put("station_code", locationid);
                // 启动thread，请求数据
                thread.doStart("GetStationDayList", paramMap, "Station", pd);
                // 设置线程的终止
                pd.setCancelable(true);
                // Each click gets its own thread and dialog, so cancelling stops only the request
                // that this click started.
                pd.setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        thread.stopThread();
                    }

                });
            }
        });
//        TODO 疫苗简介
        Handler handlerShowIntroduction = new Handler(){
            @Override
            public void handleMessage(Message m) {
                json = m.getData().getString("json").toString();
                
                Intent intent = new Intent(MainChildBacteriaOrder.this,MainChildBacteriaOrderDirectHelpActivity.class);
                intent.putExtra("json", json);
                intent.putExtra("fromwhere", "order");
                intent.putExtra("childno", selectFchildno);
                intent.putExtra("bacteria", (Serializable) lstBacteria);
                intent.putExtra("location", (Serializable) lstLocation);
                intent.putExtra("availabledates", (Serializable) hAvailableDates);
                intent.putExtra("childdetailinfo", (Serializable) lstChildDetailInfo);
                startActivityForResult(intent, 121);
            }
        };
        order_readme = (TextView)findViewById(R.id.order_readme);
        // 详细信息
        bacteria_info_list_empty = (TextView) findViewById(R.id.bacteria_info_list_empty);
        bacteria_selected_list = (ListView) findViewById(R.id.bacteria_info_list);
        View bacteria_info_list_separate_line  = findViewById(R.id.bacteria_info_list_separate_line);
        // With no vaccines, the list and its separator line are hidden and the empty-state text is
        // shown in their place.
        if (lstBacteria != null && lstBacteria.size() > 0) {
            bacteria_info_list_empty.setVisibility(View.GONE);
            bacteria_selected_list.setAdapter(new DetailInfoListAdapter(this,lstBacteria));
        } else {
            bacteria_selected_list.setVisibility(View.GONE);
            bacteria_info_list_empty.setVisibility(View.VISIBLE);
            bacteria_info_list_separate_line.setVisibility(View.GONE);
        }
        // 疫苗简介请求返回处理
        Handler handlergetIntroduction = new Handler(){
            @Override
            public void handleMessage(Message m) {
                json = m.getData().getString("json").toString();
                Intent intent = new Intent(MainChildBacteriaOrder.this,MainChildBacteriaOrderDirectHelpActivity.class);
                intent.putExtra("json", json);
                startActivityForResult(intent, 118);
            }
        };
//        TODO 疫苗简介响应
        order_readme.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // 提示框
                final ProgressDialog pd = ProgressDialog.show(MainChildBacteriaOrder.this, "提示", "正在请求...", false);
                // 创建线程
                final HttpThread thread = new HttpThread(handlergetIntroduction);
                // 设置请求参数
                Map<String, String> paramMap = new LinkedHashMap<String, String>();
                // The request carries only the station code.
                paramMap.put("station_code", locationid);
                // 启动thread，请求数据
                thread.doStart("GetVaccineDesc", paramMap, "Vaccine", pd);
                // 设置线程的终止
                pd.setCancelable(true);
                pd.setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        thread.stopThread();
                    }

                });

            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 102 and every other request code are handled the same way. A result of 200 makes
        // this page finish with 200 and a CLEAR_TOP intent, which passes the close signal up. Any
        // other result leaves the page open.
        switch (requestCode) {
        case 102:
            if (200 == resultCode) {
                Intent intentFinish = new Intent();
                intentFinish.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                MainChildBacteriaOrder.this.setResult(200, intentFinish);
                MainChildBacteriaOrder.this.finish();
            }
            break;

        default:
            if (200 == resultCode) {
                Intent intentFinish = new Intent();
                intentFinish.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                MainChildBacteriaOrder.this.setResult(200, intentFinish);
                MainChildBacteriaOrder.this.finish();
            }
            break;
        }
    }

    public List<Map<String, Object>> getBacteriaData() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < 10; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("id", i + "");
            map.put("name", "脊灰灭活疫苗"+i);

            list.add(map);
        }
        return list;
    }

    public List<Map<String, Object>> getTestData() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < 10; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("id", i + "");
            map.put("name", "脊灰灭活疫苗"+i);

            list.add(map);
        }
        return list;
    }
    
    /**
     * Binds each vaccine map to a list_order_bacteria row with a name, a date and two buttons, one
     * for reminder info and one for replacement vaccines. Clicking the name loads a description
     * into a bottom dialog. The adapter keeps the list it was given and reads it on each call.
     */
    public class DetailInfoListAdapter extends BaseAdapter{
        private Context mContext;
        private List<Map<String, String>> data;
        private LayoutInflater layoutInflater;
        public DetailInfoListAdapter(Context context, List<Map<String, String>> data){
            mContext = context;
            this.data = data;
            layoutInflater = LayoutInflater.from(context);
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
            // The position serves as the id, because the row maps carry no id that the adapter
            // uses for this.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Entry entry;
            // View holder: a newly inflated row has its four child views looked up once and stored
            // in its tag, so a recycled row skips findViewById.
            if (null == convertView) {
                entry = new Entry();
                convertView = layoutInflater.inflate(R.layout.list_order_bacteria, parent, false);
                entry.name = (TextView)convertView.findViewById(R.id.bacteria_name);
                entry.date = (TextView)convertView.findViewById(R.id.bacteria_date);
                entry.bacteria_order_notice = (TextView)convertView.findViewById(R.id.bacteria_order_notice);
                entry.bacteria_repolacement = (TextView)convertView.findViewById(R.id.bacteria_repolacement);
                convertView.setTag(entry);
            }else{
                entry = (Entry)convertView.getTag();
            }
            final String strID = data.get(position).get("id");
            final String strZC = data.get(position).get("zc");
            entry.name.setText(data.get(position).get("name")+"(第"+strZC+"剂次)");
            // The vaccine id on the name view is what the name click below sends. A row whose map has
            // no "id" shows a retry toast instead.
            entry.name.setTag(data.get(position).get("id"));
            entry.date.setText(data.get(position).get("date"));
//            TOTO预提醒 是否enable
             if( data.get(position).get("exist_remind_vaccine").equals("1")){
                    // The vaccine id is put on the view's tag, and the listener reads it from the
                    // clicked view, so a recycled row sends the id it was last bound with.
                    entry.bacteria_order_notice.setTag(R.id.tag_first,strID);
                entry.bacteria_order_notice.setBackgroundDrawable(MainChildBacteriaOrder.this.getResources().getDrawable(R.drawable.radius_for_btn_blank_blue));
                entry.bacteria_order_notice.setClickable(true);
                entry.bacteria_order_notice.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // The reply must again be a JSON array whose first object has code "0". On
                        // success the whole reply string goes to the reminder page as request 119;
                        // otherwise the server message is shown as a toast.
                        Handler bacteriaOrderNoticeHandler = new Handler() {
                            @Override
                            public void handleMessage(Message m) {
                                String strJson = m.getData().getString("json");
                                try {
                                    JSONObject jsObject = new JSONArray(strJson).getJSONObject(0);
                                    String result = jsObject.getString("code");
                                    String message = jsObject.getString("message");
                                    if ("0".equals(result) ) {
                                        //TODO JSON显示
                                        Intent intent = new Intent();
                                        intent.setClass(MainChildBacteriaOrder.this,MainBacteriaOrderNotice.class);
                                        intent.putExtra("json", strJson);
                                        startActivityForResult(intent, 119);
                                    } else {
                                        Toast.makeText(MainChildBacteriaOrder.this, message, Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }    
                            }
                        };
                        // 提示框
                        final ProgressDialog pd = ProgressDialog.show(MainChildBacteriaOrder.this,
                                "提示", "正在请求...", false);
                        // 创建线程
                        final HttpThread thread = new HttpThread(bacteriaOrderNoticeHandler);
                        // 设置请求参数
                        Map<String, String> paramMap = new LinkedHashMap<String, String>();
                        paramMap.put("vaccine_code", (String)arg0.getTag(R.id.tag_first));
                        paramMap.put("update_time",  "1970-01-01");
                        // 启动thread，请求数据
                        thread.doStart("GeVaccineRemindInfo", paramMap, "Vaccine", pd);
                        // 设置线程的终止
                        pd.setCancelable(true);
                        pd.setOnCancelListener(new OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                thread.stopThread();
                            }
                        });
                        
                    }
                });
            }else{
                entry.bacteria_order_notice.setBackgroundDrawable(MainChildBacteriaOrder.this.getResources().getDrawable(R.drawable.radius_for_btn_blank_blue_disable));
                entry.bacteria_order_notice.setClickable(false);
            }
            if( data.get(position).get("exist_replace_vaccine").equals("1")){
                // The replacement request needs both the vaccine id and the dose number, so each
                // is stored under its own tag key.
                entry.bacteria_repolacement.setTag(R.id.tag_first,strID);
                entry.bacteria_repolacement.setTag(R.id.tag_second,strZC);
                entry.bacteria_repolacement.setBackgroundDrawable(MainChildBacteriaOrder.this.getResources().getDrawable(R.drawable.radius_for_btn_blank_blue));
                entry.bacteria_repolacement.setClickable(true);
                entry.bacteria_repolacement.setOnClickListener(new OnClickListener() {
                    // This handler is a field of the listener object. It is therefore created each
                    // time a row is bound with replacement enabled, not on each click.
                    Handler bacteriaRepolacementHandler = new Handler() {
                        @Override
                        public void handleMessage(Message m) {
                            String strJson = m.getData().getString("json");
                            try {
                                JSONObject jsObject = new JSONArray(strJson).getJSONObject(0);
                                String result = jsObject.getString("code");
                                String message = jsObject.getString("message");
                                if ("0".equals(result) ) {
                                    //TODO JSON显示
                                    Intent intent = new Intent();
                                    intent.setClass(MainChildBacteriaOrder.this,MainBacteriaReplacementList.class);
                                    intent.putExtra("json", strJson);
                                    // Request 120 falls into the default branch of
                                    // onActivityResult, like the reminder page's 119.
                                    startActivityForResult(intent, 120);
                                } else {
                                    Toast.makeText(MainChildBacteriaOrder.this, message, Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }    
                        }
                    };
                    @Override
                    public void onClick(View arg0) {
                        // 提示框
                        final ProgressDialog pd = ProgressDialog.show(MainChildBacteriaOrder.this,
                                "提示", "正在请求...", false);
                        // 创建线程
                        final HttpThread thread = new HttpThread(bacteriaRepolacementHandler);
                        // 设置请求参数
                        Map<String, String> paramMap = new LinkedHashMap<String, String>();
                        paramMap.put("vaccine_code", (String)arg0.getTag(R.id.tag_first));
                        paramMap.put("vaccine_count",  (String)arg0.getTag(R.id.tag_second));
                        // 启动thread，请求数据
                        thread.doStart("GetVaccineReplaceList", paramMap, "Vaccine", pd);
                        // 设置线程的终止
                        pd.setCancelable(true);
                        pd.setOnCancelListener(new OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                thread.stopThread();
                            }
                        });
                    }
                });
            }else{
                entry.bacteria_repolacement.setBackgroundDrawable(MainChildBacteriaOrder.this.getResources().getDrawable(R.drawable.radius_for_btn_blank_blue_disable));
                entry.bacteria_repolacement.setClickable(false);
            }
            
            entry.name.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(v.getTag() != null){
                        // The name is stored on the adapter before the request is sent, and the
                        // shared handler reads it when the reply arrives. If a second name is
                        // clicked before the first reply, the dialog shows the later name.
                        vaccineName = data.get(position).get("name");
                        requestData((String)v.getTag());
                    }else{
                        Toast.makeText(mContext, "数据异常，请重试！", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            return convertView;
        }
        /**
         * Shared by requestData and the handler: requestData sets it and the handler dismisses it,
         * so the handler depends on requestData having run first.
         */
        private ProgressDialog progressDialog;
        private String vaccineName;
        /**
         * A single handler serves every row. It falls back to a fixed no-description text. A
         * non-zero code shows the server message and returns without a dialog, and a JSON error
         * shows a retry toast.
         */
        private Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                String json = msg.getData().getString("json");
                String data = "暂无信息描述";
                try {
                    JSONArray jsArray = new JSONArray(json);
                    JSONObject jsObj = jsArray.getJSONObject(0);
                    String msgId = jsObj.getString("code");
                    String msgContent = jsObj.getString("message");
                    progressDialog.dismiss();
                    if("0".equals(msgId)){
                        JSONObject jsonObject = jsObj.optJSONObject("data");
                        if(jsonObject != null){
                            // optJSONObject returns null when "data" is missing or is not an
                            // object, which selects the fallback text. optString returns an empty
                            // string when "vaccine_desc" is absent.
                            data = jsonObject.optString("vaccine_desc");
                        }else{
                            data = "暂无信息描述";
                        }
                    }else{
                        Toast.makeText(mContext, msgContent, Toast.LENGTH_LONG).show();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(mContext, "数据异常，请重试！", Toast.LENGTH_LONG).show();
                    return;
                }
                progressDialog.dismiss();
                final Dialog dialog = new Dialog(mContext,R.style.bottom_dialog);
                dialog.setContentView(R.layout.vaccine_detail);
                TextView tvClose = (TextView)dialog.findViewById(R.id.tv_close);
                TextView tvVaccineName = (TextView)dialog.findViewById(R.id.tv_vaccine_name);
                WebView webView = (WebView)dialog.findViewById(R.id.web_view);
                // The views come from the content layout set above, and the dialog is shown before
                // the WebView is filled.
                dialog.show();
                webView.getSettings().setJavaScriptEnabled(true);
                tvVaccineName.setText(vaccineName);
                // The description is HTML from the server. It is read as UTF-8 so the Chinese text
                // renders correctly, and as a page, not a URL, so a '#' or '%' in it stays text.
                webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
                tvClose.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        };
        /**
         * HttpThreadNoDialog is given no dialog, so this method owns progressDialog: it shows the
         * dialog, the handler dismisses it, and cancelling it stops the thread.
         */
        private void requestData(String vaccineCode) {
            progressDialog = ProgressDialog.show(mContext, "提示", "正在请求请稍等……", true);
            final HttpThreadNoDialog thread = new HttpThreadNoDialog(handler);
            //通过网络获取疫苗的描述信息
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("vaccine_code", vaccineCode);
            paramMap.put("update_time", "1970-01-01");
            thread.doStart("GeVaccineDescInfo", paramMap, "Vaccine");
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    thread.stopThread();
                }
            });
        }

        /**
         * Holds one row's four views and is stored as that row's tag.
         */
        public final class Entry{
            public TextView name;
            public TextView bacteria_order_notice;
            public TextView bacteria_repolacement;
            public TextView date;
        }
    }
}
