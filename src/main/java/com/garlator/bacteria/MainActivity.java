package com.garlator.bacteria;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;

import com.garlator.bacteria.adapter.BackHandledFragment;
import com.garlator.bacteria.adapter.BackHandledInterface;
import com.garlator.bacteria.healthknowledge.NewMainHealthKnowledge;
import com.garlator.bacteria.hospital.TabHospitalFragment;
import com.garlator.bacteria.main.MainHome;
import com.garlator.bacteria.settings.MainPersonalCenter;

/**
 * 主界面：五个页面（首页、接种点、健康知识、消息、个人中心）和底部导航
 */
public class MainActivity extends FragmentActivity implements BackHandledInterface {
	public ViewPager mainViewPager;
	public int currentTabFragmentIndex = 0;
	private BackHandledFragment selectedFragment;
	private final int[] tabIds = { R.id.textview_homepage, R.id.imageview_bacteria,
			R.id.imageview_healthknowledge, R.id.imageview_message, R.id.imageview_personalcenter };

	public MainActivity() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mainViewPager = (ViewPager) findViewById(R.id.mainviewpager);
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
					mainViewPager.setCurrentItem(page, false);
				}
			});
		}
	}

	private Fragment createPage(int position) {
		switch (position) {
		case 0:
			return MainHome.newInstance("");
		case 1:
			return new TabHospitalFragment();
		case 2:
			return new NewMainHealthKnowledge();
		case 4:
			return new MainPersonalCenter();
		default:
			return new Fragment();
		}
	}

	public void getMessageCount(String typeCode) {
	}

	@Override
	public void setSelectedFragment(BackHandledFragment selectedFragment) {
		this.selectedFragment = selectedFragment;
	}

	@Override
	public void onBackPressed() {
		if (selectedFragment == null || !selectedFragment.onBackPressed()) {
			super.onBackPressed();
		}
	}
}
