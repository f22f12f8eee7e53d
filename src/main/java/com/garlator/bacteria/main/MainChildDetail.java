/*
 * A fragment that shows one child's details from a JSON string given to newInstance. The string is
 * stored both as the "hello" argument and in the shared static json. onCreateView reads the
 * argument and builds ten title/content rows from fixed keys, which DetailInfoListAdapter shows.
 * When the host's static childDetailInfo is non-null, the station row is red and tappable and
 * opens the inoculation point detail with request 2000. A result of 200 from that screen makes the
 * host, cast in onActivityCreated, return 200 and finish.
 */
package com.garlator.bacteria.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garlator.bacteria.R;
import com.garlator.bacteria.bean.ChildInfoBean;
import com.garlator.bacteria.hospital.InoculationPointDetialActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainChildDetail extends Fragment {

    private final static String TAG = "MainChildDetail Fragment";

    private String defaultHello = "default value";
    /**
     * Static, so every instance shares it; onCreateView sets it again from the instance's own
     * "hello" argument, which survives recreation.
     */
    private static String json;
    /**
     * Host activity, set in onActivityCreated and used by onActivityResult to set the host's
     * result and finish it.
     */
    private MainChildDetailAndRecord mActivity;

    public static MainChildDetail newInstance(String hello) {
        MainChildDetail newFragment = new MainChildDetail();

        Bundle bundle = new Bundle();
        bundle.putString("hello", hello);
        newFragment.setArguments(bundle);
        // onCreateView sets this static field again from the "hello" argument, which holds the
        // same string.
        MainChildDetail.json = hello;

        return newFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast throws ClassCastException if the fragment is attached to any other activity
        // type.
        mActivity = (MainChildDetailAndRecord) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        json = getArguments().getString("hello");
        View rootView = inflater.inflate(R.layout.activity_main_child_detail, container, false);

        // Rows are shown in the order they are added, not by the item numbers: name, code,
        // child_imuno, birth date, sex, father, mother, mobile, phone, station.
        List<Map<String, Object>> lstChildDetailInfo = new ArrayList<Map<String, Object>>();
        try {
            // If any key is missing, getString throws and later rows are skipped; the rows added
            // so far are still shown.
            JSONObject jsObj = new JSONObject(json);
            Map<String, Object> item1 = new HashMap<String, Object>();
            item1.put("title", "儿童姓名");
            item1.put("content", jsObj.getString("child_name"));
            lstChildDetailInfo.add(item1);

            Map<String, Object> item2 = new HashMap<String, Object>();
            item2.put("title", "儿童编码");
            item2.put("content", jsObj.getString("child_code"));
            lstChildDetailInfo.add(item2);

            Map<String, Object> item10 = new HashMap<String, Object>();
            item10.put("title", "受种者编码");
            item10.put("content", jsObj.getString("child_imuno"));
            lstChildDetailInfo.add(item10);

            Map<String, Object> item3 = new HashMap<String, Object>();
            item3.put("title", "出生日期");
            item3.put("content", jsObj.getString("child_birth_date"));
            lstChildDetailInfo.add(item3);

            Map<String, Object> item4 = new HashMap<String, Object>();
            item4.put("title", "性别");
            item4.put("content", jsObj.getString("child_sex_name"));
            lstChildDetailInfo.add(item4);

            Map<String, Object> item5 = new HashMap<String, Object>();
            item5.put("title", "父亲姓名");
            item5.put("content", jsObj.getString("child_parent_name"));
            lstChildDetailInfo.add(item5);

            Map<String, Object> item6 = new HashMap<String, Object>();
            item6.put("title", "母亲姓名");
            item6.put("content", jsObj.getString("child_monther_name"));
            lstChildDetailInfo.add(item6);

            Map<String, Object> item7 = new HashMap<String, Object>();
            item7.put("title", "移动电话");
            item7.put("content", jsObj.getString("child_mobile_number"));
            lstChildDetailInfo.add(item7);

            Map<String, Object> item8 = new HashMap<String, Object>();
            item8.put("title", "固定电话");
            item8.put("content", jsObj.getString("child_phone_number"));
            lstChildDetailInfo.add(item8);

            Map<String, Object> item9 = new HashMap<String, Object>();
            item9.put("title", "所属接种点");
            item9.put("content", jsObj.getString("station_name"));
            lstChildDetailInfo.add(item9);
        } catch (JSONException e) {
            // The view is still returned after a parse error, so a bad string gives a short or
            // empty list.
            e.printStackTrace();
        }

        ListView lv_child_detail = (ListView) rootView.findViewById(R.id.main_child_detail_list);
        lv_child_detail.setAdapter(new DetailInfoListAdapter(getActivity(), lstChildDetailInfo));

        return rootView;
    }

    /**
     * Builds ten rows with the title "金宝宝" plus the index and a numeric string as content; for i =
     * 3 the content is "20150415".
     */
    public List<Map<String, Object>> getTestData() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < 10; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("title", "金宝宝" + i);
            map.put("content", "" + (20150412 + i));
            list.add(map);
        }
        return list;
    }

    /**
     * 儿童基本信息
     * 
     * @param json
     * @param childInfoBean
     */
    private void packageChildInfo(String json, ChildInfoBean childInfoBean) {
        // When "result" is not "0", copies the "infoKey" and "infoValue" arrays of "childBean"
        // into the bean as two string lists in the same order, so the same index pairs a key with
        // its value.
        try {
            JSONObject jsObj = new JSONObject(json);

            String result = jsObj.getString("result");

            // 成功
            if (!("0".equals(result))) {
                // The "成功" comment above marks the branch taken when result is not "0".
                JSONObject childBeanJson = jsObj.getJSONObject("childBean");
                JSONArray infoKey = childBeanJson.getJSONArray("infoKey");
                List<String> infoKeyList = new ArrayList<String>();
                for (int i = 0; i < infoKey.length(); i++) {
                    // toString turns each element into text, so numbers in the array become their
                    // string form.
                    infoKeyList.add(infoKey.get(i).toString());
                }
                childInfoBean.setInfoKeyList(infoKeyList);

                JSONArray infoValue = childBeanJson.getJSONArray("infoValue");
                List<String> infoValueList = new ArrayList<String>();
                for (int i = 0; i < infoValue.length(); i++) {
                    infoValueList.add(infoValue.get(i).toString());
                }
                childInfoBean.setInfoValueList(infoValueList);

            } else {

                // In the "0" branch only "msgContent" is read, and a missing key throws into the
                // catch.
                jsObj.getString("msgContent");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns each title/content map into one row, using the holder pattern with Entry to reuse the
     * looked-up text views.
     */
    public class DetailInfoListAdapter extends BaseAdapter {

        private Context context;
        private List<Map<String, Object>> data;
        private LayoutInflater layoutInflater;

        public DetailInfoListAdapter(Context context, List<Map<String, Object>> data) {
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
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Entry entry;
            if (convertView == null) {
                entry = new Entry();
                // Inflating with the parent but without attaching lets the row's layout parameters
                // come from the list.
                convertView = layoutInflater.inflate(R.layout.list_main_child_detail_info, parent, false);
                entry.title = (TextView) convertView.findViewById(R.id.main_text_child_detail_title);
                entry.content = (TextView) convertView.findViewById(R.id.main_text_child_detail_info);

                convertView.setTag(entry);
            } else {
                entry = (Entry) convertView.getTag();
            }

            String strTitle = (String) data.get(position).get("title");

            entry.title.setText(strTitle);
            entry.content.setText((String) data.get(position).get("content"));

            // The station row is found by its title text, so changing that title in onCreateView
            // turns off the link.
            if (null != MainChildDetailAndRecord.childDetailInfo && "所属接种点".equals(strTitle)) {
                entry.content.setTextColor(getResources().getColor(R.color.red));
                entry.content.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // The host's own launch intent is reused, so its existing extras go along
                        // with hospitalCode.
                        Intent intent = getActivity().getIntent();
                        intent.putExtra("hospitalCode", MainChildDetailAndRecord.childDetailInfo.getStation_code());
                        intent.setClass(getActivity(), InoculationPointDetialActivity.class);
                        // Calling the fragment's startActivityForResult sends the result back to
                        // this fragment's onActivityResult with 2000.
                        startActivityForResult(intent, 2000);

                    }
                });
            } else {
                // A recycled row may have been the station row.
                entry.content.setTextColor(entry.title.getTextColors());
                entry.content.setOnClickListener(null);
            }

            return convertView;
        }

        public final class Entry {
            public TextView title;
            public TextView content;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With request 2000 and result 200, the host returns 200 to its caller and finishes.
        switch (requestCode) {
        case 2000:
            if (200 == resultCode) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mActivity.setResult(200, intent);
                mActivity.finish();
            }
            break;
        default:
            break;
        }
    }
}
