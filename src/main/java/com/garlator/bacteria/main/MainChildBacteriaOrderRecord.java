/*
 * Lists the signed-in user's vaccine reservations and opens one in a detail screen when it is
 * tapped. onCreate builds the title bar and the list, then refreshOrderRecordList sends a
 * GetReservationList request on an HttpThread while a cancelable progress dialog is shown. The
 * reply comes back to handlerRefreshOrderRecordList as a "json" string in the message data. The
 * handler stores it in the json field, and getInfoData parses that field into lstYuyueRecordBean,
 * the same list object the OrderRecordListAdapter wraps, so notifying the adapter redraws the
 * rows. Returning from the detail screen with result code 200 sends the request again.
 */
package com.garlator.bacteria.main;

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
import com.garlator.bacteria.bean.ChildPreBean;
import com.garlator.bacteria.bean.ChildPreJsonBean;
import com.garlator.bacteria.bean.ChildTakeBean;
import com.garlator.bacteria.bean.LoginAllBean;
import com.garlator.bacteria.bean.YuyueRecordBean;
import com.garlator.bacteria.utils.webservice.HttpThread;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The status constants below are compared with the integer parsed from each record's
 * reservation_status in getView; any other value leaves the row's status label blank.
 */
public class MainChildBacteriaOrderRecord extends BasicActivity{
	
	/** 过期 */
	public static final int status_expired = 1001;

	/**已接种 */
	public static final int status_finished = 1002;
	
	/** 已取消 */
	public static final int status_canceled = 1003;
	
	/** 未接种 */
	public static final int status_ordered = 1004;
	
	//信息
	private ChildPreJsonBean childPreJsonBean;
	private String fchildno;
	private String fchildname;
	private String fchildbirthday;
	/**
	 * Last raw reply from the server. The handler writes it before calling getInfoData, and
	 * getInfoData reads it back from here rather than taking it as a parameter.
	 */
	private String json;
	//
	ChildTakeBean ct ;
	//
	ProgressDialog progressDialog=null;
	//
	Toast toast;

