/*
 * Drives a three-level picker inside one fragment: an area list from GetStationAreaList, a station
 * list from GetStationList and one station's detail from GetStationDetails. strListType ("Area",
 * "Hospital" or "HospitalDetail") records which level is on screen. Each init method sets that
 * state at once, opens a cancelable progress dialog and starts an HttpThreadNoDialog. Its Handler
 * parses the reply, refills the shared lstAreaAndHospital list and notifies the adapter. The title
 * back button and onBackPressed apply the same step-back rules, and in the register flow a pick or
 * an exit is reported to the host by broadcast instead of changing screens.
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
import com.garlator.bacteria.MainActivity;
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

/************************************************************
 * 区划和接种点列表
 ************************************************************/
public class NewMainAreaAndHospitalFragment extends BackHandledFragment {
    public static final String TAG = NewMainAreaAndHospitalFragment.class.getName();
    public static final String MESSAGE_AREA_SELECTED = "msg_area_selected";
    public static final String MESSAGE_AREA_BACK = "msg_area_back";
    /**
     * Broadcast action sent in the register flow when a station row is tapped; the intent carries
     * the station's "code" and "name" extras.
     */
    public static final String MESSAGE_AREA_AND_HOSPITAL_SELECTED_REGISTER = "msg_area_and_hospital_selected_register";
    /**
     * Broadcast action sent in the register flow when the user backs out of the area level, from
     * either the title button or the system back key.
     */
    public static final String MESSAGE_AREA_AND_HOSPITAL_BACK_REGISTER = "msg_area_and_hospital_back_register";
    private ListView lv_AreaAndHospital;
    private TextView tv_title;
    private TextView tv_title_back;
    /**
     * Raw reply text, overwritten by whichever of the three handlers ran last.
     */
    private String json;//返回的json
    private List<StationBean> stationBeanList;
    private List<AreaBean> areaBeanListQu;
    /**
     * The adapter is given this exact list instance, so the handlers clear and refill it in place;
     * assigning a new list here would leave the adapter showing the old rows. Each row holds "id"
     * and "name", and station rows also hold coordinates and "isNumber" as strings.
     */
    private List<Map<String, Object>> lstAreaAndHospital = new ArrayList<Map<String, Object>>();// 区划或接种点列表数据
    private String strFromWhereString = "";
    /**
     * Current level, one of "Area", "Hospital" or "HospitalDetail"; it starts empty, so no back
     * branch matches until initQu has run.
     */
    private String strListType = "";
    private TextView tv_hospital_name, tv_hospital_address, tv_hospital_link_man, tv_hospital_link_phone, tv_clinic_day, tv_number1, tv_number2;
    private LinearLayout ll_hospital_detail;
    /**
     * Rebuilt from scratch on every successful detail reply.
     */
    private Map<String, String> hHospitalDetail;
    /**
     * Shared by all three requests: each request reassigns it, and its handler dismisses whatever
     * dialog the field holds when the reply arrives.
     */
    ProgressDialog progressDialog;

