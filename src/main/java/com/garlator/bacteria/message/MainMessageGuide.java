/*
 * Shows a paged list of type-1002 messages for the logged-in user. The list is fetched from the
 * "GetMessageList" web method through HttpThread; the reply arrives on handler and is parsed by
 * getdata. The fragment's messageList is shared by that handler, the adapter and the click
 * listener. current_page_index decides whether a reply replaces the list (page 0) or is appended
 * to it. Swipe refresh resets to page 0 and bottom loading moves one page on, each after a short
 * delay and after asking the activity to refresh its message count. Tapping an unread item reports
 * it through "ReadMessage", marks it read locally and opens NewDialogReadMessage with the item's
 * fields.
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
 * 消息公告
 */
public class MainMessageGuide extends BackHandledFragment {
	public static final String TAG = MainMessageGuide.class.getName();
	private MainActivity mActivity;
	private MyListViewAdapter adapterList;
	/**
	 * Sent as message_type_code in list requests and passed to the activity's getMessageCount, so
	 * both ask about the same message type.
	 */
	public static final String MESSAGE_TYPE = "1002";// 消息类型

	ListView mListView;// 主界面listview
	ArrayList<MessageEntity> messageList = new ArrayList<MessageEntity>();
	RefreshListViewLayout refreshListView;
	/**
	 * Set by requestNetWorkData before each request and read later by handler and getdata; a reply
	 * is therefore judged against the most recently requested page.
	 */
	private int current_page_index = 0;// 当前页数
	RelativeLayout mListViewFooter;
	TextView title_header_text;
	LinearLayout ll_no_message_content;
	
