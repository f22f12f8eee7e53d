/*
 * Shows a paged list of one message type for the logged-in user. requestNetWorkData stores the
 * page index and starts a GetMessageList request; its reply reaches handler, which parses it with
 * getdata, replaces the list on page 0 or appends later pages, and switches between the list and
 * an empty view. Pull-to-refresh resets to page 0 and reaching the bottom moves to the next page;
 * both also ask MainActivity for the message count. Tapping a row marks an unread message read,
 * locally and on the server through handlerRead, then opens DialogReadMessage with the message
 * fields as extras.
 */
package com.garlator.bacteria.message;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlator.bacteria.MainActivity;
import com.garlator.bacteria.R;
import com.garlator.bacteria.adapter.BackHandledFragment;
import com.garlator.bacteria.bean.LoginAllBean;
import com.garlator.bacteria.utils.webservice.HttpThread;
import com.garlator.bacteria.utils.webservice.HttpThreadNoDialog;
import com.garlator.bacteria.view.RefreshListViewLayout;
import com.garlator.login.LoginActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息列表
 * 
 */
public class MainMessage extends BackHandledFragment {

	public static final String TAG = MainMessage.class.getName();
	/**
	 * Sent as message_type_code and passed to getMessageCount, so the list only ever asks for this
	 * one type.
	 */
	public static final String MESSAGE_TYPE = "1001";

	/**
	 * Stores param1 under the argument key "hello".
	 */
	public static MainMessage newInstance(String param1) {
		MainMessage fragment = new MainMessage();
		Bundle args = new Bundle();
		args.putString("hello", param1);
		fragment.setArguments(args);
		return fragment;
	}

	/** 标题文本 */
	TextView title_header_text;
	/** listview消息列表 */
	ListView mListView;
	/** 加载更多的Fotter */
	RelativeLayout mListViewFooter;
	/** 消息列表适配器 */
	private MyListViewAdapter adapterList;
	/** 主Activity */
	private MainActivity mActivity;

	/**
	 * Swipe layout around the list; it carries both the refresh listener and the bottom-load
	 * listener, and it is hidden when the list is empty.
	 */
	RefreshListViewLayout refreshListView;

	/** 消息列表数据 */
	ArrayList<MessageEntity> messageList = new ArrayList<MessageEntity>();
	/** 消息列表接口返回的页码 */
	private int current_page_index = 0;

	/**
	 * Empty-state view, shown in place of refreshListView when messageList has no entries after a
	 * reply.
	 */
	LinearLayout ll_no_message_content;

