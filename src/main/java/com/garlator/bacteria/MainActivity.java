/*
 * Hosts the five main pages in a ViewPager whose adapter builds each page through createPage, with
 * one bottom tab view per page wired to switch to it. While logged in it starts MsgPullService,
 * and its receiver rewrites the local pre-message table from each broadcast map. getMessageCount
 * asks the server for one message type and swaps the message tab icon. Back presses go first to
 * the BackHandledFragment that last registered through setSelectedFragment, then to the default
 * handling.
 */
package com.garlator.bacteria;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.garlator.bacteria.adapter.BackHandledFragment;
import com.garlator.bacteria.adapter.BackHandledInterface;
import com.garlator.bacteria.bean.LoginAllBean;
import com.garlator.bacteria.bean.MessageBean;
import com.garlator.bacteria.healthknowledge.NewMainHealthKnowledge;
import com.garlator.bacteria.hospital.TabHospitalFragment;
import com.garlator.bacteria.main.MainHome;
import com.garlator.bacteria.message.MainMessageTab;
import com.garlator.bacteria.message.MessageDbUtils;
import com.garlator.bacteria.message.MsgPullService;
import com.garlator.bacteria.settings.MainPersonalCenter;
import com.garlator.bacteria.utils.webservice.HttpThreadNoDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 主界面：五个页面（首页、接种点、健康知识、消息、个人中心）和底部导航
 */
public class MainActivity extends FragmentActivity implements BackHandledInterface {
	public ViewPager mainViewPager;
	public int currentTabFragmentIndex = 0;
	private BackHandledFragment selectedFragment;
	/**
	 * The index in this array is the page position, so its order must match the cases in
	 * createPage.
	 */
	private final int[] tabIds = { R.id.textview_homepage, R.id.imageview_bacteria,
			R.id.imageview_healthknowledge, R.id.imageview_message, R.id.imageview_personalcenter };

	public MainActivity() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mainViewPager = (ViewPager) findViewById(R.id.mainviewpager);
		// A limit equal to the page count keeps every created page alive instead of rebuilding it
		// when the user jumps between distant tabs.
		mainViewPager.setOffscreenPageLimit(tabIds.length);
		mainViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return createPage(position);
			}

			@Override
			public int getCount() {
				return tabIds.length;
			}
		});
		for (int i = 0; i < tabIds.length; i++) {
			final int page = i;
			findViewById(tabIds[i]).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passing false switches pages without the slide animation.
					mainViewPager.setCurrentItem(page, false);
				}
			});
		}
		// 预接种提醒：登录期间定时拉取，收到的提醒存入 preMessageList
		registerReceiver(preMessageReceiver, new IntentFilter("message.messageContent"), Constants.broadcastPermission, null);
		if (LoginAllBean.getInstance().isIfLogin()) {
			startService(new Intent(this, MsgPullService.class));
		}
	}

	/**
	 * Registered in onCreate with the app broadcast permission, so only senders holding it are
	 * delivered, and unregistered in onDestroy; those two calls must stay paired.
	 */
	private final BroadcastReceiver preMessageReceiver = new BroadcastReceiver() {
		@Override
		@SuppressWarnings("unchecked")
		public void onReceive(Context context, Intent intent) {
			Map<String, MessageBean> messMap = (Map<String, MessageBean>) intent.getSerializableExtra("messMap");
			// The old pre-messages are cleared first, so after each broadcast the table holds
			// exactly the entries of the latest map; for a map of two beans, two rows remain.
			MessageDbUtils.deletePreMessage(context);
			for (MessageBean bean : messMap.values()) {
				MessageDbUtils.insertPreMessage(context, Integer.toString(bean.getPreInfoId()),
						bean.getContentText(), bean.getStartTime(), "0");
			}
		}
	};

	@Override
	protected void onDestroy() {
		unregisterReceiver(preMessageReceiver);
		// While the user is still logged in, the pull service keeps running after this activity is
		// destroyed; it is stopped only once logged out.
		if (!LoginAllBean.getInstance().isIfLogin()) {
			stopService(new Intent(this, MsgPullService.class));
		}
		super.onDestroy();
	}

	/**
	 * Maps a pager position to a new fragment; positions 0 to 3 have their own case, and any other
	 * value, here 4, yields the personal center.
	 */
	private Fragment createPage(int position) {
		switch (position) {
		case 0:
			return MainHome.newInstance("");
		case 1:
			return new TabHospitalFragment();
		case 2:
			return new NewMainHealthKnowledge();
		case 3:
			return new MainMessageTab();
		default:
			return new MainPersonalCenter();
		}
	}

	/**
	 * 查询该类消息（第 0 页），有未读消息时消息页签显示红点，没有时显示原图标
	 */
	public void getMessageCount(String typeCode) {
		LoginAllBean loginAllBean = LoginAllBean.getInstance();
		if (!loginAllBean.isIfLogin()) {
			return;
		}
		Map<String, String> paramMap = new LinkedHashMap<String, String>();
		paramMap.put("user_name", loginAllBean.getLoginJsonBean().getLoginChildBean().getLogin_name());
		paramMap.put("message_type_code", typeCode);
		paramMap.put("page_index", "0");
		// new Handler() binds to the looper of the calling thread, so this method must be called
		// from a thread with a looper, such as the UI thread, where the reply is then handled.
		new HttpThreadNoDialog(new Handler() {
			@Override
			public void handleMessage(Message m) {
				try {
					// The reply must be a JSON array whose first object carries a data array; any
					// other shape throws JSONException and leaves the icon unchanged.
					JSONArray data = new JSONArray(m.getData().getString("json")).getJSONObject(0).getJSONArray("data");
					boolean unread = false;
					for (int i = 0; i < data.length(); i++) {
						// One unread row is enough: for is_read values 1, 0, 1 the flag ends true
						// and the red dot shows, while an empty data array keeps the plain icon.
						unread |= "0".equals(data.getJSONObject(i).getString("is_read"));
					}
					((ImageView) findViewById(R.id.imageview_message))
							.setImageResource(unread ? R.drawable.reddot : R.drawable.menu_message);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).doStart("GetMessageList", paramMap, "Message");
	}

	@Override
	public void setSelectedFragment(BackHandledFragment selectedFragment) {
		this.selectedFragment = selectedFragment;
	}

	@Override
	public void onBackPressed() {
		// The selected fragment gets the first chance; only when none is registered or it returns
		// false does the activity's default back behavior run.
		if (selectedFragment == null || !selectedFragment.onBackPressed()) {
			super.onBackPressed();
		}
	}
}