	/**
	 * Stores content in the fragment arguments under the key "hello".
	 */
	public static MainMessageGuide newInstance(String content) {
		MainMessageGuide fragment = new MainMessageGuide();

		Bundle args = new Bundle();
		args.putString("hello", content);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = (MainActivity) getActivity();
		// Loads page 0 only on a fresh creation; onStart also requests page 0 every time the
		// fragment starts.
		if (savedInstanceState == null) {
			requestNetWorkData(0);
		}

	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_main_message, container,
				false);
		mListViewFooter = (RelativeLayout) inflater.inflate(R.layout.listview_footer,
				null, false);
		findView(view);
		init();
		setListener();
		return view;
	}

	private void init() {
		adapterList = new MyListViewAdapter(getActivity());
		refreshListView.setColorSchemeResources(
				android.R.color.holo_blue_light, android.R.color.holo_red_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
		// Adding the footer before setAdapter and removing it straight after lets the ListView
		// wrap the adapter for footers, since before Android 4.4 addFooterView can't be called
		// after setAdapter; the footer can then be added later.
		mListView.addFooterView(mListViewFooter);
		mListView.setAdapter(adapterList);
		mListView.removeFooterView(mListViewFooter);
		// The empty-state layout stays hidden until the first reply decides between it and the
		// list.
		ll_no_message_content.setVisibility(View.GONE);
	}

	private void findView(View view) {
		mListView = (ListView) view.findViewById(R.id.message_list);// 消息列表
		refreshListView = (RefreshListViewLayout) view
				.findViewById(R.id.swipe_layout);// 消息列表刷新
		ll_no_message_content = (LinearLayout)view.findViewById(R.id.ll_no_message_content);
	}
	private void setListener() {
		// 消息点击事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The server is told only about items still marked "0". uploadData must run before
				// the local flag is set to "1", because it checks the same flag and would
				// otherwise send nothing.
				if ("0".equals(messageList.get(position).getIsread())) {
					uploadData(messageList.get(position));
					messageList.get(position).setIsread("1");
					adapterList.notifyDataSetChanged();
				}
				// isread is read after the update above, so an item tapped for the first time
				// passes "1".
				Intent intent = new Intent(getActivity(),NewDialogReadMessage.class);
				intent.putExtra("id", messageList.get(position).getId());
				intent.putExtra("title", messageList.get(position).getTitle());
				intent.putExtra("Content", messageList.get(position).getContent());
				intent.putExtra("time", messageList.get(position).getTime());
				intent.putExtra("isread", messageList.get(position).getIsread());
				// Started on the host activity with request code 1, so any result is delivered to
				// the activity rather than to this fragment.
				getActivity().startActivityForResult(intent, 1);
			}
		});
		// 顶部刷新
		refreshListView
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// After a 1000 ms delay, the spinner is stopped as soon as the request is
						// sent, not when its reply arrives.
						refreshListView.postDelayed(new Runnable() {
							@Override
							public void run() {
								mActivity.getMessageCount(MESSAGE_TYPE);
								current_page_index = 0;
								requestNetWorkData(current_page_index);
								refreshListView.setRefreshing(false);
							}
						}, 1000);
					}
				});
		// 底部加载
		refreshListView.setOnLoadListener(new RefreshListViewLayout.OnLoadListener() {
			@Override
			public void onLoad() {
				refreshListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						mActivity.getMessageCount(MESSAGE_TYPE);
						// The page number moves on before the request. If that page comes back
						// empty, getdata shows "no more", but the index stays advanced, so the
						// next load asks for the page after it.
						current_page_index = current_page_index + 1;
						requestNetWorkData(current_page_index);
						refreshListView.setLoading(false);
					}
				}, 1500);
			}
		});
	}
	/**
	 * Reports one message as read for the logged-in user. Without a login it shows a toast,
	 * finishes the host activity and opens LoginActivity; requestNetWorkData opens the login
	 * screen without finishing the activity.
	 */
	private void uploadData(MessageEntity message) {
		LoginAllBean bean = LoginAllBean.getInstance();
		if (bean.isIfLogin()) {
			if ("0".equals(message.getIsread())) {
				// Uses the dialog-free thread so marking a message read shows no progress dialog;
				// the reply goes to handlerRead.
				HttpThreadNoDialog http = new HttpThreadNoDialog(handlerRead);
				Map<String, String> args = new LinkedHashMap<String, String>();
				args.put("user_name", bean.getLoginJsonBean()
						.getLoginChildBean().getLogin_name());
				args.put("message_code", message.getId());
				http.doStart("ReadMessage", args,
						"Message");
			}
		} else {
			Toast toast = Toast.makeText(getActivity().getApplicationContext(),
					"请先登录您的账号！", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			Intent intentLogin = new Intent(getActivity(),
					LoginActivity.class);
			getActivity().finish();
			startActivity(intentLogin);
		}

	}
	/**
	 * Expects the reply under "json" as an array whose first object carries "code". Only "0"
	 * refreshes the activity's message count. A parse error is only logged, and the local read
	 * flag stays "1".
	 */
	final Handler handlerRead = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String json = bundle.getString("json");
			try {
				JSONArray jsArray = new JSONArray(json);
				JSONObject jsObj = jsArray.getJSONObject(0);
				if (jsObj.getString("code").equals("0")) {
						mActivity.getMessageCount(MESSAGE_TYPE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	@Override
	public void onStart() {
		super.onStart();
		requestNetWorkData(0);
	}
	/**
	 * Stores pageIndex first so handler and getdata see the page this request asked for. Without a
	 * login it shows a toast and opens LoginActivity, and nothing is fetched.
	 */
	public void requestNetWorkData(int pageIndex) {
		this.current_page_index = pageIndex;
		LoginAllBean bean = LoginAllBean.getInstance();
		if (bean.isIfLogin()) {
			// LinkedHashMap keeps the parameters in the order they are put: user_name,
			// message_type_code, page_index.
			Map<String, String> args = new LinkedHashMap<String, String>();
			args.put("user_name", bean.getLoginJsonBean()
					.getLoginChildBean().getLogin_name());
			args.put("message_type_code", MESSAGE_TYPE);
			// The page is sent as a decimal string, for example page 2 becomes "2".
			args.put("page_index", current_page_index + "");
			HttpThread http = new HttpThread(handler);
			// Each request gets a new ProgressDialog on the activity, handed to HttpThread along
			// with the handler that receives the reply.
			http.doStart(
					"GetMessageList", args, "Message",
					new ProgressDialog(mActivity));
		} else {
			Toast toast = Toast.makeText(getActivity().getApplicationContext(),
					"请先登录您的账号！", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			Intent intentLogin = new Intent(getActivity(),
					LoginActivity.class);
			startActivity(intentLogin);
		}

	}
	/**
	 * 获取消息列表
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String json = bundle.getString("json");
			ArrayList<MessageEntity> data = getdata(json);
			// A reply that can't be read leaves the list as it was.
			if (data == null) {
				return;
			}
			// Page 0 replaces the whole list and later pages append to it. For example, a refresh
			// after reaching page 3 resets the index to 0, and its reply clears the list.
			if (current_page_index == 0) {
				messageList.clear();
			}
			messageList.addAll(data);
			adapterList.notifyDataSetChanged();
			// Switches between the list and the no-message layout, so an empty page-0 reply shows
			// the empty layout.
			if (messageList.size() > 0) {
				refreshListView.setVisibility(View.VISIBLE);
				ll_no_message_content.setVisibility(View.GONE);
			}else{
				refreshListView.setVisibility(View.GONE);
				ll_no_message_content.setVisibility(View.VISIBLE);
			}
		}
	};
	/**
	 * 返回获取的消息列表
	 */
	public ArrayList<MessageEntity> getdata(String json) {
		ArrayList<MessageEntity> list = new ArrayList<MessageEntity>();
		try {
			JSONArray jsArray = new JSONArray(json);
			JSONObject jsObj = jsArray.getJSONObject(0);
			if (jsObj.getString("code").equals("0")) {
				JSONArray jsArray2 = jsObj.getJSONArray("data");
				for (int i = 0; i < jsArray2.length(); i++) {
					MessageEntity me = new MessageEntity();
					// Each entry must have all five fields as strings, or the whole page fails
					// through the exception path.
					me.setId(jsArray2.getJSONObject(i).getString("message_code"));
					me.setTitle(jsArray2.getJSONObject(i).getString(
							"message_title"));
					me.setContent(jsArray2.getJSONObject(i).getString(
							"message_content"));
					me.setTime(jsArray2.getJSONObject(i).getString(
							"message_time"));
					me.setIsread(jsArray2.getJSONObject(i).getString("is_read"));
					list.add(me);
				}
				// "No more messages" is shown only when a later page comes back empty; an empty
				// page 0 instead shows the empty layout.
				if (current_page_index > 0 && list.size() == 0) {
					Toast toast = Toast.makeText(getActivity()
							.getApplicationContext(), "没有更多消息！",
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				return list;
			}
		}
		catch (Exception e) {
			Toast.makeText(mActivity, "获取消息列表失败", Toast.LENGTH_LONG).show();
			return null;
		}
		return list;
	}
	@Override
	public boolean onBackPressed() {
		return false;
	}
	/**
	 * Reads the fragment's messageList directly, so notifyDataSetChanged after any change to that
	 * list updates the rows.
	 */
	private class MyListViewAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;
		private Context context;
		/**
		 * One holder field is reused; getView reassigns it for each row before use.
		 */
		private ViewHolder holder = null;
		public MyListViewAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
			this.context = context;
		}
		@Override
		public int getCount() {
			return messageList.size();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// New rows inflate the item layout and cache their views in a tag; recycled rows reuse
			// that cached holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.message_list_item,
						null);
				holder.message_time = (TextView) convertView.findViewById(R.id.message_time);
				holder.message_content = (TextView) convertView.findViewById(R.id.message_content);
				holder.img_dot = (ImageView) convertView.findViewById(R.id.img_dot);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.message_time.setText(messageList.get(position).getTime());
			holder.message_content.setText(messageList.get(position).getTitle());
			// The unread dot shows only for "0". Any other value hides it with INVISIBLE, which
			// keeps its space so row layouts stay aligned.
			if (messageList.get(position).getIsread().equals("0")) {
					holder.img_dot.setVisibility(View.VISIBLE);
			} else {
				holder.img_dot.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
		class ViewHolder {
			public TextView message_time;
			public TextView message_content;
			public ImageView img_dot;
		}
	}
}
