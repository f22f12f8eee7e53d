/*
 * Drives the app's home screen: an auto-advancing four-image banner, two title-bar popups (one for
 * check-in, one for binding or registering a child), a reminder marquee, and the list of the
 * user's children. Every server call goes out on an HttpThread or HttpThreadNoDialog and comes
 * back as a Message to one of the Handler fields. Each reply is read as a JSON array whose first
 * object carries a code, and "0" counts as success. Taps and long presses on the child list store
 * the chosen child in the select fields, which deleteChild and the later handlers read back.
 */
package com.garlator.bacteria.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlator.bacteria.MainActivity;
import com.garlator.bacteria.R;
import com.garlator.bacteria.adapter.BackHandledFragment;
import com.garlator.bacteria.adapter.PicsViewPagerAdapter;
import com.garlator.bacteria.bean.ChildCheckInBean;
import com.garlator.bacteria.bean.ChildDetailInfo;
import com.garlator.bacteria.bean.LoginAllBean;
import com.garlator.bacteria.bean.LoginChildBean;
import com.garlator.bacteria.bean.LoginUserBean;
import com.garlator.bacteria.bean.WarmNoticeBean;
import com.garlator.bacteria.bindchildren.BindChildrenActivity;
import com.garlator.bacteria.utils.webservice.ConnectionDetector;
import com.garlator.bacteria.utils.webservice.HttpThread;
import com.garlator.bacteria.utils.webservice.HttpThreadNoDialog;
import com.garlator.bacteria.utils.webservice.Utils;
import com.garlator.bacteria.view.AlwaysMarqueeTextView;
import com.garlator.login.LoginActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment implements OnPageChangeListener, but the banner pager reports its page changes to
 * MyPageChangeListener instead.
 */
public class MainHome extends BackHandledFragment implements OnPageChangeListener {
	private View rootView;
	private MainActivity mActivity;
	
	private ViewPager viewPager;//广告图片
	private List<ImageView> imageViews;//滑动的图片集合
	private List<View> dots;//图片标题正文的那些点
	private int currentIndex;//当前图片的索引号
	private int[] imageResId;//图片ID

	private LinearLayout ll_mainpagenochild;
	private LinearLayout ll_mainpagenotication;
	private LinearLayout ll_child_listLayout;
	
	private ListView lv_child_list;
	
	List<ChildCheckInBean> lstChildCheckInBean;
	/**
	 * Shared list of the user's children. handlerRefreshChild refills it in place, every
	 * ChildrenListAdapter built here wraps this same list, and the list listeners index into it by
	 * row position.
	 */
	List<LoginChildBean> lstDataBeans = new ArrayList<LoginChildBean>(); 

	//dialog
	ProgressDialog progressDialog = null; 	
	
	/**
	 * Raw reply text stored by handlerC, handler and handlerdelete; each one overwrites what the
	 * last stored.
	 */
	private String json;
	/**
	 * Raw screen Y of the last touch-down on the child list, used to place the long-press popup
	 * near the finger.
	 */
	private int mPositionY;
	private ChildDetailInfo childDetailInfo;
	/**
	 * Code, name and birthday of the child last tapped or long-pressed. deleteChild, handlerC,
	 * handler and handlerTempChildInfo read these, so a list listener must set them before those
	 * run. Only a tap sets selectFchildname.
	 */
	private String selectFchildno;
	private String selectFchildname;
	private String selectFchildbirthday;
	private int mPositionX;
	private AlwaysMarqueeTextView tv_mainnotificationtext;

	/**
	 * Tick counter for the banner timer; handlerScrollImage turns it into a page index.
	 */
	private int NUMBER=0;
	/**
	 * Written both by the banner handler, as the current page, and by a long press, as the row
	 * index.
	 */
	private int position;	
	private Timer bannerTimer;//轮播图片的定时器
	
