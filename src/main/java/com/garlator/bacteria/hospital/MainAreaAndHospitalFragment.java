/*
 * Lets the user pick a station in three levels (areas, the stations of one area, then one
 * station's details), with the current level kept in the strListType string. Each level's data
 * comes from a request started through HttpThreadNoDialog, whose reply reaches a Handler as a JSON
 * string in the message data. The list handlers refill the one shared row list and refresh the
 * ListView adapter, while the detail handler fills the detail panel. Item clicks move down a
 * level; the title back button and onBackPressed move up or, at the area level, send a broadcast.
 * When the "fromwhere" argument is "register", picking a station broadcasts its code and name
 * instead of opening the detail panel.
 */
package com.garlator.bacteria.hospital;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlator.bacteria.Constants;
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

public class MainAreaAndHospitalFragment extends BackHandledFragment {
    public static final String MESSAGE_AREA_BACK = "msg_area_back";
    public static final String MESSAGE_AREA_SELECTED = "msg_area_selected";
    /**
     * Broadcast actions set only in the register flow: the first when leaving from the area level,
     * the second when a station is picked, with "code" and "name" extras.
     */
    public static final String MESSAGE_AREA_AND_HOSPITAL_BACK_REGISTER = "msg_area_and_hospital_back_register";
    public static final String MESSAGE_AREA_AND_HOSPITAL_SELECTED_REGISTER = "msg_area_and_hospital_selected_register";
    public static final String TAG = MainAreaAndHospitalFragment.class.getName();
    private TextView tv_title_back, tv_title;
    /**
     * Rows of whichever list level is showing, each a HashMap with String values under "id" and
     * "name"; the adapter holds this same list object.
     */
    private List<Map<String, Object>> lstAreaAndHospital = new ArrayList<>();
    private List<AreaBean> areaBeanListQu;
    private List<StationBean> stationBeanList;
    /**
     * Filled from the "fromwhere" argument in onCreateView; only the value "register" changes
     * behaviour.
     */
    private String strFromWhereString = "";
    private String strListType = "";//Area :Hospital;HospitalDetail
    private ListView lv_AreaAndHospital;
    private LinearLayout ll_hospital_detail;
    private TextView tv_hospital_name,tv_number1,tv_number2,tv_hospital_address,tv_hospital_link_man,tv_hospital_link_phone,tv_clinic_day;
    /**
     * Parsed fields of the last successful detail reply, replaced by a new map each time.
     */
    private Map<String,String> hHospitalDetail;

    /**
     * Puts the text into the arguments bundle under "hello"; onCreateView reads only "fromwhere",
     * so a fragment made here runs outside the register flow.
     */
    public static MainAreaAndHospitalFragment newInstance(String tx) {
        MainAreaAndHospitalFragment f = new MainAreaAndHospitalFragment();

        Bundle bundle = new Bundle();
        bundle.putString("hello", tx);
        f.setArguments(bundle);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_area_hospital_detail,container, false);
        // getArguments() must return a bundle here; an absent "fromwhere" becomes "", so the later
        // "register".equals checks fail without any null checks.
        strFromWhereString = getArguments().getString("fromwhere")==null?"":getArguments().getString("fromwhere");