	/** 读消息的回调 */
	final Handler handlerRead = new Handler() {

		@Override
		public void handleMessage(Message m) {
			String json = m.getData().getString("json");
			try {
				// The reply is a JSON array whose first object holds a code; "0" means the read
				// was recorded, so the unread count is refreshed. A parse failure only prints the
				// stack trace.
				JSONObject jsonObject = new JSONArray(json).getJSONObject(0);
				if (jsonObject.getString("code").equals("0")) {
					// 消息接口获取消息数据
					mActivity.getMessageCount(MESSAGE_TYPE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/** 消息列表的回调 */
	final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message m) {
			String json = m.getData().getString("json");
			ArrayList<MessageEntity> data = getdata(json);
			// A reply that can't be read leaves the list as it was.
			if (data == null) {
				return;
			}
			// current_page_index is read when the reply arrives, after requestNetWorkData set it.
			// Page 0 replaces the rows and later pages append: page 0 with 10 rows, then page 1
			// with 10, leaves 20.
			if (current_page_index == 0) {
				messageList.clear();
			}
			messageList.addAll(data);
			adapterList.notifyDataSetChanged();
			// Visibility depends on the whole list, so an empty later page keeps the existing rows
			// shown.
			if(messageList.size()>0){
				refreshListView.setVisibility(View.VISIBLE);
				ll_no_message_content.setVisibility(View.GONE);
			}else{
				refreshListView.setVisibility(View.GONE);
				ll_no_message_content.setVisibility(View.VISIBLE);
			}
		}

	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mActivity = (MainActivity) getActivity();

		// Only a fresh creation requests page 0 here; onStart also requests page 0 each time the
		// fragment starts.
		if (savedInstanceState == null) {
			requestNetWorkData(0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_main_message,
				container, false);
		mListViewFooter = (RelativeLayout) inflater.inflate(
				R.layout.listview_footer, null, false);
		findView(rootView);
		init();
		setListener();
		return rootView;
	}

	/**
	 * 初始化
	 */
	private void init() {
		adapterList = new MyListViewAdapter(getActivity());
		refreshListView
				.setColorSchemeResources(android.R.color.holo_blue_light,
						android.R.color.holo_red_light,
						android.R.color.holo_orange_light,
						android.R.color.holo_green_light);
		// The footer is added before setAdapter and removed right after, so the list starts with
		// no footer row.
		mListView.addFooterView(mListViewFooter);
		mListView.setAdapter(adapterList);
		mListView.removeFooterView(mListViewFooter);
		ll_no_message_content.setVisibility(View.GONE);
	}

	/**
	 * findviewbyid
	 */
	private void findView(View rootView) {
		mListView = (ListView) rootView.findViewById(R.id.message_list);
		refreshListView = (RefreshListViewLayout) rootView
				.findViewById(R.id.swipe_layout);
		ll_no_message_content = (LinearLayout) rootView
				.findViewById(R.id.ll_no_message_content);
	}

	/**
	 * 设置监听事件
	 */
	private void setListener() {
		// 消息点击跳转事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 indexes messageList directly. An unread ("0") message is uploaded and set
				// to "1" before the dialog opens, so its dot hides at once and the isread extra
				// sent below is already "1".
				if ("0".equals(messageList.get(arg2).getIsread())) {
					// 上传点击的信息ID
					uploadData(messageList.get(arg2));
					messageList.get(arg2).setIsread("1");
					adapterList.notifyDataSetChanged();
				}
				Intent intent = new Intent(getActivity(),
						DialogReadMessage.class);
				intent.putExtra("id", messageList.get(arg2).getId());
				intent.putExtra("title", messageList.get(arg2).getTitle());
				intent.putExtra("Content", messageList.get(arg2).getContent());
				intent.putExtra("time", messageList.get(arg2).getTime());
				intent.putExtra("isread", messageList.get(arg2).getIsread());
				// Started through the host activity with request code 1, so any result is
				// delivered to MainActivity.
				getActivity().startActivityForResult(intent, 1);

			}
		});

		// 添加下拉监听
		refreshListView
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// The reset to page 0 runs after 1000 ms. setRefreshing(false) runs right
						// after the request starts, not when the reply arrives.
						refreshListView.postDelayed(new Runnable() {
							@Override
							public void run() {
								mActivity.getMessageCount(MESSAGE_TYPE);
								// 刷新执行业务
								current_page_index = 0;
								requestNetWorkData(current_page_index);
								refreshListView.setRefreshing(false);

							}
						}, 1000);
					}
				});

		// 添加到达底部监听
		refreshListView
				.setOnLoadListener(new RefreshListViewLayout.OnLoadListener() {

					@Override
					public void onLoad() {
						// Moves to the next page after 1500 ms; after pages 0 and 1 the next load
						// asks for page 2. An empty page shows a toast but the index stays
						// advanced.
						refreshListView.postDelayed(new Runnable() {
							@Override
							public void run() {
								mActivity.getMessageCount(MESSAGE_TYPE);
								// 加载更多数据
								current_page_index++;
								requestNetWorkData(current_page_index);
								refreshListView.setLoading(false);
							}
						}, 1500);
					}
				});

	}

	/**
	 * Activity加载完毕 开始执行业务逻辑
	 */
	@Override
	public void onStart() {
		super.onStart();
		// 请求消息列表数据 页标0
		requestNetWorkData(0);
	}

	/**
	 * 请求已读消息 把点击的消息提交给服务器保存
	 * 
	 * @param message
	 *            要提交的消息
	 */
	private void uploadData(MessageEntity message) {
		// Without a login this path finishes the host activity before opening LoginActivity.
		LoginAllBean loginAllBean = LoginAllBean.getInstance();
		// 判断是否已经登录
		if (loginAllBean.isIfLogin()) {
			// 未读消息上传到服务器
			if ("0".equals(message.getIsread())) {
				HttpThreadNoDialog thread = new HttpThreadNoDialog(handlerRead);
				Map<String, String> paramMap = new LinkedHashMap<String, String>();
				paramMap.put("user_name", loginAllBean.getLoginJsonBean()
						.getLoginChildBean().getLogin_name());
				paramMap.put("message_code", message.getId());
				// Started without a progress dialog; the reply goes to handlerRead.
				thread.doStart("ReadMessage", paramMap, "Message");
			}
		} else {
			Toast toast = Toast.makeText(getActivity()
					.getApplicationContext(), "请先登录您的账号！", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			Intent intentLogin = new Intent(getActivity(),
					LoginActivity.class);
			getActivity().finish();
			startActivity(intentLogin);
		}
	}

	/**
	 * 请求消息列表
	 * 
	 * @param pageIndex
	 *            指定页码
	 */
	public void requestNetWorkData(int pageIndex) {
		// Stored before the login check, so the index changes even when no request is sent.
		current_page_index = pageIndex;
		LoginAllBean loginAllBean = LoginAllBean.getInstance();
		// 判断是否已经登录
		if (loginAllBean.isIfLogin()) {
			Map<String, String> paramMap = new LinkedHashMap<String, String>();
			paramMap.put("user_name", loginAllBean.getLoginJsonBean()
					.getLoginChildBean().getLogin_name());
			// 这里只读取一个种类的消息
			paramMap.put("message_type_code", MESSAGE_TYPE);
			paramMap.put("page_index", pageIndex + "");

			HttpThread thread = new HttpThread(handler);
			// This request shows a ProgressDialog on MainActivity, unlike the read upload, which
			// uses the thread without a dialog.
			thread.doStart("GetMessageList", paramMap, "Message",
					new ProgressDialog(mActivity));
		} else {
			// 跳转到登录页面登录
			Toast toast = Toast.makeText(getActivity()
					.getApplicationContext(), "请先登录您的账号！", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			Intent intentLogin = new Intent(getActivity(),
					LoginActivity.class);
			// Unlike uploadData, this path leaves the host activity open.
			startActivity(intentLogin);
		}
	}

	/**
	 * 解析从服务器获取的消息列表数据
	 * 
	 * @param str
	 *            json格式字符串
	 * @return 消息实体列表，回复无法解析时为 null
	 */
	public ArrayList<MessageEntity> getdata(String str) {
		ArrayList<MessageEntity> list = new ArrayList<MessageEntity>();
		try {
			// A code other than "0" returns an empty list, not null, so handler treats it as an
			// empty page, and on page 0 the list is cleared. Any exception, such as one entry
			// missing a field, shows a toast and returns null, so handler keeps the old rows.
			JSONObject jsonObject = new JSONArray(str).getJSONObject(0);
			if (jsonObject.getString("code").equals("0")) {
				JSONArray jsArray = jsonObject.getJSONArray("data");
				for (int i = 0; i < jsArray.length(); i++) {
					MessageEntity me = new MessageEntity();
					me.setId(jsArray.getJSONObject(i).getString("message_code"));
					me.setTitle(jsArray.getJSONObject(i).getString(
							"message_title"));
					me.setContent(jsArray.getJSONObject(i).getString(
							"message_content"));
					me.setTime(jsArray.getJSONObject(i).getString("message_time"));
					me.setIsread(jsArray.getJSONObject(i).getString("is_read"));
					list.add(me);
				}
				// Only later pages report that there are no more messages; an empty page 0 shows
				// the empty view through handler instead.
				if (current_page_index > 0 && list.size() == 0) {
					Toast toast = Toast.makeText(getActivity()
							.getApplicationContext(), "没有更多消息！",
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		} catch (Exception e) {
			Toast.makeText(mActivity, "获取消息列表失败", Toast.LENGTH_LONG).show();
			return null;
		}
		return list;
	}

	/**
	 * 消息列表适配器
	 */
	private class MyListViewAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;

		// 控件容器
		private ViewHolder holder = null;

		private Context context;

		public MyListViewAdapter(Context context) {
			this.layoutInflater = LayoutInflater.from(context);
			this.context = context;
		}

		@Override
		public int getCount() {
			// The count comes straight from messageList, so each change to it must be followed by
			// notifyDataSetChanged.
			return messageList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated and its views are cached in a ViewHolder set as its tag; a
			// recycled row reuses that tag instead of looking the views up again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = layoutInflater.inflate(
						R.layout.message_list_item, null);
				holder.message_time = (TextView) convertView
						.findViewById(R.id.message_time);
				holder.message_content = (TextView) convertView
						.findViewById(R.id.message_content);
				holder.img_dot = (ImageView) convertView
						.findViewById(R.id.img_dot);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Every field is bound again for each position, because a recycled row still shows the
			// previous message. The title goes into the message_content view.
			holder.message_time.setText(messageList.get(position).getTime());
			holder.message_content.setText(messageList.get(position).getTitle());
			// The dot marks isread "0"; INVISIBLE keeps its space, so rows keep the same layout
			// whether read or not.
			if (messageList.get(position).getIsread().equals("0")) {
				holder.img_dot.setVisibility(View.VISIBLE);
			} else {
				holder.img_dot.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

		class ViewHolder {
			/** 消息发送时间 */
			public TextView message_time;
			/** 消息内容 */
			public TextView message_content;
			/** 是否已读 */
			public ImageView img_dot;
		}

	}

	@Override
	public boolean onBackPressed() {
		// Every back press gets false, so this fragment takes no back action of its own.
		return false;
	}
}
