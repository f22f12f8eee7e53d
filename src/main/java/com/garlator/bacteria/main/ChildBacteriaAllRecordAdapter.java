/*
 * Binds a list of vaccination records to rows and groups consecutive records that share a vaccine
 * code. Only the first row of a run shows the vaccine name, and a connecting line joins rows in
 * the same run. Tapping a name requests that vaccine's description through HttpThreadNoDialog
 * while a progress dialog shows. The handler then parses the reply and opens a bottom dialog that
 * renders the HTML in a WebView. Tapping a row's time text passes the row position to the
 * registered OnJieZhongClickListener. The list is held by reference, so changes to it appear after
 * the adapter is notified.
 */
package com.garlator.bacteria.main;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlator.bacteria.R;
import com.garlator.bacteria.bean.ChildJieZhongInfo;
import com.garlator.bacteria.utils.webservice.HttpThreadNoDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChildBacteriaAllRecordAdapter extends BaseAdapter {

    private List<ChildJieZhongInfo> mChildJieZhongInfosList;
    private Context mContext;
    private String vaccineName;
    /**
     * Shared between requestData, which shows the dialog, and the handler, which dismisses it when
     * a reply arrives.
     */
    private ProgressDialog progressDialog;

    /**
     * Holds the holder of the row most recently bound; every getView call reassigns it before use.
     */
    private ViewHolder mViewHolder;
    private OnJieZhongClickListener jieZhongClickListener;

    interface OnJieZhongClickListener {
        void onJieZhongClickListener(int position);

    }


    public void setJieZhongClickListener(OnJieZhongClickListener jieZhongClickListener) {
        this.jieZhongClickListener = jieZhongClickListener;
    }


    public ChildBacteriaAllRecordAdapter(Context context, List<ChildJieZhongInfo> childJieZhongInfosList) {
        super();
        this.mContext = context;
        this.mChildJieZhongInfosList = childJieZhongInfosList;
    }


    @Override
    public int getCount() {
        // A null list counts as zero rows; getItem and getView read the list with no null check
        // and rely on this count.
        return mChildJieZhongInfosList != null ? mChildJieZhongInfosList.size() : 0;
    }


    @Override
    public ChildJieZhongInfo getItem(int position) {
        return mChildJieZhongInfosList.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows reuse the holder stored in their tag, so findViewById runs only when a row
        // is first inflated.
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.activity_main_child_bacteria_history_all_item, null);
            mViewHolder.tv_vaccine_name = (TextView) convertView.findViewById(R.id.tv_vaccine_name);
            mViewHolder.img_dot_type = (ImageView) convertView.findViewById(R.id.img_dot_type);
            mViewHolder.tv_vaccine_count = (TextView) convertView.findViewById(R.id.tv_vaccine_count);
            mViewHolder.tv_vaccine_time_type_name = (TextView) convertView.findViewById(R.id.tv_vaccine_time_type_name);
            mViewHolder.view_line = convertView.findViewById(R.id.view_line);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        mViewHolder.tv_vaccine_name.setText(mChildJieZhongInfosList.get(position).getVaccine_name());

        if (position == 0) {
            mViewHolder.tv_vaccine_name.setVisibility(View.VISIBLE);
        } else {
            //当前疫苗序号和上一个疫苗序号相等时隐藏疫苗名称
            if (mChildJieZhongInfosList.get(position).getVaccine_code() == mChildJieZhongInfosList.get(position - 1).getVaccine_code()) {
                mViewHolder.tv_vaccine_name.setVisibility(View.GONE);
            } else {
                mViewHolder.tv_vaccine_name.setVisibility(View.VISIBLE);
            }
        }

        if (position == mChildJieZhongInfosList.size() - 1) {
            mViewHolder.view_line.setVisibility(View.GONE);

        }else{
            //当前疫苗序号和下一个疫苗序号相等时显示连接线
            if (mChildJieZhongInfosList.get(position).getVaccine_code() == mChildJieZhongInfosList.get(position + 1).getVaccine_code()) {
                mViewHolder.view_line.setVisibility(View.VISIBLE);
            } else {
                mViewHolder.view_line.setVisibility(View.GONE);
            }
        }

        // A count of 2 gives the text 第2剂次.
        mViewHolder.tv_vaccine_count.setText("第" + mChildJieZhongInfosList.get(position).getVaccine_count() + "剂次");

        mViewHolder.tv_vaccine_time_type_name.setText(mChildJieZhongInfosList.get(position).getVaccine_time_type_name());
        // Only time types 1002, 1004 and 1001 set a dot, and 1001 also replaces the label with the
        // vaccine time. Any other type leaves the image unset, so a recycled row keeps its
        // previous dot.
        if ("1002".equals(mChildJieZhongInfosList.get(position).getVaccine_time_type())) {
            mViewHolder.img_dot_type.setImageResource(R.drawable.ic_dot_red);
        } else if ("1004".equals(mChildJieZhongInfosList.get(position).getVaccine_time_type())) {
            mViewHolder.img_dot_type.setImageResource(R.drawable.ic_dot_yellow);
        } else if ("1001".equals(mChildJieZhongInfosList.get(position).getVaccine_time_type())) {
            mViewHolder.img_dot_type.setImageResource(R.drawable.ic_dot_green);
            mViewHolder.tv_vaccine_time_type_name.setText(mChildJieZhongInfosList.get(position).getVaccine_time());
        }

        // parseColor throws if the record's colour string cannot be parsed.
        mViewHolder.tv_vaccine_time_type_name.setTextColor(Color.parseColor(mChildJieZhongInfosList.get(position).getVaccine_time_color()));

        // The click listener reads the child vaccine code back from this tag; String.valueOf turns
        // a null tag into the text null.
        mViewHolder.tv_vaccine_name.setTag(mChildJieZhongInfosList.get(position).getChild_vaccine_code());

        // A new listener is attached on each bind and captures this row's position, so vaccineName
        // matches the tapped row when the handler shows the dialog.
        mViewHolder.tv_vaccine_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vaccineName = mChildJieZhongInfosList.get(position).getVaccine_name();
                requestData(String.valueOf(v.getTag()));
            }
        });

        mViewHolder.tv_vaccine_time_type_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Called without a null check, so setJieZhongClickListener must be called before
                // any time label is tapped.
                jieZhongClickListener.onJieZhongClickListener(position);
            }
        });

        return convertView;
    }

    class ViewHolder {
        private TextView tv_vaccine_name;
        private ImageView img_dot_type;//时间类型端点图片
        private TextView tv_vaccine_count;
        private TextView tv_vaccine_time_type_name;
        private View view_line;
    }


    private void requestData(String vaccineCode) {
        // Indeterminate progress is shown until the handler dismisses it; cancelling it stops the
        // request thread.
        progressDialog = ProgressDialog.show(mContext, "提示", "正在请求请稍等……", true);

        final HttpThreadNoDialog thread = new HttpThreadNoDialog(handler);
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("vaccine_code", vaccineCode);
        paramMap.put("update_time", "1970-01-01");
        // The reply reaches the handler below as a Bundle string under the key json.
        thread.doStart("GeVaccineDescInfo", paramMap, "Vaccine");
        progressDialog.setCancelable(true);
        // 取消ProgressDialog时停止请求线程
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                thread.stopThread();
            }
        });
    }

    /**
     * 处理疫苗描述请求结果，并在对话框中显示
     */
    private Handler handler = new Handler() {
        // The no-argument Handler uses the Looper of the thread that builds the adapter, so the
        // adapter must be created on the UI thread for the dialogs below.
        @Override
        public void handleMessage(Message msg) {
            // The reply must be a JSON array whose first object holds code and message; only code
            // 0 continues, and any other code shows message as a toast.
            String json = msg.getData().getString("json");
            String data = null;
            try {
                JSONArray jsonArray = new JSONArray(json);
                JSONObject jsObj = jsonArray.getJSONObject(0);
                String msgId = jsObj.getString("code"); // 消息编号
                String msgContent = jsObj.getString("message"); // 消息内容
                progressDialog.dismiss();
                if (!"0".equals(msgId)) {
                    Toast.makeText(mContext, msgContent, Toast.LENGTH_LONG).show();
                    return;
                }
                // A missing or non-object data field falls back to the fixed text; a missing
                // vaccine_desc makes optString return an empty string.
                JSONObject jsonObject = jsObj.optJSONObject("data");
                if (jsonObject != null){
                    data = jsonObject.optString("vaccine_desc");
                }else{
                    data = "暂无信息描述";
                }
            } catch (JSONException e) {
                e.printStackTrace();
                progressDialog.dismiss();
                Toast.makeText(mContext, "数据异常，请重试！", Toast.LENGTH_LONG).show();
                return;
            }
            progressDialog.dismiss();
            final Dialog dialog = new Dialog(mContext, R.style.bottom_dialog);
            dialog.setContentView(R.layout.vaccine_detail);
            TextView tvClose = (TextView) dialog.findViewById(R.id.tv_close);
            TextView tvVaccineName = (TextView) dialog.findViewById(R.id.tv_vaccine_name);
            WebView webView = (WebView) dialog.findViewById(R.id.web_view);
            dialog.show();
            webView.getSettings().setJavaScriptEnabled(true);
            tvVaccineName.setText(vaccineName);
            // Loads the HTML string with no base URL, in UTF-8, and with JavaScript enabled.
            webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
            tvClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }
    };


}