        tv_title = (TextView) rootView.findViewById(R.id.title_header_text);
        tv_title.setText(R.string.title_for_choose_area);
        tv_title_back = (TextView) rootView.findViewById(R.id.title_back_image);
        Drawable backDrawable = getResources().getDrawable(R.drawable.back);
        backDrawable.setBounds(0, 0, backDrawable.getMinimumWidth(), backDrawable.getMinimumHeight());//compoundDrawable必须设置大小，同时必须在Java代码中设置，不然不显示.
        tv_title_back.setCompoundDrawables(backDrawable, null, null, null);//设置左图标.
        tv_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // At the area level the button leaves by broadcasting; the intent gets the
                // MESSAGE_AREA_AND_HOSPITAL_BACK_REGISTER action only in the register flow.
                if (strListType.equals("Area")) {


                    //sendBroadcast
                    Intent intent = new Intent();
                    if ("register".equals(strFromWhereString)) {
                        intent.setAction(MESSAGE_AREA_AND_HOSPITAL_BACK_REGISTER);
                    }
                    getActivity().sendBroadcast(intent);


                } else if (strListType.equals("Hospital")) {
                    // Going up from stations refetches the areas, because lstAreaAndHospital holds
                    // station rows at this point; initQu sets strListType to "Area" again as it
                    // starts.
                    strListType = "Area";
                    tv_title.setText(R.string.title_for_choose_area);
                    // At the area level the back button is shown only in the register flow, the
                    // only case where its press there carries an action; INVISIBLE keeps its space
                    // in the header.
                    if ("register".equals(strFromWhereString)) {
                        tv_title_back.setVisibility(View.VISIBLE);
                    } else {
                        tv_title_back.setVisibility(View.INVISIBLE);
                    }

                    lv_AreaAndHospital.setVisibility(View.VISIBLE);
                    ll_hospital_detail.setVisibility(View.GONE);
                    initQu(Constants.area_code);

                } else if (strListType.equals("HospitalDetail")) {
                    // No refetch is needed: initHospitalDetail fills only the detail panel, so the
                    // list still holds the station rows shown before.
                    strListType = "Hospital";
                    tv_title.setText(R.string.title_for_choose_location);
                    tv_title_back.setVisibility(View.VISIBLE);

                    lv_AreaAndHospital.setVisibility(View.VISIBLE);
                    ll_hospital_detail.setVisibility(View.GONE);


                }
            }
        });

        // Same visibility rule as at the area level above, since the fragment opens on the areas.
        if ("register".equals(strFromWhereString)) {
            tv_title_back.setVisibility(View.VISIBLE);
        } else {
            tv_title_back.setVisibility(View.INVISIBLE);
        }


        // These views are bound after the listeners are created, which works because the listeners
        // run only on later clicks; all must be bound before initQu at the end, whose reply
        // handler uses lv_AreaAndHospital.
        ll_hospital_detail=(LinearLayout)rootView.findViewById(R.id.ll_hospital_detail);
        tv_hospital_name=(TextView)rootView.findViewById(R.id.hospital_name);
        tv_number1=(TextView)rootView.findViewById(R.id.number1);
        tv_number2=(TextView)rootView.findViewById(R.id.number2);
        tv_hospital_address=(TextView)rootView.findViewById(R.id.hospital_address);
        tv_hospital_link_man=(TextView)rootView.findViewById(R.id.hospital_link_man);
        tv_hospital_link_phone=(TextView)rootView.findViewById(R.id.hospital_link_phone);
        tv_clinic_day=(TextView)rootView.findViewById(R.id.hospital_time);

        ll_hospital_detail.setVisibility(View.GONE);

        lv_AreaAndHospital = (ListView) rootView.findViewById(R.id.main_hospital_area_list);
        // Because the adapter keeps a reference to lstAreaAndHospital, the handlers change rows by
        // clearing and refilling that list, then calling notifyDataSetChanged; assigning a new
        // list to the field would not reach the adapter.
        lv_AreaAndHospital.setAdapter(new DetailInfoListAdapter(getActivity(),lstAreaAndHospital));
        lv_AreaAndHospital.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {

                // getItemAtPosition returns the row map itself; every row is built as a HashMap,
                // so the cast holds, and "id" is an area code or a station code depending on the
                // level.
                HashMap detailMap = (HashMap)adapterView.getItemAtPosition(position);
                String strID = (String)detailMap.get("id");

                // The title and back button switch at once, but strListType becomes "Hospital"
                // only when the station reply succeeds.
                if (strListType.equals("Area")) {
                    tv_title.setText(R.string.title_for_choose_location);
                    tv_title_back.setVisibility(View.VISIBLE);
                    initHospitalList(strID);
                } else if (strListType.equals("Hospital")) {


                    String strName = (String) detailMap.get("name");

                    //sendBroadcast
                    Intent intent = new Intent();

                    // In the register flow a station pick ends here: the broadcast carries the
                    // station code and name, and the list stays on the stations.
                    if ("register".equals(strFromWhereString)) {
                        intent.setAction(MESSAGE_AREA_AND_HOSPITAL_SELECTED_REGISTER);
                        intent.putExtra("code", strID);
                        intent.putExtra("name", strName);
                        getActivity().sendBroadcast(intent);
                    } else {
                        // Otherwise the list gives way to the detail panel before the request, and
                        // initHospitalDetail fills it when the reply comes.
                        tv_title.setText(R.string.title_for_location_detail);
                        tv_title_back.setVisibility(View.VISIBLE);

                        lv_AreaAndHospital.setVisibility(View.GONE);
                        ll_hospital_detail.setVisibility(View.VISIBLE);

                        initHospitalDetail(strID);
                    }

                }
            }

        });




        // Each creation of the view starts at the area level, sending Constants.area_code as the
        // "code" parameter.
        initQu(Constants.area_code);
        return rootView;
    }

    /**
     * Serves both list levels: each row map must hold String values under "id" and "name", shown
     * as code and name; other keys, such as station coordinates, are ignored.
     */
    public class DetailInfoListAdapter extends BaseAdapter {
        private Context context;							//运行上下文
        private List<Map<String, Object>> data; 			//信息集合
        private LayoutInflater layoutInflater;

        //构造器
        public DetailInfoListAdapter(Context context, List<Map<String, Object>> data){
            this.context = context;
            this.data = data;
            this.layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return data.size();
        }
        @Override
        public Object getItem(int position) {
            // Returns the row map itself, which the item click listener casts and reads.
            return data.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Entry entry = null;
            // A recycled row already carries its Entry, so findViewById runs once per inflated row
            // rather than on every bind.
            if (convertView == null){
                entry = new Entry();
                convertView = layoutInflater.inflate(R.layout.list_main_common_info, parent, false);//获取列表项布局文件的视图
                entry.title = (TextView) convertView.findViewById(R.id.tv_main_text_id);
                entry.content = (TextView) convertView.findViewById(R.id.tv_main_text_name);

                convertView.setTag(entry);//通过setTag将convertView与entry进行关联
            }else{
                entry = (Entry)convertView.getTag();//通过getTag取出与convertView关联的entry
            }

            String strID = (String) data.get(position).get("id");
            entry.title.setText(strID);//设置选项的文字   编码
            entry.title.setTag(strID);
            entry.content.setText((String) data.get(position).get("name"));//设置选项的文字   名称

            return convertView;
        }

        //Entry
        public final class Entry{
            public TextView title;		//标题（编码）
            public TextView content;	//内容（名称）
        }

    }

    /**
     * Holds the raw reply of whichever request answered last; each handler overwrites it before
     * parsing.
     */
    private String json;
    /**
     * Holds the most recently shown dialog; each handler dismisses whatever it holds when its
     * reply arrives.
     */
    ProgressDialog progressDialog;
    public void initQu(String code) {
        strListType = "Area";
        // Handler() binds to the looper of the calling thread; initQu is called from view creation
        // and click paths on the main thread, so handleMessage can touch the views.
        Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                json = msg.getData().getString("json"); // 获取json的值
                try {
                    // The reply is a JSON array whose first object carries "code", "message" and
                    // "data", and code "0" means success. An empty array or a missing key throws
                    // JSONException, which closes the dialog with a message.
                    JSONArray jsArray = new JSONArray(json);
                    JSONObject jsObj = jsArray.getJSONObject(0);
                    String msgId = jsObj.getString("code");
                    String msgContent = jsObj.getString("message");

                    // Dismissed before the code check, so the dialog closes on success and on a
                    // non-zero code alike; with a non-zero code this method leaves the list as it
                    // was and shows no message.
                    progressDialog.dismiss();
                    if ("0".equals(msgId)) {
                        JSONArray quAreaList = jsObj.getJSONArray("data");

                        lstAreaAndHospital.clear();
                        if (quAreaList != null) {
                            for (int i = 0; i < quAreaList.length(); i++) {
                                AreaBean areaB = new AreaBean();//区域
                                JSONObject jsObj1 = quAreaList.getJSONObject(i);
                                Map<String, Object> hMap = new HashMap<String, Object>();
                                // Each area object becomes a row under "id" and "name", the keys
                                // the adapter and the click listener read.
                                hMap.put("id", jsObj1.getString("station_area_code"));
                                hMap.put("name", jsObj1.getString("station_area_name"));

                                lstAreaAndHospital.add(hMap);

                            }

                            // Showing the list undoes the GONE set while the detail panel was
                            // open.
                            lv_AreaAndHospital.setVisibility(View.VISIBLE);
                            ((BaseAdapter) lv_AreaAndHospital.getAdapter()).notifyDataSetChanged();
                        }
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(getActivity(), "数据异常，请重试！", Toast.LENGTH_LONG).show();
                }
            }

            ;

        };

        // Created before doStart, so progressDialog already refers to this dialog when the reply
        // handler runs; true makes the progress indeterminate.
        progressDialog = ProgressDialog.show(getActivity(), "提示", "正在请求请稍等……",
                true);
        final HttpThreadNoDialog thread = new HttpThreadNoDialog(handler);
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("code", code);
        // Only page "0" is requested; no later pages are asked for anywhere in this class.
        paramMap.put("page_index", "0");

        thread.doStart("GetStationAreaList", paramMap,
                "Station");
        // With the dialog cancelable, the back key cancels it, and the listener stops the request
        // thread, so the list keeps its current rows.
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                thread.stopThread();
            }
        });

    }

    public void initHospitalList(String AreaCode) {
        // Unlike initQu, the level changes only when the station rows replace the area rows, so a
        // failed or cancelled request leaves the areas working as areas.
        Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                json = msg.getData().getString("json"); // 获取json的值
                try {
                    JSONArray jsArray = new JSONArray(json);
                    JSONObject jsObj = jsArray.getJSONObject(0);
                    String msgId = jsObj.getString("code");
                    String msgContent = jsObj.getString("message");

                    progressDialog.dismiss();

                    if ("0".equals(msgId)) {

                        JSONArray hAreaList = jsObj.getJSONArray("data");
                        if (hAreaList != null) {
                            // Every row is read before the stations replace the areas.
                            List<Map<String, Object>> stationRows = new ArrayList<Map<String, Object>>();
                            for (int i = 0; i < hAreaList.length(); i++) {
                                AreaBean areaB = new AreaBean();//区域
                                JSONObject jsObj1 = hAreaList.getJSONObject(i);
                                Map<String, Object> hMap = new HashMap<String, Object>();
                                // Station rows also carry stationLng, stationLat and isNumber, but
                                // only "id" and "name" are displayed or read on click.
                                hMap.put("id", jsObj1.getString("station_code"));
                                hMap.put("name", jsObj1.getString("station_name"));
                                hMap.put("stationLng", jsObj1.getString("station_lng"));
                                hMap.put("stationLat", jsObj1.getString("station_lat"));
                                hMap.put("isNumber", jsObj1.getString("is_number"));

                                stationRows.add(hMap);
                            }
                            lstAreaAndHospital.clear();
                            lstAreaAndHospital.addAll(stationRows);
                            strListType = "Hospital";

                            lv_AreaAndHospital.setVisibility(View.VISIBLE);
                            ((BaseAdapter) lv_AreaAndHospital.getAdapter()).notifyDataSetChanged();
                        }
                    } else {
                        // A non-zero code shows the server's own message text and leaves the list
                        // and strListType on the areas.
                        Toast.makeText(getActivity(), msgContent, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(getActivity(), "数据异常，请重试！", Toast.LENGTH_LONG).show();
                }
            }

            ;

        };

        progressDialog = ProgressDialog.show(getActivity(), "提示", "正在请求请稍等……",
                true);
        final HttpThreadNoDialog thread = new HttpThreadNoDialog(handler);
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("station_area_code", AreaCode);
        paramMap.put("page_index", "0");

        thread.doStart("GetStationList", paramMap,
                "Station");
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                thread.stopThread();
            }
        });

    }
    /**
     * strListType switches before the request, so both back paths can return to the station list
     * even if the reply fails or the dialog is cancelled.
     */
    public void initHospitalDetail(String HospitalCode) {

        strListType = "HospitalDetail";
        // The panel is already shown, so the previous station's text goes before the request.
        tv_hospital_name.setText("");
        tv_hospital_address.setText("");
        tv_hospital_link_man.setText("");
        tv_hospital_link_phone.setText("");
        tv_clinic_day.setText("");
        Handler hander = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                json = msg.getData().getString("json");// 获取json的值

                try {
                    JSONArray jsArray = new JSONArray(json);
                    JSONObject jsObj = jsArray.getJSONObject(0);
                    String msgId = jsObj.getString("code");
                    String msgContent = jsObj.getString("message");

                    progressDialog.dismiss();
                    if ("0".equals(msgId)) {

                        // Here "data" is a single object, not an array as in the two list
                        // requests.
                        JSONObject jsDetail = jsObj.getJSONObject("data");
                        if (jsDetail != null
                                && !"".equals(jsDetail)) {

                            // Eleven fields are copied, but only name, address, contact, phone and
                            // clinic day reach the views here; a missing key throws, and the catch
                            // below shows the error toast with the cleared fields left empty.
                            hHospitalDetail = new HashMap<String, String>();
                            hHospitalDetail.put("station_code", jsDetail.getString("station_code"));
                            hHospitalDetail.put("station_name", jsDetail.getString("station_name"));
                            hHospitalDetail.put("station_lng", jsDetail.getString("station_lng"));
                            hHospitalDetail.put("station_lat", jsDetail.getString("station_lat"));
                            hHospitalDetail.put("station_sum_number", jsDetail.getString("station_sum_number"));
                            hHospitalDetail.put("station_current_number", jsDetail.getString("station_current_number"));
                            hHospitalDetail.put("station_day", jsDetail.getString("station_day"));
                            hHospitalDetail.put("station_contact", jsDetail.getString("station_contact"));
                            hHospitalDetail.put("station_phone", jsDetail.getString("station_phone"));
                            hHospitalDetail.put("station_address", jsDetail.getString("station_address"));
                            hHospitalDetail.put("is_number", jsDetail.getString("is_number"));



                            tv_hospital_name.setText(hHospitalDetail.get("station_name"));
                            tv_hospital_address.setText(hHospitalDetail.get("station_address"));
                            tv_hospital_link_man.setText(hHospitalDetail.get("station_contact"));
                            tv_hospital_link_phone.setText(hHospitalDetail.get("station_phone"));
                            tv_clinic_day.setText(hHospitalDetail.get("station_day"));
                        }
                    } else {
                        Toast.makeText(getActivity(), msgContent, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    progressDialog.dismiss();
                    Toast.makeText(getActivity(), "数据异常，请重试！", Toast.LENGTH_LONG).show();
                }
            }

            ;
        };

        // Same order as the list requests: the dialog is shown before the thread starts, and the
        // cancel listener stops that thread.
        progressDialog = ProgressDialog.show(getActivity(), "提示", "正在请求请稍等……",
                true);

        Map<String, String> pMap = new HashMap<String, String>();
        pMap.put("station_code", HospitalCode);

        final HttpThreadNoDialog thread = new HttpThreadNoDialog(hander);
        thread.doStart("GetStationDetails", pMap, "Station");
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                thread.stopThread();
            }
        });

    }
    /**
     * Handles the back key with the same level steps as the title back button. At the area level
     * outside the register flow it sends nothing and returns false; every other path, including an
     * unrecognised level, returns true.
     */
    @Override
    public boolean onBackPressed() {

        if (strListType.equals("Area")) {

            //sendBroadcast
            Intent intent = new Intent();
            if ("register".equals(strFromWhereString)) {
                intent.setAction(MESSAGE_AREA_AND_HOSPITAL_BACK_REGISTER);
                getActivity().sendBroadcast(intent);
            }else{
                return false;
            }


        } else if (strListType.equals("Hospital")) {
            strListType = "Area";
            tv_title.setText(R.string.title_for_choose_area);
            if ("register".equals(strFromWhereString)) {
                tv_title_back.setVisibility(View.VISIBLE);
            } else {
                tv_title_back.setVisibility(View.INVISIBLE);
            }

            lv_AreaAndHospital.setVisibility(View.VISIBLE);
            ll_hospital_detail.setVisibility(View.GONE);
            initQu(Constants.area_code);

        } else if (strListType.equals("HospitalDetail")) {
            strListType = "Hospital";
            tv_title.setText(R.string.title_for_choose_location);
            tv_title_back.setVisibility(View.VISIBLE);

            lv_AreaAndHospital.setVisibility(View.VISIBLE);
            ll_hospital_detail.setVisibility(View.GONE);


        }

        return true;
    }

    /**
     * Only calls super: the level, rows and "fromwhere" are not saved here, and a recreated view
     * starts again from the areas through the initQu call in onCreateView.
     */
    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
    }
}