	private List<Map<String,Object>> lstOrder;
	private ListView orderlist;
	private TextView tv_list_empty;
	/**
	 * Created up front and afterwards only cleared and refilled, so the adapter built in initView
	 * keeps pointing at the list that holds the current rows.
	 */
	private List<YuyueRecordBean> lstYuyueRecordBean = new ArrayList<YuyueRecordBean>();
	/**
	 * Scratch value for getView: the parsed status of the row being bound, read only within that
	 * same call.
	 */
	private int status = 0;
	private List<ChildPreBean> lb;
	private List<Map<String, Object>> lstMap= new ArrayList<Map<String, Object>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_order_list);
		initView();
	}

	private void initView(){
		// 标题头
		TextView tv_title_back = (TextView) findViewById(R.id.title_back_image);
		Drawable backDrawable = getResources().getDrawable(R.drawable.back);
		backDrawable.setBounds(0, 0, backDrawable.getMinimumWidth(), backDrawable.getMinimumHeight());
		tv_title_back.setCompoundDrawables(backDrawable, null, null, null);
		tv_title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MainChildBacteriaOrderRecord.this.finish();
			}
		});
		TextView tv_title_text = (TextView) findViewById(R.id.title_header_text);
		tv_title_text.setText(R.string.record_bacteria_page_title);

		orderlist=(ListView) findViewById(R.id.main_order_list);
        tv_list_empty = (TextView)findViewById(R.id.main_order_list_empty);
         
		// The list starts empty and the empty-state text starts hidden; the first successful reply
		// decides which of the two to show.
		orderlist.setAdapter(new OrderRecordListAdapter(this,lstYuyueRecordBean));
		tv_list_empty.setVisibility(View.GONE);
		
		orderlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 设置每一行的监听
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						
 						Intent intent = new Intent();
						intent.setClass(MainChildBacteriaOrderRecord.this,
								MainChildBacteriaOrdeDetail.class);
						// arg2 is the tapped row's position, which matches the index in
						// lstYuyueRecordBean because the adapter reads that list directly.
						intent.putExtra("detail", (Serializable)lstYuyueRecordBean.get(arg2)); 						
						// Request code 113 ties the detail screen's result back to
						// onActivityResult.
						MainChildBacteriaOrderRecord.this.startActivityForResult(intent,
								113);
					}
				});
		
		/**---------------------------------获取数据之后更新列表，放在此处使用数据 -------------- */
		refreshOrderRecordList();
	}
	/**
	 * Parses the json field: the body is an array whose first object holds code, message and data.
	 * On code "0" each data entry becomes a YuyueRecordBean. The method then shows either the list
	 * or the empty text, depending on whether any row was added, and notifies the adapter. Any
	 * other code shows the server's message as a centered toast. A parse error, such as a missing
	 * key in one entry, is printed and stops the loop: rows added so far stay in the list, but the
	 * adapter is not notified.
	 */
	private void getInfoData() {
		try {
			JSONObject jsObj = new JSONArray(json).getJSONObject(0);
			String flag = jsObj.getString("code");
			String result = jsObj.getString("message");
			if (flag.equals("0")) {
				if (lstYuyueRecordBean == null) {
					lstYuyueRecordBean = new ArrayList<YuyueRecordBean>();
				} else {
					// Clearing in place, rather than assigning a new list, keeps the adapter's
					// reference valid.
					lstYuyueRecordBean.clear();
				}
				// data
				JSONArray jsArray = jsObj.getJSONArray("data");
				for (int i = 0; i < jsArray.length(); i++) {
					JSONObject jsDetail = jsArray.getJSONObject(i);
					YuyueRecordBean yyRecordBean = new YuyueRecordBean();
					yyRecordBean.setId(jsDetail.getString("reservation_code"));
					yyRecordBean.setName(jsDetail.getString("child_name"));
					yyRecordBean.setOrgan_name(jsDetail.getString("station_name"));
					yyRecordBean.setYydate(jsDetail.getString("reservation_date"));
					yyRecordBean.setYystarttime(jsDetail.getString("reservation_begin_time"));
					yyRecordBean.setYyendtime(jsDetail.getString("reservation_end_time"));
					yyRecordBean.setYynum(jsDetail.getString("reservation_display_code"));
					yyRecordBean.setBactinfo(jsDetail.getString("vaccine_name"));
					yyRecordBean.setStatus(jsDetail.getString("reservation_status"));
					yyRecordBean.setStatusDesc(jsDetail.getString("reservation_status_desc"));
					lstYuyueRecordBean.add(yyRecordBean);
				}
				if (lstYuyueRecordBean != null&&lstYuyueRecordBean.size() > 0) {
					orderlist.setVisibility(View.VISIBLE);
					tv_list_empty.setVisibility(View.GONE);
				} else {
					orderlist.setVisibility(View.GONE);
					tv_list_empty.setVisibility(View.VISIBLE);
				}
				((BaseAdapter) orderlist.getAdapter()).notifyDataSetChanged();
			} else {
				Toast toast = Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			
		}
	}
	
	
	/**
	 * Created with the activity on the main thread, so its messages run there and may touch views.
	 * It dismisses the progress dialog first, then checks code itself: on "0" it hands over to
	 * getInfoData; otherwise it shows the server's message. A body that is not a JSON array with
	 * code and message shows a generic retry toast.
	 */
	Handler handlerRefreshOrderRecordList=new Handler(){
        @Override  
        public void handleMessage(Message msg) {
        	//处理UI
        	json=msg.getData().getString("json");
        	//取消显示
        	progressDialog.dismiss();
	        try {
 	            JSONObject jsObj = new JSONArray(json).getJSONObject(0);
	            String flag=jsObj.getString("code");
	            String result=jsObj.getString("message");
 	            if(flag.equals("0")){
				// getInfoData reads the json field assigned above, so that assignment must come
				// first.
				getInfoData();
				((BaseAdapter) orderlist.getAdapter()).notifyDataSetChanged();
				
 	            }else{

 	        		Toast toast =Toast.makeText(MainChildBacteriaOrderRecord.this,result, Toast.LENGTH_LONG);
 	        		toast.setGravity(Gravity.CENTER, 0, 0);
 	        		toast.show();
     	        }
        	} catch (Exception e) {
        		Toast.makeText(MainChildBacteriaOrderRecord.this, "数据异常，请重试！", Toast.LENGTH_LONG).show();
 	        } 
        }  
	};
	 /**
	  * Needs a logged-in child bean: if the login bean or its child bean is missing, it shows a
	  * login-timeout toast and sends nothing. Otherwise it shows the progress dialog before
	  * starting the thread, so the handler always has a dialog to dismiss. It then posts
	  * GetReservationList under "Reservation" with the login name and page index 0.
	  */
	 private void refreshOrderRecordList() {
         LoginAllBean loginAllBean = LoginAllBean.getInstance();
         if (loginAllBean.getLoginJsonBean() == null) {
                 toast = Toast.makeText(this, "登录超时，请重新登录！", Toast.LENGTH_LONG);
                 toast.setGravity(Gravity.CENTER, 0, 0);
                 toast.show();
         } else {
                 if (loginAllBean.getLoginJsonBean().getLoginChildBean() == null) {
                         toast = Toast.makeText(this, "登录超时，请重新登录！", Toast.LENGTH_LONG);
                         toast.setGravity(Gravity.CENTER, 0, 0);
                         toast.show();
                 } else {
                         // LinkedHashMap keeps the parameters in insertion order: user_name,
                         // child_code, page_index.
                         Map<String, String> paramMap = new LinkedHashMap<String, String>();
                         progressDialog = ProgressDialog.show(this, "提示","正在请求……", false);
                         HttpThread thread = new HttpThread(handlerRefreshOrderRecordList);
                         paramMap.put("user_name", loginAllBean.getLoginJsonBean().getLoginChildBean()
                                         .getLogin_name());
                         paramMap.put("child_code", "");
                         paramMap.put("page_index", "0");
                         thread.doStart("GetReservationList", paramMap, "Reservation",
                                         progressDialog);
                         progressDialog.setCancelable(true);
                         // Because the dialog is cancelable, dismissing it with the back key stops
                         // the request thread.
                         progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                                 @Override
                                 public void onCancel(DialogInterface dialog) {
                                         thread.stopThread();
                                 }
                         });
                 }
         }
 }

	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only result code 200 for request 113 reloads the list; any other result keeps the
		// current rows.
		switch (requestCode) {
 		case 113:
			if (200 == resultCode) {//更新预约列表
				refreshOrderRecordList();
			}
			break;
		}
	}

	/**
	 * Adapter over the activity's record list. It holds the list by reference, so changes made by
	 * getInfoData appear after notifyDataSetChanged.
	 */
	public class OrderRecordListAdapter extends BaseAdapter {
		private Context context; // 上下文
		private List<YuyueRecordBean>  data; // 数据
		private LayoutInflater layoutInflater;

		public OrderRecordListAdapter(Context context,
				List<YuyueRecordBean> data) {
			this.context = context;
			this.data = data;
			this.layoutInflater = LayoutInflater.from(context);
		}

		// 获得行数
		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			// 每一行对象
			return data.get(position);
		}

		// 加入每一行的id
		public long getItemId(int position) {
			// The row position serves as the row id.
			return position;
		}

		/**
		 * 获得每一行的视图
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row and caches its TextViews in a Location holder stored as the
			// view's tag, or takes both from a recycled view.
			Location location = null;
			if (convertView == null) {

				location = new Location();
				convertView = layoutInflater.inflate(
						R.layout.list_main_bacteria_order, parent, false);
				location.tv_order_id = (TextView) convertView
						.findViewById(R.id.order_id);
				location.tv_order_no = (TextView) convertView
						.findViewById(R.id.text_bacteria_order_no);
				location.tv_order_status = (TextView) convertView
						.findViewById(R.id.text_bacteria_order_status);

				location.tv_order_child_name = (TextView) convertView
						.findViewById(R.id.text_bacteria_order_child_name);
			

				location.tv_bacteria_name = (TextView) convertView
						.findViewById(R.id.text_bacteria_name);
				location.tv_location_date = (TextView) convertView
						.findViewById(R.id.text_bacteria_location_date);
				location.tv_order_cancel = (TextView) convertView
						.findViewById(R.id.text_bacteria_order_cancel);

				convertView.setTag(location);
			} else {
				location = (Location) convertView.getTag();
				
			}
			// reservation_status must be numeric text; Integer.parseInt throws on anything else.
			status = Integer.parseInt(data.get(position).getStatus());
			location.tv_order_id.setText(data.get(position).getId());
			location.tv_order_no.setText("预约号：" + data.get(position).getYynum());
			// The status text and the cancel text and background are reset before the switch,
			// because a recycled row still shows the values of its previous record.
			location.tv_order_status.setText("");
			location.tv_order_child_name.setText(data.get(position).getName());
			location.tv_bacteria_name.setText(data.get(position).getBactinfo());
			
			StringBuilder sbDate = new StringBuilder();
			sbDate.append(data.get(position).getYydate())
					.append(" ")
					.append(data.get(position).getYystarttime())
					.append("-")
					.append(data.get(position).getYyendtime());
			// Example: station O, date D, start S and end E give "O D S-E".
			location.tv_location_date.setText(data.get(position).getOrgan_name()
					+ " "+ sbDate.toString());
			
			location.tv_order_cancel.setText("");
			location.tv_order_cancel.setBackgroundDrawable(null);
			switch (status) {
			
 			// The expired case shows a fixed string resource; the other three show the server's
 			// reservation_status_desc, each in its own color.
 			case status_expired:// 过期
				location.tv_order_status.setText(getResources().getString(R.string.expired));
				location.tv_order_status.setTextColor(getResources().getColor(
						R.color.gray2));
				break;
			case status_finished:// 已接种
				location.tv_order_status.setText(data.get(position).getStatusDesc());
				location.tv_order_status
						.setTextColor(getResources().getColor(R.color.green));

				break;
			case status_canceled:// 已取消
				location.tv_order_status.setText(data.get(position).getStatusDesc());
				location.tv_order_status
						.setTextColor(getResources().getColor(R.color.red));

				break;
			case status_ordered:// 预约中
				location.tv_order_status.setText(data.get(position).getStatusDesc());
				location.tv_order_status
						.setTextColor(getResources().getColor(R.color.blue));
  				break;
			}
			return convertView;
		}

		/**
		 * View holder for one row, kept in the row view's tag.
		 */
		public final class Location {
			public TextView tv_order_id;
			public TextView tv_order_no;
			public TextView tv_order_status;

			public TextView tv_order_child_name;
			public TextView tv_bacteria_name;
			public TextView tv_location_date;
			public TextView tv_order_cancel;
		}
	}
	
}
