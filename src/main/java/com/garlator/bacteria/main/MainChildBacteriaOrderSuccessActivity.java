/*
 * Shows the confirmation for a reservation from the ChildTakeBean passed in the launching intent.
 * onCreate fills the labels, including a vaccine list and a time range, then setListener wires two
 * actions. Tapping the notice text sends GetVaccineRemind for the booked station on an
 * HttpThreadNoDialog, and handlergetDirect then opens MainChildBacteriaOrderDirectHelp2Activity
 * with the returned json. The close button opens MainChildBacteriaOrderRecord and finishes this
 * screen. The json field holds the last reply a handler received, or null if none has arrived, and
 * is passed on as an extra.
 */
package com.garlator.bacteria.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlator.bacteria.R;
import com.garlator.bacteria.basic.BasicActivity;
import com.garlator.bacteria.bean.ChildTakeBean;
import com.garlator.bacteria.bean.YuyueYimaoBean;
import com.garlator.bacteria.utils.webservice.HttpThreadNoDialog;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 挂号
 * 
 */
public class MainChildBacteriaOrderSuccessActivity extends BasicActivity{
	
	private TextView number1,number2,childname,childno,birth,area,time,yimiao;//number1预约号,number2预约号,childname宝宝姓名,childno宝宝ID
//	,birth出生日期,area地点,time具体时间,yimiao预约疫苗
	Button close_button;//关闭页面按钮
	private Toast toast;
	ChildTakeBean ct ;
	private TextView warmnotice;
	LinearLayout ifTshi;
	String index;
	/** 进度框 */
	ProgressDialog progressDialog=null;
	String json;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main_child_bacteria_order_success);
		
		// 标题头
		TextView tv_title_back = (TextView) findViewById(R.id.title_back_image);
		Drawable backDrawable = getResources().getDrawable(R.drawable.back);
		backDrawable.setBounds(0, 0, backDrawable.getMinimumWidth(), backDrawable.getMinimumHeight());
		tv_title_back.setCompoundDrawables(backDrawable, null, null, null);
		tv_title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MainChildBacteriaOrderSuccessActivity.this.finish();
			}
		});
		TextView tv_title_text = (TextView) findViewById(R.id.title_header_text);
		tv_title_text.setText(R.string.order_success);
		// 标题头主页按钮
		TextView tv_title_more = (TextView) findViewById(R.id.title_more_image);
		Drawable homeDrawable = getResources().getDrawable(R.drawable.home);
		homeDrawable.setBounds(0, 0, homeDrawable.getMinimumWidth(), homeDrawable.getMinimumHeight());
		tv_title_more.setCompoundDrawables(homeDrawable, null, null, null);
		// The home button also just finishes this screen, the same as back.
		tv_title_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {				
				MainChildBacteriaOrderSuccessActivity.this.finish();
			}
		});
		
		
		
		number1=(TextView)findViewById(R.id.number1);
		number2=(TextView)findViewById(R.id.number2);
		childname=(TextView)findViewById(R.id.childname);
		childno=(TextView)findViewById(R.id.childno);
		birth=(TextView)findViewById(R.id.birth);
		area=(TextView)findViewById(R.id.area);
		time=(TextView)findViewById(R.id.time);
		yimiao=(TextView)findViewById(R.id.yimiao);
		close_button=(Button)findViewById(R.id.close_button1);
		warmnotice=(TextView)findViewById(R.id.ifTis);
		// The launching intent must carry extras with a ChildTakeBean under this key; getExtras()
		// is null when there are no extras.
		ct = (ChildTakeBean) getIntent().getExtras().get("ChildTakeBean");
		// 取得疫苗列表
		List<YuyueYimaoBean> listM = ct.getYuyueYimaoBeanList();
		index = ct.getFlag();
		// Each vaccine becomes "name(第n剂次)", with a line separator between entries but not after
		// the last: A with dose 1 and B with dose 2 give "A(第1剂次)", a newline, then "B(第2剂次)". A
		// null or empty list leaves the label blank.
		if (listM != null && listM.size() > 0) {
			StringBuilder sb = new StringBuilder();
			String lineSeparator = System.getProperty("line.separator", "\n");
			for (int i = 0; i < listM.size(); i++) {
				YuyueYimaoBean y = listM.get(i);
				sb.append(y.getFbactname()+"(第"+y.getZc()+"剂次)");
				if(i!=listM.size()-1){
					sb.append(lineSeparator);
				}
			}			
			yimiao.setText(sb.toString());
		} else {
			yimiao.setText("");
		}
		// Both number labels show the same reservation number.
		number1.setText(ct.getNumber());
		number2.setText(ct.getNumber());
		childname.setText(ct.getChildname());
		childno.setText(ct.getChildno());
		birth.setText(ct.getBirth());
		area.setText(ct.getArea());
		// Only the part of yydate before the first space is kept. With yydate "D T", yytime S and
		// end time E, strTime is "D|S~E" and the label shows "D S~E".
		String strTime = ct.getYydate().split(" ")[0] + "|" + ct.getYytime() + "~" + ct.getYyEndTime();		
		time.setText(strTime.replace("|", " "));
		
		setListener();
	}
	public void setListener() {
		
		warmnotice.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
                Map<String, String> paramMap = new LinkedHashMap<String, String>();
			    // The reminder request is keyed by the booked station id only.
			    paramMap.put("station_code", ct.getStationid());
			    HttpThreadNoDialog thread = new HttpThreadNoDialog(
						handlergetDirect);
				thread.doStart("GetVaccineRemind", paramMap, "Vaccine");
				}
		});
		
		close_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {			
				Intent intent = new Intent();
				intent.setClass(MainChildBacteriaOrderSuccessActivity.this, MainChildBacteriaOrderRecord.class);				
				// json is still null here unless a handler has already stored a reply.
				intent.putExtra("json", json);
				startActivity(intent);
				MainChildBacteriaOrderSuccessActivity.this.finish();	
			}
		});
	}
	/**
	 * The message must carry a "json" entry, because Bundle.getString returns null otherwise and
	 * the toString call then throws. The reply is stored in json and passed to the help screen.
	 */
	Handler handlergetDirect = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 处理UI
			 json = msg.getData().getString("json").toString();
			 Intent intent = new Intent(MainChildBacteriaOrderSuccessActivity.this, MainChildBacteriaOrderDirectHelp2Activity.class);
			 intent.putExtra("json", json);
			 startActivity(intent);	
			 }
	};
	Handler handler=new Handler(){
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
	                Intent intent = new Intent();
					intent.setClass(MainChildBacteriaOrderSuccessActivity.this, MainChildBacteriaOrderRecord.class);
					intent.putExtra("json", json);
					startActivity(intent);
					MainChildBacteriaOrderSuccessActivity.this.finish();
 	            }else{

 	        		Toast toast =Toast.makeText(getApplicationContext(),result, Toast.LENGTH_LONG);
 	        		toast.setGravity(Gravity.CENTER, 0, 0);
 	        		toast.show();
     	        }
        	} catch (Exception e) {
 	        } 
        }  
	};
	
}
