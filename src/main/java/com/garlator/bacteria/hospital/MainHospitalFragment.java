/*
 * Hosts a three-step browse flow inside one fragment_container through the child fragment manager:
 * area list, then hospital list, then hospital detail. The child fragments never call this class.
 * Instead they send broadcasts, which ItemSelectedReceiver turns into Messages for handler, and
 * handler swaps the container's fragment through the display methods, adding each swap to the back
 * stack. Each child is created once and reused, with new "id" and "fromwhere" values merged into
 * its arguments bundle before it is shown. The receiver is registered in onCreateView and
 * unregistered in onDestroy, and onPause pops the whole back stack.
 */
package com.garlator.bacteria.hospital;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlator.bacteria.Constants;
import com.garlator.bacteria.R;
import com.garlator.bacteria.adapter.BackHandledFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class MainHospitalFragment extends BackHandledFragment
{

	/**
	 * Given to the children as fromwhere, so they use the plain broadcast actions rather than the
	 * register ones.
	 */
	public static final String FROM_HOSPITAL = "hospital";

	/**
	 * Static, so all instances share it and each newInstance call overwrites it.
	 */
	private static String json;

	/**
	 * Each child is kept after it is first created, and the display methods reuse it, so replace
	 * shows the same instance again.
	 */
	private Fragment mainHospitalListFragment;

	private Fragment mainHospitalAreaFragment;

	private Fragment mainHospitalDetailFragment;

	// 两个控件
	private TextView textView1;

	private TextView textView2;

	private TextView textView3;

	private ViewPager mainViewPager;

	// 控件集合
	private ArrayList<TextView> TextViewList;

	// ViewPager数据源
	private ArrayList<Fragment> fragmentList;

	// 对fragment的管理
	private FragmentManager fragmentManager;

	private int currIndex;

	private ItemSelectedReceiver mReceiver = null;

	/**
	 * Private message codes for handler, one for each broadcast action the receiver accepts; they
	 * are separate from the string action names.
	 */
	private static final int MESSAGE_AREA_SELECTED = 1;

	private static final int MESSAGE_HOSIPITAL_SELECTED = 2;

	private static final int MESSAGE_HOSIPITAL_BACK = 3;

	private static final int MESSAGE_HOSIPITAL_DETAIL_BACK = 4;

	public static MainHospitalFragment newInstance(String value)
	{
		MainHospitalFragment newFragment = new MainHospitalFragment();

		Bundle bundle = new Bundle();
		bundle.putString("hello", value);

		newFragment.setArguments(bundle);

		json = value;

		return newFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		getArguments();

		View rootView = inflater.inflate(R.layout.activity_main_hospital, container, false);

		// registerPageTwoDataChangedReceiver unregisters any earlier receiver first, so a
		// recreated view does not leave two receivers registered.
		initViewPager2(rootView, savedInstanceState);
		registerPageTwoDataChangedReceiver();
		return rootView;
	}

	/**
	 * 初始化碎片容器，显示区域列表
	 */
	public void initViewPager2(View rootView, Bundle savedInstanceState)
	{
		// Without a fragment_container nothing is added and fragmentManager stays null, which
		// onPause checks for.
		if (rootView.findViewById(R.id.fragment_container) != null)
		{
			// 拿到碎片管理器
			fragmentManager = getChildFragmentManager();

			// 开启一个fragment事物
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();

			// On recreation, the child manager restores its fragments. Every one but index 0, the
			// area list, is removed, so with 3 restored, indices 1 and 2 go; the area list is kept
			// for going back to. If getFragments is null or empty, nothing is committed.
			if (savedInstanceState != null)
			{

				if (fragmentManager.getFragments() != null && !fragmentManager.getFragments().isEmpty())
				{
					mainHospitalAreaFragment = fragmentManager.getFragments().get(0);
					for (int i = 1; i < fragmentManager.getFragments().size(); i++)
					{
						fragmentTransaction.remove(fragmentManager.getFragments().get(i));
					}
					fragmentTransaction.commit();
					return;
				}
			}
			else
			{
				// The "hello" value is passed on, and fromwhere "hospital" is merged into that
				// same bundle before the add is committed.
				mainHospitalAreaFragment = MainHospitalAreaListFragment.newInstance(getArguments().getString("hello"));
				Bundle args = new Bundle();
				args.putString("fromwhere", FROM_HOSPITAL);
				mainHospitalAreaFragment.getArguments().putAll(args);

				fragmentTransaction
						.add(R.id.fragment_container, mainHospitalAreaFragment)
						.commit();

			}
		}

	}

	@Override
	public void onPause()
	{
		// popBackStack is asynchronous and pops one entry per call, so the loop queues one pop per
		// entry. For example, area, then list, then detail gives two entries, and both pops leave
		// the area list showing.
		if (fragmentManager != null)
		{
			int backStackCount = fragmentManager.getBackStackEntryCount();
			for (int i = 0; i < backStackCount; i++)
			{
				fragmentManager.popBackStack();
			}
		}
		super.onPause();
	}

	/**
	 * Maps each accepted action to a handler Message; the back actions carry "-1" so the display
	 * method keeps the target's earlier id argument.
	 */
	class ItemSelectedReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals(MainHospitalAreaListFragment.MESSAGE_AREA_SELECTED))
			{
				Message msg = new Message();
				msg.what = MESSAGE_AREA_SELECTED;
				// The area list always puts its area code under "id"; here it becomes the hospital
				// list's id.
				msg.obj = intent.getExtras().getString("id");
				handler.sendMessage(msg);

			}
			else if (intent.getAction().equals(MainHospitalListFragment.MESSAGE_HOSPITAL_SELECTED))
			{
				Message msg = new Message();
				msg.what = MESSAGE_HOSIPITAL_SELECTED;
				msg.obj = intent.getExtras().getString("id");
				handler.sendMessage(msg);
			}
			else if (intent.getAction().equals(MainHospitalListFragment.MESSAGE_HOSPITAL_BACK))
			{
				Message msg = new Message();
				msg.what = MESSAGE_HOSIPITAL_BACK;
				msg.obj = "-1";
				handler.sendMessage(msg);
			}
			else if (intent.getAction().equals(MainHospitalDetailFragment.MESSAGE_HOSPITAL_DETAIL_BACK))
			{
				Message msg = new Message();
				msg.what = MESSAGE_HOSIPITAL_DETAIL_BACK;
				msg.obj = "-1";
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Acts only when TextViewList is non-empty and index is non-negative. Only textView1 and
	 * textView2 are styled: the chosen one gets the enabled drawable and blue text, and the other
	 * gets the disabled drawable and white text.
	 */
	private void updateimageView(int index)
	{

		if (TextViewList != null && TextViewList.size() > 0 && index > -1)
		{
			TextView view = TextViewList.get(index);

			if (this.textView1.equals(view))
			{
				textView1.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.radius_for_tab_left_enable));
				textView1.setTextColor(getResources().getColor(R.color.blue));

				textView2.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.radius_for_tab_right_disable));
				textView2.setTextColor(getResources().getColor(R.color.white));

			}
			else if (this.textView2.equals(view))
			{
				textView1.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.radius_for_tab_left_disable));
				textView1.setTextColor(getResources().getColor(R.color.white));

				textView2.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.radius_for_tab_right_enable));
				textView2.setTextColor(getResources().getColor(R.color.blue));

			}
		}
	}

	/***************************************************************************************
	 * 
	 * 功能描述:页面2数据型变化监听
	 * 
	 ***************************************************************************************/
	private void registerPageTwoDataChangedReceiver()
	{
		IntentFilter filter = new IntentFilter();

		try
		{
			// Any earlier receiver is unregistered first so only one stays registered; a failed
			// unregister is printed and ignored.
			if (mReceiver != null)
			{
				getActivity().unregisterReceiver(mReceiver);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// The receiver is registered with Constants.broadcastPermission, so only senders holding
		// that permission reach it, and only for the four actions added below.
		mReceiver = new ItemSelectedReceiver();
		// 来自省市区的消息
		filter.addAction(MainHospitalAreaListFragment.MESSAGE_AREA_SELECTED);
		// 来自定位Hospital的消息
		filter.addAction(MainHospitalListFragment.MESSAGE_HOSPITAL_SELECTED);
		// 来自定位Hospital的消息
		filter.addAction(MainHospitalListFragment.MESSAGE_HOSPITAL_BACK);
		// 来自Hospital详情的消息
		filter.addAction(MainHospitalDetailFragment.MESSAGE_HOSPITAL_DETAIL_BACK);
		// 注册BroadcastReceiver
		getActivity().registerReceiver(mReceiver, filter, Constants.broadcastPermission, null);

	}

	@Override
	public void onDestroy()
	{
		// mReceiver is non-null only after onCreateView has registered it with the activity.
		if (mReceiver != null)
		{
			getActivity().unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	// ------------------------EventHandler-----------------------------------
	/**
	 * 绑定控件的点击事件
	 * 
	 * @ClassName: ivListener
	 */
	public class ivListener implements View.OnClickListener
	{
		/**
		 * Page index for this listener; onClick restyles the tabs and moves mainViewPager to it.
		 */
		private int index = 0;

		public ivListener(int index)
		{
			this.index = index;
		}

		// 点击时更新标签样式并切换页面
		@Override
		public void onClick(View view)
		{
			updateimageView(index);
			mainViewPager.setCurrentItem(index);
		}
	};

	/**
	 * Runs on the looper of the thread that constructs the fragment; each case calls the display
	 * method for one step of the flow.
	 */
	Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case MESSAGE_AREA_SELECTED:
				displayHospitalList((String) msg.obj);
				break;

			case MESSAGE_HOSIPITAL_SELECTED:
				displayHospitalDetail((String) msg.obj);
				break;

			// Back from the hospital list returns to the area list, and back from the detail
			// returns to the hospital list, each with "-1" so the earlier id stays.
			case MESSAGE_HOSIPITAL_BACK:
				displayAreaList((String) msg.obj);
				break;
			case MESSAGE_HOSIPITAL_DETAIL_BACK:
				displayHospitalList((String) msg.obj);
				break;
			default:
				break;
			}

		}
	};

	public void displayAreaList(String strId)
	{
		// Created on demand only if no area fragment exists yet; this instance gets "hello" but no
		// fromwhere, so it reads "" and uses the plain actions.
		if (mainHospitalAreaFragment == null)
		{
			mainHospitalAreaFragment = MainHospitalAreaListFragment
					.newInstance(FROM_HOSPITAL);
		}

		// Only a real id is merged; "-1" keeps the bundle's earlier values.
		if (!"-1".equals(strId))
		{
			Bundle args = new Bundle();
			args.putString("id", strId);
			mainHospitalAreaFragment.getArguments().putAll(args);
		}

		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(R.id.fragment_container, mainHospitalAreaFragment)
				.addToBackStack(null)
				.commit();
	}

	public void displayHospitalList(String strId)
	{
		if (mainHospitalListFragment == null)
		{
			mainHospitalListFragment = MainHospitalListFragment.newInstance(FROM_HOSPITAL);
		}

		// On back from the detail the id is "-1", so the list keeps the area code from the earlier
		// selection, such as "A", along with fromwhere.
		if (!"-1".equals(strId))
		{
			Bundle args = new Bundle();
			args.putString("id", strId);
			args.putString("fromwhere", FROM_HOSPITAL);
			mainHospitalListFragment.getArguments().putAll(args);
		}
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(R.id.fragment_container, mainHospitalListFragment)
				.addToBackStack(null)
				.commit();
	}

	public void displayHospitalDetail(String strId)
	{
		if (mainHospitalDetailFragment == null)
		{
			mainHospitalDetailFragment = MainHospitalDetailFragment.newInstance(FROM_HOSPITAL);
		}

		// The detail always gets the given id with no "-1" check; handler calls this method only
		// for a hospital selection, which carries the selected id.
		Bundle args = new Bundle();
		args.putString("id", strId);
		args.putString("fromwhere", FROM_HOSPITAL);
		mainHospitalDetailFragment.getArguments().putAll(args);

		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(R.id.fragment_container, mainHospitalDetailFragment)
				.addToBackStack(null)
				.commit();
	}

	/**
	 * Returns false, leaving the back press unconsumed here; the child fragments report back
	 * through their own broadcasts.
	 */
	@Override
	public boolean onBackPressed()
	{

		return false;
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// Clears the support Fragment's private mChildFragmentManager by reflection after the
		// normal detach; if the field does not exist, the NoSuchFieldException is rethrown as a
		// RuntimeException.
		try
		{
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");

			childFragmentManager.setAccessible(true);

			childFragmentManager.set(this, null);
		}
		catch (NoSuchFieldException e)
		{
			throw new RuntimeException(e);
		}
		catch (IllegalAccessException e)
		{
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}
}