    /**
     * Stores the text under the "hello" key; onCreateView reads only "fromwhere", so a fragment
     * built here follows the non-register path.
     */
    public static NewMainAreaAndHospitalFragment newInstance(String content) {
        NewMainAreaAndHospitalFragment fragment = new NewMainAreaAndHospitalFragment();
        Bundle args = new Bundle();
        args.putString("hello", content);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.new_activity_area_hospital_detail, container, false);
        // The register flow puts "fromwhere" in the arguments; the points page gives none.
        if (getArguments() != null) {
            strFromWhereString = getArguments().getString("fromwhere", "");
        }
        tv_title = (TextView) rootView.findViewById(R.id.title_header_text);// 中间文字
        tv_title.setText(R.string.title_for_choose_area);
        tv_title_back = (TextView) rootView.findViewById(R.id.title_back_image);// 左上角返回键
        Drawable drawable = getResources().getDrawable(R.drawable.back);
        // setCompoundDrawables draws nothing without bounds, so the icon is sized to its own
        // minimum width and height first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_title_back.setCompoundDrawables(drawable, null, null, null);
        tv_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {//点击返回键
                // The area level has no lower screen to return to, so the exit is handed to the
                // host by broadcast; outside the register flow the intent is sent with no action
                // set.
                if(strListType.equals("Area")){
                    Intent intent = new Intent();
                    if("register".equals(strFromWhereString)){
                        intent.setAction(NewMainAreaAndHospitalFragment.MESSAGE_AREA_AND_HOSPITAL_BACK_REGISTER);
                    }
                    getActivity().sendBroadcast(intent);
                } else if(strListType.equals("Hospital")){//如果是已选接种点状态
                    // The list now holds stations, so going back refetches the areas instead of
                    // reusing rows.
                    strListType = "Area";
                    tv_title.setText(R.string.title_for_choose_area);
                    if("register".equals(strFromWhereString)){
                        tv_title_back.setVisibility(View.VISIBLE);
                    } else {
                        tv_title_back.setVisibility(View.INVISIBLE);
                    }
                    lv_AreaAndHospital.setVisibility(View.VISIBLE);
                    ll_hospital_detail.setVisibility(View.GONE);
                    initQu(Constants.area_code);//查询二级的数据
                } else if(strListType.equals("HospitalDetail")){//已选择接种点，进入接种详情的状态
                    // Back from the detail only swaps panels: the detail request never touches
                    // lstAreaAndHospital, so the station rows are still there.
                    strListType = "Hospital";
                    tv_title.setText(R.string.title_for_choose_location);
                    tv_title_back.setVisibility(View.VISIBLE);
                    lv_AreaAndHospital.setVisibility(View.VISIBLE);
                    ll_hospital_detail.setVisibility(View.GONE);
                }
            }
        });

        // Only the register flow can leave the area level with the title button, so elsewhere the
        // button starts hidden.
        if("register".equals(strFromWhereString)){
            tv_title_back.setVisibility(View.VISIBLE);
        } else {
            tv_title_back.setVisibility(View.INVISIBLE);
        }

        /*接种点详情*/
        ll_hospital_detail = (LinearLayout) rootView.findViewById(R.id.ll_hospital_detail);
        tv_hospital_name = (TextView) rootView.findViewById(R.id.hospital_name);
        tv_number1 = (TextView) rootView.findViewById(R.id.number1);
        tv_number2 = (TextView) rootView.findViewById(R.id.number2);
        tv_hospital_address = (TextView) rootView.findViewById(R.id.hospital_address);
        tv_hospital_link_man = (TextView) rootView.findViewById(R.id.hospital_link_man);
        tv_hospital_link_phone = (TextView) rootView.findViewById(R.id.hospital_link_phone);
        tv_clinic_day = (TextView) rootView.findViewById(R.id.hospital_time);
        ll_hospital_detail.setVisibility(View.GONE);

        /*区划和接种点列表*/
        lv_AreaAndHospital = (ListView) rootView.findViewById(R.id.main_hospital_area_list);
        lv_AreaAndHospital.setAdapter(new DetailInfoListAdapter(getActivity(), lstAreaAndHospital));//这底下都是添加adapter，加点击事件
        lv_AreaAndHospital.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int vpos, long row) {
                // The cast holds because the handlers build every row as a HashMap; "id" is the
                // area code at the area level and the station code at the station level.
                Map<String, Object> item = (HashMap<String, Object>)parent.getItemAtPosition(vpos);
                String strID = (String)item.get("id");

                if(strListType.equals("Area")){
                    /**已选择区划，进入选择接种点的页面*/
                    Intent intent = new Intent(getActivity(), SelectInoculationPointActivity.class);
                    intent.putExtra("station_lng", (Double)lstAreaAndHospital.get(vpos).get("station_lng"));
                    intent.putExtra("station_lat", (Double)lstAreaAndHospital.get(vpos).get("station_lat"));
                    intent.putExtra("areaCode",strID);
                    // Request code 2000 is the value onActivityResult checks for.
                    startActivityForResult(intent, 2000);
                }else if (strListType.equals("Hospital")){
                    /**已选择接种点，进入接种点的具体信息页*/
                    String strName = (String)item.get("name");
                    Intent intent = new Intent();
                    // In the register flow the pick goes to the host and this fragment stays on
                    // the station list.
                    if("register".equals(strFromWhereString)){
                        intent.setAction(MESSAGE_AREA_AND_HOSPITAL_SELECTED_REGISTER);
                        intent.putExtra("code", strID);
                        intent.putExtra("name", strName);
                        getActivity().sendBroadcast(intent);
                    } else {
                        // The panel switch happens before the detail request returns, so the
                        // panel stays empty until the response is parsed.
                        tv_title.setText(R.string.title_for_location_detail);
                        tv_title_back.setVisibility(View.VISIBLE);
                        lv_AreaAndHospital.setVisibility(View.GONE);
                        ll_hospital_detail.setVisibility(View.VISIBLE);
                        initHospitalDetail(strID);//网络连接，获取接种点的具体信息
                    }
                }
            }
        });

        // The view is built fresh each time, so the fragment always opens at the area level and
        // reloads the areas.
        initQu(Constants.area_code);
        return rootView;
    }

    /**
     * 获取接种点区划列表
     */
    public void initQu(String code){
        // The level switches before the reply comes, so a back press while loading already acts as
        // if the area list were showing.
        strListType = "Area";
        // A Handler built with no Looper binds to the calling thread's looper; initQu runs on the
        // UI thread, so handleMessage may touch views directly.
        Handler handler=new Handler(){//处理返回的区划json
            @Override
            public void handleMessage(Message msg) {
                json = msg.getData().getString("json");
                try {//将返回的jason转化成为list
                    JSONArray jsReplyArray = new JSONArray(json);
                    // The reply is an array whose first object carries "code", "message" and the
                    // payload in "data"; "code" equal to "0" means success, any other value is a
                    // server-side refusal.
                    JSONObject jsReply = jsReplyArray.getJSONObject(0);
                    String msgId = jsReply.getString("code");
                    String msgContent = jsReply.getString("message");
                    progressDialog.dismiss();
                    // On any other code the area list keeps its old rows and nothing is shown to
                    // the user.
                    if ("0".equals(msgId)) {
                        JSONArray jsArray = jsReply.getJSONArray("data");//请求数据成功，获取到jason数组
                        // Cleared only after a success, so a failed reply never empties the list.
                        lstAreaAndHospital.clear();
                        if (jsArray != null) {
                            for (int i = 0; i < jsArray.length(); i++) {
                                AreaBean areaBean = new AreaBean();
                                JSONObject jsObj = jsArray.getJSONObject(i);//获取到数组中的第i个
                                Map<String, Object> map = new HashMap<String, Object>();//使用map，刚开始map里面没有东西，后面会添加键值对
                                map.put("id",jsObj.getString("station_area_code"));//前面是自己定的名称，后面是传值的名称
                                map.put("name",jsObj.getString("station_area_name"));
                                lstAreaAndHospital.add(map);
                            }
                            // The list may have been hidden by the detail panel, so it is shown
                            // again here.
                            lv_AreaAndHospital.setVisibility(View.VISIBLE);
                            BaseAdapter adapter=((BaseAdapter) lv_AreaAndHospital.getAdapter());
                            // The list was changed in place, so the adapter must be told or the
                            // ListView keeps drawing the old rows.
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Dismissed here too, because a parse failure before the dismiss above would
                    // leave the dialog open.
                    progressDialog.dismiss();
                    Toast.makeText(getActivity(), "数据异常，请重试！", Toast.LENGTH_LONG).show();
                }
            }
        };
        // The handler runs on this same UI thread and cannot run before this method returns, so
        // the field is always set by the time the handler dismisses it.
        progressDialog = ProgressDialog.show(getActivity(), "提示","正在请求请稍等……", true);
        final HttpThreadNoDialog thread = new HttpThreadNoDialog(handler);
        Map<String, String> paramMap = new HashMap<String, String>();//将上传的内容传入map里面，存在key-value的形式
        paramMap.put("code", code);
        // Only the first page is ever requested.
        paramMap.put("page_index", "0");
        thread.doStart("GetStationAreaList", paramMap, "Station");//调用接口
        // Backing out of the dialog stops the worker thread for this request.
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                thread.stopThread();
            }
        });
    }


    /**
     * 获取接种点列表
     */
    public void initHospitalList(String AreaCO){//三级状态下请求到的接种点列表
        // Loads one area's stations into the same shared list and switches to the "Hospital"
        // level.
        strListType = "Hospital";
        Handler handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                json = msg.getData().getString("json");
                try {
                    JSONArray jsReplyArray = new JSONArray(json);
                    JSONObject jsReply= jsReplyArray.getJSONObject(0);
                    String msgId = jsReply.getString("code");
                    String msgContent = jsReply.getString("message");
                    progressDialog.dismiss();
                    if ("0".equals(msgId)) {
                        lstAreaAndHospital.clear();
                        JSONArray jsArray = jsReply.getJSONArray("data");
                        if (jsArray != null) {
                            for (int i = 0; i < jsArray.length(); i++) {
                                AreaBean areaBean = new AreaBean();
                                JSONObject jsObj = jsArray.getJSONObject(i);
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put("id",jsObj.getString("station_code"));
                                map.put("name",jsObj.getString("station_name"));
                                map.put("stationLng",jsObj.getString("station_lng"));//把经纬度传过来
                                map.put("stationLat",jsObj.getString("station_lat"));
                                map.put("isNumber",jsObj.getString("is_number"));
                                lstAreaAndHospital.add(map);
                            }
                            lv_AreaAndHospital.setVisibility(View.VISIBLE);
                            BaseAdapter adapter=((BaseAdapter) lv_AreaAndHospital.getAdapter());
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // Unlike initQu, a non-zero code shows the server's message as a toast;
                        // the previous rows stay.
                        Toast.makeText(NewMainAreaAndHospitalFragment.this.getActivity(), msgContent, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        progressDialog = ProgressDialog.show(
                getActivity(), "提示","正在请求请稍等……", true);
        final HttpThreadNoDialog thread = new HttpThreadNoDialog(handler);
        Map<String, String> paramMap = new HashMap<String, String>();
        // Expects the area's "station_area_code", which is what the area rows store under "id".
        paramMap.put("station_area_code",AreaCO);//这个参数就是二级关联的id
        paramMap.put("page_index","0");
        thread.doStart("GetStationList", paramMap, "Station");
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                thread.stopThread();
            }
        });
    }

    /**
     * 获取某一个接种点具体情况
     */
    public void initHospitalDetail(String hospitalCode){
        // The detail panel is already visible when this runs, so the level switches before the
        // request is sent.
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
                json = msg.getData().getString("json");
                try {
                    JSONArray jsReplyArray = new JSONArray(json);
                    JSONObject jsReply = jsReplyArray.getJSONObject(0);
                    String msgId = jsReply.getString("code");
                    String msgContent = jsReply.getString("message");
                    progressDialog.dismiss();
                    if ("0".equals(msgId)) {
                        // At this level "data" is a single object, not an array as in the two list
                        // replies.
                        JSONObject jsDetail = jsReply.getJSONObject("data");
                        if(jsDetail != null && !"".equals(jsDetail)){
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

                            // Only name, address, contact, phone and day reach the screen; the
                            // other fields stay in hHospitalDetail.
                            tv_hospital_name.setText(hHospitalDetail.get("station_name"));
                            tv_hospital_address.setText(hHospitalDetail.get("station_address"));
                            tv_hospital_link_man.setText(hHospitalDetail.get("station_contact"));
                            tv_hospital_link_phone.setText(hHospitalDetail.get("station_phone"));
                            tv_clinic_day.setText(hHospitalDetail.get("station_day"));
                        }
                    } else {
                        Toast.makeText(NewMainAreaAndHospitalFragment.this.getActivity(), msgContent, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    progressDialog.dismiss();
                    Toast.makeText(getActivity(), "数据异常，请重试！", Toast.LENGTH_LONG).show();
                }
            }
        };
        progressDialog = ProgressDialog.show(
                getActivity(), "提示","正在请求请稍等……", true);
        Map<String, String> paramMap = new HashMap<String, String>();//传到网站的参数名及其参数
        // The station code comes from the tapped row's "id".
        paramMap.put("station_code",hospitalCode);
        final HttpThreadNoDialog thread = new HttpThreadNoDialog(hander);
        thread.doStart("GetStationDetails", paramMap, "Station");
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                thread.stopThread();
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Returns false only at the area level outside the register flow, so the host handles that
        // back press; every other path returns true, meaning the press was consumed here.
        boolean isBack = false;
        if(strListType.equals("Area")){
            Intent intent = new Intent();
            if(!"register".equals(strFromWhereString)){
                return isBack;
            }
            // The register flow leaves the area level by broadcast, the same as the title back
            // button does.
            intent.setAction(NewMainAreaAndHospitalFragment.MESSAGE_AREA_AND_HOSPITAL_BACK_REGISTER);
            getActivity().sendBroadcast(intent);
        } else if(strListType.equals("Hospital")){//如果是已选接种点状态
            // Mirrors the title button: back from stations reloads the areas, back from the detail
            // returns to the stations.
            strListType = "Area";
            tv_title.setText(R.string.title_for_choose_area);
            if("register".equals(strFromWhereString)){
                tv_title_back.setVisibility(View.VISIBLE);
            } else {
                tv_title_back.setVisibility(View.INVISIBLE);
            }
            lv_AreaAndHospital.setVisibility(View.VISIBLE);
            ll_hospital_detail.setVisibility(View.GONE);
            initQu(Constants.area_code);//查询二级的数据
        } else if(strListType.equals("HospitalDetail")){//已选择接种点，进入接种详情的状态
            strListType = "Hospital";
            tv_title.setText(R.string.title_for_choose_location);
            tv_title_back.setVisibility(View.VISIBLE);
            lv_AreaAndHospital.setVisibility(View.VISIBLE);
            ll_hospital_detail.setVisibility(View.GONE);
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
	    // Nothing of the fragment's own state, such as strListType or the rows, is written to the
	    // bundle, so a recreated fragment starts again at the area level.
	    super.onSaveInstanceState(outState);
    }

    /**
     * Draws one text row per map, reading only its "name" value; rows change only after the owner
     * mutates the list and calls notifyDataSetChanged.
     */
    public class DetailInfoListAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;// 用于动态加载条目布局
        private Context context;// 上下文内容
        private List<Map<String, Object>> data;

        public DetailInfoListAdapter(Context context, List<Map<String, Object>> data) {
            this.context = context;
            this.data = data;
            this.layoutInflater = LayoutInflater.from(context);
        }

        /**
         * 获取条目的数量
         */
        @Override
        public int getCount() {
            // Reads the live list on every call, so its size always matches the current level's
            // rows.
            return data.size();
        }

        /**
         * 获取条目数据
         */
        @Override
        public Object getItem(int position) {
            // Returns the row map itself, which is what the click listener casts back to a
            // HashMap.
            return data.get(position);
        }

        /**
         * 获取条目的id
         */
        @Override
        public long getItemId(int position) {
            // The id is just the position, so the click listener's row argument equals its
            // position.
            return position;
        }

        /**
         * 获取条目渲染后的view
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A recycled row keeps its holder in the tag, so findViewById runs only once per
            // inflated row.
            if(convertView == null){//没有可重用的view时新建
                holder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.new_list_main_common_info,parent, false);
                holder.content = (TextView) convertView.findViewById(R.id.tv_main_text_name);//缓存findViewById的结果
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.content.setText((String)data.get(position).get("name"));
            return convertView;
        }

        /**
         * Caches the looked-up TextView of one row so recycled rows skip findViewById.
         */
        public final class ViewHolder {
            public TextView title;
            public TextView content;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request or result code, such as a plain back from the picker, leaves this
        // fragment at its current level.
        super.onActivityResult(requestCode, resultCode, data);
        // "home" on the point detail comes back as 200 through the point list
        if (requestCode == 2000 && resultCode == 200) {
            ((MainActivity) getActivity()).mainViewPager.setCurrentItem(0);
        }
    }
}