	/**
	 * The currentPage argument is not stored, so every call returns a plain new fragment.
	 */
	public static MainHome newInstance(String currentPage) {
		MainHome newFragment = new MainHome();
		return newFragment;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = (MainActivity)getActivity();
		// initView must run first, because refreshChildInfo and initWarmNoticeView work on views
		// it looks up. rootView was already set by onCreateView, which runs before this callback.
		initView(rootView);
		refreshChildInfo();//刷新孩子列表	
		initWarmNoticeView();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without attaching; the fragment manager adds the returned view to container
		// itself.
		rootView = inflater.inflate(R.layout.activity_main_home, container, false);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// The banner's timer goes with the view; initView starts a new one for the next view.
		bannerTimer.cancel();
		super.onDestroyView();
	}

	
	private void initView(View rootView) {
		TextView tv_title_back = (TextView) rootView.findViewById(R.id.title_back_image);
		tv_title_back.setText(R.string.checkin);
		// Check-in button: slides up a full-screen popup offering QR check-in or cancel.
		tv_title_back.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View popView = inflater.inflate(R.layout.pop_mian_checkin, null);
				// Built non-focusable. Focus and outside touch are switched on just before
				// showAtLocation, so the shown popup takes key events and closes on taps outside
				// it.
				final PopupWindow pop = new PopupWindow(popView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, false);
				
				//扫码报到
				Button btnQRCodeCheckIn = (Button)popView.findViewById(R.id.main_choose_qrcode_checkin);
				// setOnClickListener below makes the button clickable again, so of these three
				// calls only the focus settings stay in effect.
				btnQRCodeCheckIn.setFocusable(false);  
				btnQRCodeCheckIn.setClickable(false);  
				btnQRCodeCheckIn.setFocusableInTouchMode(false);
				btnQRCodeCheckIn.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						// The popup is closed before branching, so it goes away whether or not the
						// user is logged in.
						pop.dismiss();
						LoginAllBean loginAllBean = LoginAllBean.getInstance();
						// When logged in, asks the Reservation service for GetReservationSignList
						// with the login name, and handlerCheckInList handles the reply. Otherwise
						// the user is told to log in and LoginActivity is started.
						if (loginAllBean.isIfLogin()) {
							Map<String, String> paramMap = new LinkedHashMap<String, String>();
							paramMap.put("user_name", loginAllBean.getLoginJsonBean().getLoginChildBean().getLogin_name());
							progressDialog = ProgressDialog.show(getActivity(), "提示", "" + "正在请求请稍等" + "……", true);
							HttpThread thread = new HttpThread(handlerCheckInList);
							thread.doStart("GetReservationSignList", paramMap, "Reservation", progressDialog);
							// Used for every request here that has a progress dialog: the dialog
							// becomes cancelable only after doStart, and cancelling it calls
							// stopThread on that same thread.
							progressDialog.setCancelable(true);
							progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
								public void onCancel(DialogInterface dialog) {
									thread.stopThread();
								}
							});
						} else {
							Toast toast = Toast.makeText(getActivity().getApplicationContext(), "请先登录您的账号！", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							
							Intent intentLogin = new Intent(getActivity(), LoginActivity.class);
							startActivity(intentLogin);
						}
					}
				});
				
				//取消
				Button btnCancel = (Button)popView.findViewById(R.id.main_choose_cancel);
				btnCancel.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						pop.dismiss();
					}
				});
				
				pop.setOutsideTouchable(true);				
				pop.setFocusable(true);				
				pop.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);				
			}
		});
		
		TextView tv_title = (TextView) rootView.findViewById(R.id.title_header_text);
		tv_title.setText(R.string.preventive_inoculation);

		TextView tv_title_more = (TextView) rootView.findViewById(R.id.title_more_image);
		Drawable moreDrawable = getResources().getDrawable(R.drawable.more);  
		moreDrawable.setBounds(0, 0, moreDrawable.getMinimumWidth(), moreDrawable.getMinimumHeight()); 
		tv_title_more.setCompoundDrawables(null, null, moreDrawable, null);
		// More button: popup offering to bind an existing child, register a new one, or cancel.
		tv_title_more.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View popView = inflater.inflate(R.layout.pop_mian_binding, null);
				final PopupWindow pop = new PopupWindow(popView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, false);
				
				//绑定孩子信息
				Button btnBinding = (Button)popView.findViewById(R.id.main_choose_binding);
				btnBinding.setFocusable(false);  
				btnBinding.setClickable(false);  
				btnBinding.setFocusableInTouchMode(false);
				btnBinding.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						pop.dismiss();
						Intent intent = new Intent();
						intent.setClass(getActivity(), BindChildrenActivity.class);
						// Request code 105 comes back through onActivityResult, which reloads the
						// child list when the result code is 200.
						startActivityForResult(intent,105); //MainHome更新孩子列表
					}
				});
				
				//注册新孩子信息
				Button btnRegister = (Button)popView.findViewById(R.id.main_choose_register);
				btnRegister.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(getActivity(), MainChildRegister.class);
						// 104 is handled the same way as 105 in onActivityResult.
						startActivityForResult(intent,104); //MainHome更新孩子列表
						pop.dismiss();
					}
				});
				
				//取消
				Button btnCancel = (Button)popView.findViewById(R.id.main_choose_cancel);
				btnCancel.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						pop.dismiss();
					}
				});
				
				pop.setOutsideTouchable(true);				
				pop.setFocusable(true);
				pop.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);				
			}
		});
		
		
		// The first banner image is decoded only to read its size. The banner box height is then
		// scaled so an image of that shape fills the screen width.
		Bitmap myBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.banner_01);   
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int tempWidth=myBitmap.getWidth();
		int tempHeight=myBitmap.getHeight();
		RelativeLayout relativeLayout=(RelativeLayout)rootView.findViewById(R.id.relativeviewpager);
		// The double cast avoids integer division. For example, a 750x300 image on a
		// 1080-pixel-wide screen gives 300 * 1.44 = 432 pixels.
		int height = (int)(tempHeight * ((double)dm.widthPixels/tempWidth));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
		relativeLayout.setLayoutParams(params);
     
		// The four images must match the four dots below, because MyPageChangeListener uses the
		// page index to index dots.
		imageResId = new int[] { R.drawable.banner_01, R.drawable.banner_02, R.drawable.banner_03, R.drawable.banner_04 };
		imageViews = new ArrayList<ImageView>();
		//将图片装载到数组中
		for (int i = 0; i < imageResId.length; i++) {
			//ImageView的构造函数 - 带有上下文的参数 
			ImageView imageView = new ImageView(getActivity().getApplicationContext());
			imageView.setImageResource(imageResId[i]);
			imageView.setScaleType(ScaleType.FIT_START);
			imageViews.add(imageView);
		}

		dots = new ArrayList<View>();
		dots.add(rootView.findViewById(R.id.v_dot0));
		dots.add(rootView.findViewById(R.id.v_dot1));
		dots.add(rootView.findViewById(R.id.v_dot2));
		dots.add(rootView.findViewById(R.id.v_dot3));

		viewPager = (ViewPager)rootView.findViewById(R.id.mainviewpager);
		viewPager.setAdapter(new PicsViewPagerAdapter(imageViews));
		// Dot highlighting comes from MyPageChangeListener, not from the fragment's own onPage
		// methods.
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
		
		// Created on the main thread inside initView, so messages posted from the timer thread are
		// handled on the main thread, where the pager may be changed.
		final Handler handlerScrollImage = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1001:
					// NUMBER resets only after it passes 4. Ticks therefore give pages 0, 1, 2, 3,
					// then 4 % 4 = 0, then 0 again after the reset, and the cycle repeats. Passing
					// false to setCurrentItem jumps without animation.
					if (NUMBER > 4) {
						NUMBER = 0;
					}
					position = NUMBER++ % imageViews.size();
					viewPager.setCurrentItem(position, false);
					break;
				}
			}
		};
		
		
		// Fires after 5 seconds and then every 5 seconds on a timer thread. It only posts message
		// 1001 and never touches views from that thread.
		bannerTimer = new Timer();
		bannerTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 1001;
				handlerScrollImage.sendMessage(msg);
			}
		}, 5000, 5000);
		
		// handlerRefreshChild switches between the no-child panel and the child list panel.
		ll_mainpagenochild = (LinearLayout)rootView.findViewById(R.id.mainpagenochild);
		ll_child_listLayout = (LinearLayout)rootView.findViewById(R.id.main_child_ist);
		
		lv_child_list = (ListView) rootView.findViewById(R.id.main_child_list);
		
		ll_mainpagenotication = (LinearLayout)rootView.findViewById(R.id.mainpagenotication);
		tv_mainnotificationtext = (AlwaysMarqueeTextView)rootView.findViewById(R.id.mainnotificationtext);
		// The reminder bar starts hidden and only handlerWNListdata shows it, when at least one
		// reminder arrives.
		ll_mainpagenotication.setVisibility(View.GONE);
	}
	
	/**
	 * Hides the bar before requesting, so text from an earlier load is not left showing if this
	 * request fails or is skipped.
	 */
	public void initWarmNoticeView() {
		ll_mainpagenotication.setVisibility(View.GONE);
		getWarmNoticeList();
	}
	
	/**
	 * Reused across refreshes: handlerWNListdata clears it rather than replacing it.
	 */
	private List<WarmNoticeBean> lstWarmNoticeBeans;
	/**
	 * 预约提醒数据获取
	 */
	Handler handlerWNListdata = new Handler() {
		@Override
		public void handleMessage(Message response) {
			// The raw text is kept so the notice list screen receives the same JSON.
			jsonWarmNoticeList = response.getData().getString("json");
			try {
				JSONObject jsObject=null;
				// Only the first object of the reply array is read.
				jsObject=new JSONArray(jsonWarmNoticeList).getJSONObject(0);
				String strMsgId=jsObject.getString("code");
				
				if("0".equals(strMsgId)) {
					if (lstWarmNoticeBeans == null) {
						lstWarmNoticeBeans = new ArrayList<WarmNoticeBean>();
					} else {
						lstWarmNoticeBeans.clear();
					}
	
					//解析json
					WarmNoticeBean wnb = null;
					JSONArray jsArray = jsObject.getJSONArray("data");
					// An empty data array leaves the list empty, which hides the bar in the size
					// checks below.
					if (jsArray != null && jsArray.length() > 0) {  					
						for (int i = 0; i < jsArray.length(); i++) {  
							wnb = new WarmNoticeBean();							
							JSONObject jsWNB = jsArray.getJSONObject(i);
							wnb.setYyid(jsWNB.getString("reservation_code"));
							wnb.setYyNum(jsWNB.getString("reservation_display_code"));
							wnb.setChildNo(jsWNB.getString("child_code"));
							wnb.setContent(jsWNB.getString("vaccine_message"));
							wnb.setType(jsWNB.getString("vaccine_message_type"));
							wnb.setDate(jsWNB.getString("vaccine_message_time"));
							lstWarmNoticeBeans.add(wnb);
						}
					}
					//设置通知显示文字
					if(lstWarmNoticeBeans.size() == 1) {//显示消息的文字
						ll_mainpagenotication.setVisibility(View.VISIBLE);
						// Trailing spaces add blank space after the text as the marquee scrolls.
						tv_mainnotificationtext.setText(lstWarmNoticeBeans.get(0).getContent() + "                                                     ");
						final OnClickListener clk = new OnClickListener() { 
							@Override 
							public void onClick(View v) { 
								Intent intent = new Intent(getActivity(), MainWarmNoticeList.class);
								intent.putExtra("json", jsonWarmNoticeList);
								// onActivityResult has no case for 114 or 115, so returning from
								// the notice list falls to default and reloads nothing.
								startActivityForResult(intent, 114);
							} 
						};
						tv_mainnotificationtext.setOnClickListener(clk);
					} else if(lstWarmNoticeBeans.size() > 1) {//显示消息的条数
						ll_mainpagenotication.setVisibility(View.VISIBLE);
						// With three reminders, for example, the number 3 is placed in the text.
						tv_mainnotificationtext.setText("您有" + lstWarmNoticeBeans.size() + "条预约提醒，点击查看。                                                     ");						
						final OnClickListener clk = new OnClickListener() { 
							@Override 
							public void onClick(View v) { 								
								Intent intent = new Intent(getActivity(), MainWarmNoticeList.class);
								intent.putExtra("json", jsonWarmNoticeList);
								startActivityForResult(intent, 115);
							} 
						};
						tv_mainnotificationtext.setOnClickListener(clk);
					} else {//不显示消息的文字
						ll_mainpagenotication.setVisibility(View.GONE);
					}
				} else {
					Toast.makeText(getActivity().getApplicationContext(), "获取消息列表失败", Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				Toast.makeText(getActivity().getApplicationContext(), "获取消息列表失败", Toast.LENGTH_LONG).show();
			}
		}
	}; 
	
	private String jsonWarmNoticeList;
	/**
	 * Returns without a request when the login chain down to the child bean is missing, which
	 * leaves the bar hidden. Otherwise the reply goes to handlerWNListdata with no progress
	 * dialog.
	 */
	private void getWarmNoticeList() {
		Map<String, String> paramMap = new LinkedHashMap<String, String>();
		LoginAllBean loginAllBean = LoginAllBean.getInstance();
		if (loginAllBean != null && loginAllBean.getLoginJsonBean() != null && loginAllBean.getLoginJsonBean().getLoginChildBean() != null) {
			paramMap.put("user_name", loginAllBean.getLoginJsonBean().getLoginChildBean().getLogin_name());
		} else {
			return;
		}

		HttpThreadNoDialog thread = new HttpThreadNoDialog(handlerWNListdata);
		thread.doStart("GetVaccineMessageList", paramMap, "Vaccine");
	}	
	
	@Override 
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 101: //扫码结果
			if (200 == resultCode) {
				// Request 101 shows the returned scanResult text in a toast.
				String result = data.getExtras().getString("scanResult");
				Toast.makeText(getActivity().getApplicationContext(), result, Toast.LENGTH_LONG).show();
			}
			break;
		case 104: //MainHome更新孩子列表
			if (200 == resultCode) {
				refreshChildInfo();
			}
			break;
		case 105: //MainHome更新孩子列表
			if (200 == resultCode) {
				refreshChildInfo();
			}
			break;
		default:
			break;
		}
	}	

	/**
	 * Loads the login user and that user's children through Utils and copies them into
	 * lstDataBeans. It returns that shared list, not a copy, so callers see later refreshes.
	 */
	public List<LoginChildBean> getChildBeanList() {
		LoginUserBean loginUserBean = new LoginUserBean();
		Utils.getLoginUser(loginUserBean, getActivity());
		List<LoginChildBean> loginChildBeanList = new ArrayList<LoginChildBean>();
		Utils.getLoginUserChild(loginUserBean.getLogin_name(), loginChildBeanList, getActivity());

		// Cleared and refilled in place so that adapters already holding this list keep showing
		// it.
		lstDataBeans.clear();
		//在listview中显示数据
		for (LoginChildBean loginC : loginChildBeanList) {
			lstDataBeans.add(loginC);
		}
		return lstDataBeans;
	}

	//listview及其适配器
	public class ChildrenListAdapter extends BaseAdapter { 
		private LayoutInflater layoutInflater;
		private Context context;
		private List<LoginChildBean> data;
		
		/**
		 * Keeps the given list itself, so later changes to lstDataBeans show once
		 * notifyDataSetChanged is called.
		 */
		public ChildrenListAdapter(Context context,List<LoginChildBean> lstDateBeans) { 
			this.context = context; 
			data = lstDateBeans; 
			layoutInflater = LayoutInflater.from(context); 
		} 
	
		public int getCount() { 
			return data.size(); 
		} 
	
		public Object getItem(int position) { 
			return data.get(position); 
		} 
	
		/**
		 * The row position doubles as the id.
		 */
		public long getItemId(int position) { 
			return position; 
		} 
	
		public View getView(int position, View convertView, ViewGroup parent) { 
			ChildList childList = null; 
			// Recycled rows are reused: the view lookups run once per inflated row and are cached
			// in a ChildList holder stored as the row's tag.
			if (convertView == null) { 
				childList = new ChildList(); 
				convertView = layoutInflater.inflate(R.layout.list_main_select_child, parent,false); 
				childList.child_name = (TextView) convertView.findViewById(R.id.list_text_child_name); 
				
				childList.child_brith = (TextView) convertView.findViewById(R.id.list_text_child_brith);
				
				childList.child_code = (TextView) convertView.findViewById(R.id.list_text_child_code); 
				
				childList.child_notice = (TextView)convertView.findViewById(R.id.list_text_child_notice);
				childList.child_more = (ImageView)convertView.findViewById(R.id.list_text_child_more);
				childList.child_image = (ImageView)convertView.findViewById(R.id.list_text_child_image);

				convertView.setTag(childList); 
			} else { 
				childList = (ChildList) convertView.getTag(); 
			} 

			childList.child_name.setText(data.get(position).getChild_name()); 
			// The birthday and code lines are prefixed with their string-resource labels and a
			// full-width colon.
			childList.child_brith.setText(getResources().getText(R.string.title_date_for_child_list) + "：" + data.get(position).getBirth());
			childList.child_code.setText(getResources().getText(R.string.title_code_for_child_list) + "：" + data.get(position).getFchildno());
			// The notice marker is hidden on every row; child_more and child_image are looked up
			// but not changed here.
			childList.child_notice.setVisibility(View.INVISIBLE);

			return convertView; 
		} 
		
		/**
		 * Holds one row's views and is stored in that row's tag.
		 */
		public final class ChildList { 
			public TextView child_name; 			
			public TextView child_code;
			public TextView child_brith;
     
			public TextView child_notice;
			public ImageView child_more;
			public ImageView child_image;
		} 
	}	

	/**
	 * Needs selectFchildno set by a long press. After checking connectivity and login, it asks
	 * CheckChildHasVaccine whether the child has bookings. handlerC builds the confirmation popup
	 * from the reply, and the unbind or delete request is sent only after the user confirms there.
	 */
	private void deleteChild() {
		//检查网络状态
		ConnectionDetector cd = new ConnectionDetector(getActivity());
		Boolean isInternetPresent = cd.isConnectingToInternet(); 
		if (!isInternetPresent) {
			new AlertDialog.Builder(getActivity()).setTitle("消息提示").setMessage("当前网络不可用，请检查").setPositiveButton("确定", null).show();
		} else {				
			//检查是否登录
			LoginAllBean la = LoginAllBean.getInstance();
			if (la.getLoginJsonBean() == null) {
				Toast toast = Toast.makeText(getActivity().getApplicationContext(), "登录超时，请重新登录！", Toast.LENGTH_LONG);
				toast.show();
			} else {
				Map<String, String> paramMap = new LinkedHashMap<String, String>();
				paramMap.put("user_name", la.getLoginJsonBean().getLoginChildBean().getLogin_name());
				paramMap.put("child_code", selectFchildno);
				progressDialog = ProgressDialog.show(getActivity(), "提示", "" + "正在请求请稍等" + "……", true);
				HttpThread thread = new HttpThread(handlerC);
				thread.doStart("CheckChildHasVaccine", paramMap, "Vaccine", progressDialog);
				progressDialog.setCancelable(true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						thread.stopThread();
					}
				});
			}
		}				
	}

	/**
	 * 检查儿童编码是否合法
	 */
	private boolean validateInfo(String no_name) {
		// Rules are tried in order and only the first failure is shown: empty, then not numeric
		// per Utils.isNumber, then a length other than 18. A 17-digit code, for example, passes
		// the first two and fails the third.
		boolean flag = false;
		if ("".equals(no_name)) {
			new AlertDialog.Builder(getActivity()).setTitle("消息提示").setMessage("儿童编码不能输入为空！").setPositiveButton("确定", null).show();
		} else if (!Utils.isNumber(no_name)) {
			new AlertDialog.Builder(getActivity()).setTitle("消息提示").setMessage("儿童编码必须为数字！").setPositiveButton("确定", null).show();
		} else if (18 != no_name.length()) {
			new AlertDialog.Builder(getActivity()).setTitle("消息提示").setMessage("儿童编码必须为18位！").setPositiveButton("确定", null).show();
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * These fragment-level page callbacks are empty; the banner pager was given
	 * MyPageChangeListener instead.
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int arg0) {
		
	}

	/**
	 * 实现ViewPager的事件监听接口
	 *
	 */
	private class MyPageChangeListener implements OnPageChangeListener {
		/**
		 * Starts at 0 because the pager opens on page 0, whose dot is the one to clear on the
		 * first change.
		 */
		private int oldPosition = 0;
		@Override
		public void onPageSelected(int position) {
			currentIndex = position;
			// The previous dot is cleared before the new one is lit. If the same page is selected
			// again, both calls hit one dot and it ends focused.
			dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			dots.get(position).setBackgroundResource(R.drawable.dot_focused);
			oldPosition = position;
		}
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
	}


	
	/**
	 * Handles the CheckChildHasVaccine reply: picks the prompt text, then shows a centred
	 * confirmation popup whose confirm button sends the unbind or delete request.
	 */
	Handler handlerC = new Handler() {
		@Override
		public void handleMessage(Message response) {	
			json = response.getData().getString("json").toString();
			System.out.println(json);
			JSONObject jsObj;
			try {
				JSONArray jsArray = new JSONArray(json);
				jsObj = jsArray.getJSONObject(0); 
				String result = jsObj.getString("code");
				String msg = "请确认将此儿童解除绑定？";
				// Codes starting with 00 are deleted rather than unbound, so they get delete
				// wording here and DeleteUserSelfChild below.
				if(selectFchildno.startsWith("00")) {
					msg="请确认将此儿童删除？";
				}
				// The booking wording is used only when code is 0 and is_has_vaccine is 1. Any
				// other reply still shows the plain prompt.
				if("0".equals(result)){
					String isHasVaccine = jsObj.getJSONObject("data").getString("is_has_vaccine");
					if(isHasVaccine.equals("1")){
						msg="该儿童有预约单，是否解绑此儿童？";
						if(selectFchildno.startsWith("00")) {
							msg="该儿童有预约单，是否删除此儿童？";
						}
					}				
				}

				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View viewDelete = inflater.inflate(R.layout.pop_mian_delete_confirm, null);
				final PopupWindow popDeleteConfirm = new PopupWindow(viewDelete, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, false);
				TextView tvDeleteInfo = (TextView)viewDelete.findViewById(R.id.tv_delete_info);
				TextView btnCancel = (TextView)viewDelete.findViewById(R.id.tv_delete_cancel);
				TextView btnDelete = (TextView)viewDelete.findViewById(R.id.tv_delete_sure);

				tvDeleteInfo.setFocusable(false);
				tvDeleteInfo.setClickable(false);
				tvDeleteInfo.setFocusableInTouchMode(false);
				tvDeleteInfo.setText(msg);

				btnCancel.setFocusable(false);  
				btnCancel.setClickable(false);  
				btnCancel.setFocusableInTouchMode(false);
				btnCancel.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						// Restores full window brightness; the dismiss listener below does the
						// same, so both ways of closing end at 1.
						backgroundAlpha(1f);
						popDeleteConfirm.dismiss();
					}
				});

				btnDelete.setFocusable(false);  
				btnDelete.setClickable(false);  
				btnDelete.setFocusableInTouchMode(false);
				btnDelete.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						backgroundAlpha(1f);
						popDeleteConfirm.dismiss();

						// Shown before the login check; on the logged-out path it is dismissed
						// again at once.
						progressDialog = ProgressDialog.show(getActivity(), "提示", "" + "正在提交请求……", false);
						HttpThread thread = new HttpThread(handlerdelete);
						Map<String, String> paramMap = new LinkedHashMap<String, String>();
						LoginAllBean la = LoginAllBean.getInstance();
						if (la.getLoginJsonBean() == null) {
							progressDialog.dismiss();
							Toast toast = Toast.makeText(getActivity().getApplicationContext(), "登录超时，请重新登录！", Toast.LENGTH_LONG);
							toast.show();
						} else {
							// The reply goes to handlerdelete, which reloads the list on success.
							String methodName = "UnbindUserChild";
							if(selectFchildno.startsWith("00")) {
								methodName = "DeleteUserSelfChild";
							}
							paramMap.put("user_name", la.getLoginJsonBean().getLoginChildBean().getLogin_name());
							paramMap.put("child_code", selectFchildno);
							thread.doStart(methodName, paramMap, "Child", progressDialog);
							progressDialog.setCancelable(true);
							progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
								public void onCancel(DialogInterface dialog) {
									thread.stopThread();
								}
							});
						}				
					}
				});

				popDeleteConfirm.setOutsideTouchable(true);				
				// A background drawable is set because older Android versions need one for outside
				// touches to dismiss a PopupWindow.
				popDeleteConfirm.setBackgroundDrawable(new BitmapDrawable());
				popDeleteConfirm.setFocusable(true);
				// Dims the activity window to 60% while the popup is up; onDismiss sets it back.
				backgroundAlpha(0.6f);
				popDeleteConfirm.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss() {
						backgroundAlpha(1f);
					}					
				});
				popDeleteConfirm.showAtLocation(rootView, Gravity.CENTER, 0, 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Handles the GetUserSelfChildDetails reply for codes not starting with 00. On code 0 it opens
	 * MainChildDetailAndRecord with the raw data JSON, the parsed ChildDetailInfo, and the
	 * selected child's code, name and birthday. Otherwise it shows the server message.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message response) {
			json = response.getData().getString("json").toString();

			JSONObject jsObj;
			try {
				jsObj = new JSONArray(json).getJSONObject(0);
				String result = jsObj.getString("code");
				if (!"0".equals(result)) {
					String msg = jsObj.getString("message");
					new AlertDialog.Builder(getActivity()).setTitle("消息提示").setMessage(msg).setPositiveButton("确定", null).show();
				} else {
					Intent intent = new Intent();
					intent.setClass(getActivity(), MainChildDetailAndRecord.class);
					// The data field is passed both raw and parsed, and the parsed result is also
					// kept in childDetailInfo.
					childDetailInfo = Utils.initChildDetailInfo(jsObj.getString("data"));	
					Bundle bundle = new Bundle();
					bundle.putString("json", jsObj.getString("data"));
					intent.putExtras(bundle);

					intent.putExtra("selectFchildno",selectFchildno);
					intent.putExtra("selectFchildname", selectFchildname);
					intent.putExtra("selectFchildbirthday", selectFchildbirthday);

					intent.putExtra("childdetailinfobean", childDetailInfo);
					startActivity(intent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Handles the unbind or delete reply; a non-zero code shows the server message in a dialog.
	 */
	Handler handlerdelete = new Handler() {
		public void handleMessage(Message response) {			
			json = response.getData().getString("json").toString();
			try {
				JSONObject jsObj = new JSONArray(json).getJSONObject(0);
				String flag = jsObj.getString("code");
				String message = jsObj.getString("message");
				
				if (!"0".equals(flag)) {
					String msg = jsObj.getString("message");
					new AlertDialog.Builder(getActivity()).setTitle("消息提示").setMessage(msg).setPositiveButton("确定", null).show();
				} else {
					progressDialog.dismiss();

					Toast toast = Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

					// On success the list is reloaded from the server, so the removed child
					// disappears, but only while the login is still present.
					LoginAllBean loginAllBean = LoginAllBean.getInstance();
					if(loginAllBean.getLoginJsonBean() == null){
						Toast.makeText(getActivity().getApplicationContext(), "登录超时，请重新登录！", Toast.LENGTH_LONG).show();
					} else{
						refreshChildInfo();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Handles GetReservationSignList. On code 0 it passes the whole first reply object, as text,
	 * to MainChildCheckInListActivity; otherwise it toasts the server message.
	 */
	Handler handlerCheckInList = new Handler() {
		@Override
		public void handleMessage(Message response) {			
			String json = response.getData().getString("json");
			JSONObject jsObj;
			try {
				jsObj = new JSONArray(json).getJSONObject(0);
				String flag = jsObj.getString("code");
				String result = jsObj.getString("message");

				if (flag.equals("0")) {
					Intent intent = new Intent(getActivity(), MainChildCheckInListActivity.class);
					intent.putExtra("json", jsObj.toString());
					startActivity(intent);
				} else {
					Toast toast = Toast.makeText(getActivity().getApplicationContext(), result, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Handles the details reply for codes starting with 00 by opening MainChildRegister in modify
	 * mode. Request code 104 means a 200 result reloads the list in onActivityResult.
	 */
	Handler handlerTempChildInfo = new Handler() {
		@Override
		public void handleMessage(Message response) {			
			String json = response.getData().getString("json");
	
			JSONArray jsArray;
			try {
				jsArray = new JSONArray(json);
				// An empty reply array means no child was found.
				if (jsArray != null && jsArray.length() > 0) {
					JSONObject jsObj = jsArray.getJSONObject(0);
					String flag = jsObj.getString("code");
					String result = jsObj.getString("message");
						
					if (flag.equals("0")) {//成功
						childDetailInfo = Utils.initChildDetailInfo(jsObj.getString("data"));
	
						Intent intent = new Intent(getActivity(), MainChildRegister.class);
						// Unlike handler, this passes the whole reply array as json, not only the
						// data field.
						intent.putExtra("json", json);
						intent.putExtra("type", "modify");
						intent.putExtra("fchildno", selectFchildno);
						intent.putExtra("childDetail", childDetailInfo);
						startActivityForResult(intent, 104); //MainHome更新孩子列表
					} else {//失败
						Toast toast = Toast.makeText(getActivity().getApplicationContext(), result, Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				} else {
					Toast toast = Toast.makeText(getActivity().getApplicationContext(), "未查询到儿童", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Handles the child list reply. On code 0 it refills lstDataBeans, sets a fresh adapter,
	 * switches between the list and the no-child panel, and wires the touch, long-press and tap
	 * handlers. A non-zero code leaves the screen as it was.
	 */
	Handler handlerRefreshChild = new Handler() {
		@Override
		public void handleMessage(Message response) {
			String json = response.getData().getString("json");
			SQLiteDatabase sqliteDatabase=null;  
	        boolean dbFlag=false;
	        try {
	        	JSONObject jsObj = new JSONArray(json).getJSONObject(0);
	    		String flag = jsObj.getString("code");

	        	if (flag.equals("0")) {
	    			JSONArray childList = jsObj.getJSONArray("data");
	        		// Cleared before the length check, so an empty data array empties the list and
	        		// leads to the no-child panel.
	        		lstDataBeans.clear();//清空现在的childlist
	        		if (childList != null && childList.length() > 0) {
	        			//清空现在的childlist
	        			lstDataBeans.clear();
	        			for (int childIndex = 0; childIndex < childList.length(); childIndex++) {
	        				LoginChildBean loginChild = new LoginChildBean();
	        				JSONObject child = childList.getJSONObject(childIndex);
	        				loginChild.setId(child.getString("child_short_code"));
	        				loginChild.setFchildno(child.getString("child_code"));
	        				loginChild.setChild_name(child.getString("child_name"));
	        				loginChild.setChild_type(child.getString("child_type"));
	        				loginChild.setBirth(child.getString("child_birth_date"));
	        				lstDataBeans.add(loginChild);
	        			}
	        		}
	        		FrameLayout.LayoutParams params0 = new FrameLayout.LayoutParams(0,0);
	        		FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);

	        		// Each refresh sets a new adapter over the same shared list.
	        		lv_child_list.setAdapter(new ChildrenListAdapter(getActivity(), lstDataBeans));
	        		
	        		if (lstDataBeans.size() > 0) {
	        			//用户已有孩子
	        			ll_mainpagenochild.setVisibility(View.INVISIBLE);//使不可见				
	        			ll_mainpagenochild.setLayoutParams(params0);
	        			ll_child_listLayout.setVisibility(View.VISIBLE);//使可见
	        			ll_mainpagenochild.setLayoutParams(params1);

	        			// Records where the finger went down. Returning false lets the list go on
	        			// to deliver taps and long presses.
	        			OnTouchListener otl = new OnTouchListener() { 

	        				@Override 
	        				public boolean onTouch(View v, MotionEvent event) { 
	        					int eventaction = event.getAction(); 
	        					switch (eventaction) { 
	        					case MotionEvent.ACTION_DOWN: 
	        						mPositionX = (int)event.getRawX(); 
	        						mPositionY = (int)event.getRawY(); 
	        						break;
	        					}
	        					return false; 
	        				}
	        			}; 
	        			lv_child_list.setOnTouchListener(otl);

	        			// A long press stores the row's code and birthday and shows a delete popup
	        			// at the touch height. Returning true consumes the press so no tap follows
	        			// it.
	        			OnItemLongClickListener olil = new OnItemLongClickListener() { 
	        				@Override
	        				public boolean onItemLongClick(AdapterView<?> parent, View view, int index, long id) {
	        					position = index;
	        					selectFchildno=lstDataBeans.get(index).getFchildno().trim();//编码
	        					selectFchildbirthday=lstDataBeans.get(index).getBirth().trim().replace("-", "");//生日
	        					String strChildTypeString = lstDataBeans.get(index).getChild_type();

	        					LayoutInflater inflater = LayoutInflater.from(getActivity());
	        					View viewDelete = inflater.inflate(R.layout.pop_mian_delete, null);
	        					final PopupWindow popDelete = new PopupWindow(viewDelete, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, false);

	        					Button btnDeleteChild = (Button)viewDelete.findViewById(R.id.btn_delete_child);
	        					// When child_type is 1002, the button is relabelled for deletion
	        					// instead of keeping the layout's text.
	        					if(strChildTypeString.equals("1002")) {
	        						btnDeleteChild.setText("删除儿童");
	        					}

	        					btnDeleteChild.setFocusable(false);  
	        					btnDeleteChild.setClickable(false);  
	        					btnDeleteChild.setFocusableInTouchMode(false);
	        					btnDeleteChild.setOnClickListener(new OnClickListener() {					
	        						@Override
	        						public void onClick(View v) {
		        						backgroundAlpha(1f);
	        							popDelete.dismiss();
	        							// deleteChild only asks whether the child has bookings;
	        							// removal waits for the second confirmation built in
	        							// handlerC.
	        							deleteChild();
	        						}
	        					});

	        					popDelete.setOutsideTouchable(true);				
	        					popDelete.setBackgroundDrawable(new BitmapDrawable());
	        					popDelete.setFocusable(true);
	        					backgroundAlpha(0.6f);
	        					popDelete.setOnDismissListener(new OnDismissListener() {
	        						@Override
	        						public void onDismiss() {
	        							backgroundAlpha(1f);
	        						}					
	        					});
	        					// Placed at the top, centred horizontally, with a Y offset equal
	        					// to the raw touch Y recorded above.
	        					popDelete.showAtLocation(rootView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, mPositionY);

	        					return true; 
	        				}
	        			}; 
	        			lv_child_list.setOnItemLongClickListener(olil);

	        			// A tap checks connectivity, stores the row's code, name and birthday,
	        			// validates the code, then routes by prefix. Both routes call
	        			// GetUserSelfChildDetails but use different handlers: codes starting with
	        			// 00 go through getTempChildInfo to handlerTempChildInfo, the rest go to
	        			// handler.
	        			OnItemClickListener oicl = new OnItemClickListener() { 

	        				@Override 
	        				public void onItemClick(AdapterView<?> adapter, View v, int index, long flag) { 
	        					//检查网络状态
	        					ConnectionDetector cd = new ConnectionDetector(getActivity().getApplicationContext());
	        					Boolean isInternetPresent = cd.isConnectingToInternet(); 
	        					if (!isInternetPresent) {
	        						new AlertDialog.Builder(getActivity()).setTitle("消息提示")
	        						.setMessage("当前网络不可用，请检查").setPositiveButton("确定", null).show();
	        					} else {
	        						selectFchildno = lstDataBeans.get(index).getFchildno().trim();
	        						selectFchildname = lstDataBeans.get(index).getChild_name().trim();
	        						// Dashes are dropped, so a YYYY-MM-DD birthday becomes
	        						// YYYYMMDD.
	        						selectFchildbirthday = lstDataBeans.get(index).getBirth().replace("-", "");
	        						boolean checkResult = validateInfo(selectFchildno);
	        						if (checkResult) {//检查完整性
	        							if(selectFchildno.startsWith("00")){//判断接口是不是评估儿童接口
	        								getTempChildInfo(selectFchildno);
	        							} else{
	        								String methodName = "GetUserSelfChildDetails";
	        								Map<String, String> paramMap = new LinkedHashMap<String, String>();
	        								paramMap.put("user_name", LoginAllBean.getInstance().getLoginJsonBean().getLoginChildBean()
	        										.getLogin_name());
	        								paramMap.put("child_code", selectFchildno);
	        								String serviceName = "Child";

	        								try {
	        									progressDialog = ProgressDialog.show(getActivity(), "提示", "正在请求请稍等……", true);

	        									HttpThread thread = new HttpThread(handler);
	        									thread.doStart(methodName, paramMap, serviceName, progressDialog);
	        									progressDialog.setCancelable(true);
	        									progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	        										public void onCancel(DialogInterface dialog) {
	        											thread.stopThread();
	        										}
	        									});
	        								} catch (Exception e) {
	        									e.printStackTrace();
	        									new AlertDialog.Builder(getActivity()).setTitle("消息提示")
	        									.setMessage("当前网络忙！").setPositiveButton("确定", null).show();
	        								}
	        							}
	        						}
	        					}
	        				}
	        			}; 
	        			lv_child_list.setOnItemClickListener(oicl);
	        		}
					// Only when there are children is the adapter notified and the reminders
					// reloaded. With none, the list panel is hidden and the no-child panel shown.
					if (lstDataBeans.size() > 0) {
						((BaseAdapter)lv_child_list.getAdapter()).notifyDataSetChanged();
						initWarmNoticeView();//刷新预约提醒
					} else {
	        			//用户无孩子，提示新建
	        			ll_child_listLayout.setVisibility(View.INVISIBLE);//使不可见
	        			ll_mainpagenochild.setLayoutParams(params0);
	        			ll_mainpagenochild.setVisibility(View.VISIBLE);//使可见	        			
	        			ll_mainpagenochild.setLayoutParams(params1);	        			
					}
	        	} 
	        } catch (JSONException e) { 
	        	e.printStackTrace(); 
	        } finally {
				if(dbFlag!=false&&sqliteDatabase.isOpen()){  
					sqliteDatabase.close();  
				}
	        }
		} 
	}; 

	/**
	 * Variant of refreshChildInfo that sends the stored login name and password to getBindChild on
	 * the appuser service. Its reply goes to the same handlerRefreshChild.
	 */
	public void refreshChildInfox() {
		LoginAllBean loginAllBean = LoginAllBean.getInstance();
		Map<String, String> paramMap = new LinkedHashMap<String, String>();
		if (loginAllBean.getLoginJsonBean() == null) {
			Toast toast = Toast.makeText(getActivity().getApplicationContext(), "登录超时，请重新登录！", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else if (loginAllBean.getLoginJsonBean().getLoginChildBean() == null) {
			Toast toast = Toast.makeText(getActivity().getApplicationContext(), "登录超时，请重新登录！", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			progressDialog = ProgressDialog.show(getActivity(), "提示", "" + "正在请求……", false);
			HttpThread thread = new HttpThread(handlerRefreshChild);
			paramMap.put("loginName", loginAllBean.getLoginJsonBean().getLoginChildBean().getLogin_name());
			paramMap.put("password", loginAllBean.getLoginJsonBean().getLoginChildBean().getLogin_pwd());
			thread.doStart("getBindChild", paramMap, "appuser", progressDialog);
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					thread.stopThread();
				}
			});
		}
	}

	/**
	 * 刷新儿童信息
	 */
	public void refreshChildInfo() {
		// Called on start, after bind or register returns 200, and after a successful removal.
		// Both missing-login cases show the same timeout toast; otherwise GetUserChildList is
		// requested and handlerRefreshChild handles the reply.
		LoginAllBean loginAllBean = LoginAllBean.getInstance();
		if (loginAllBean.getLoginJsonBean() == null) {
			Toast toast = Toast.makeText(getActivity().getApplicationContext(), "登录超时，请重新登录！", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else if (loginAllBean.getLoginJsonBean().getLoginChildBean() == null) {
			Toast toast = Toast.makeText(getActivity().getApplicationContext(), "登录超时，请重新登录！", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			Map<String, String> paramMap = new LinkedHashMap<String, String>();
			progressDialog = ProgressDialog.show(getActivity(), "提示", "" + "正在请求……", false);
			HttpThread thread = new HttpThread(handlerRefreshChild);
			paramMap.put("user_name", loginAllBean.getLoginJsonBean().getLoginChildBean().getLogin_name());
			thread.doStart("GetUserChildList", paramMap, "Child", progressDialog);
			// This ProgressDialog.show overload creates a non-cancelable dialog, so cancelling is
			// possible only after doStart has created the thread the listener stops.
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					thread.stopThread();
				}
			});
		}
	}
		
	@Override 
	public boolean onBackPressed() { 
		//首页不处理返回键
		return false;
	} 

	/**
	 * Sets the alpha of the whole activity window: 0.6 dims everything behind a popup, 1 restores
	 * it.
	 */
	public void backgroundAlpha(float bgAlpha)
    {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha; 
        getActivity().getWindow().setAttributes(lp);
    }
	
	/**
	 * Requires isIfLogin to be true. Otherwise it shows a login prompt and starts LoginActivity
	 * instead of sending the request.
	 */
	private void getTempChildInfo(String strSelectFchildno) {
		LoginAllBean loginAllBean = LoginAllBean.getInstance();
		//未登录用户，进登录页面
		if (loginAllBean.isIfLogin()) {
			progressDialog = ProgressDialog.show(getActivity(), "提示", "正在请求……", false);
			HttpThread thread = new HttpThread(handlerTempChildInfo);
			Map<String, String> paramMap = new LinkedHashMap<String, String>();
			paramMap.put("user_name", LoginAllBean.getInstance().getLoginJsonBean().getLoginChildBean().getLogin_name());
			paramMap.put("child_code", strSelectFchildno);
			thread.doStart("GetUserSelfChildDetails", paramMap, "Child", progressDialog);
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					thread.stopThread();
				}
			});
		} else {
			Toast toast = Toast.makeText(getActivity().getApplicationContext(), "请先登录您的账号！", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
		}
	}
}
