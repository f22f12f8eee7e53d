/*
 * Builds a TabHost of five icon-only tabs, each showing a view from the main_tab layout. Tab
 * styling is redone after the first tab is selected and again on every tab change. The selected
 * tab gets a salmon background and black text. The others get dark turquoise with white text.
 */
package com.garlator.bacteria.main;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.garlator.bacteria.R;
import com.garlator.bacteria.basic.BasicActivity;

public class Main extends BasicActivity {
	private TabHost tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab);
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup must run before addTab when the TabHost is found by id rather than through a
		// TabActivity.
		tabHost.setup();
		tabHost.addTab(tabHost
				.newTabSpec("homepage")
				.setIndicator("",
						getResources().getDrawable(R.drawable.menu_homepage))
				.setContent(R.id.homepage));
		tabHost.addTab(tabHost
				.newTabSpec("bacteria")
				.setIndicator("",
						getResources().getDrawable(R.drawable.menu_bacteria))
				.setContent(R.id.bacteria));
		tabHost.addTab(tabHost
				.newTabSpec("healthknowledge")
				.setIndicator(
						"",
						getResources().getDrawable(
								R.drawable.menu_healthknowledge))
				.setContent(R.id.healthknowledge));
		tabHost.addTab(tabHost
				.newTabSpec("message")
				.setIndicator("",
						getResources().getDrawable(R.drawable.menu_message))
				.setContent(R.id.message));
		tabHost.addTab(tabHost
				.newTabSpec("personalcenter")
				.setIndicator(
						"",
						getResources().getDrawable(
								R.drawable.menu_personalcenter))
				.setContent(R.id.personalcenter));
		tabHost.setBackgroundColor(Color.argb(50, 22, 10, 150));
		// The first tab is selected before updateTab so it gets the selected colours. The listener
		// is attached afterwards, so this initial selection does not trigger it.
		tabHost.setCurrentTab(0);
		updateTab(tabHost);
		tabHost.setOnTabChangedListener(new OnTabChangedListener());

	}

	private void updateTab(TabHost tabHost) {

		// Each indicator's title is found by android.R.id.title and cast to TextView, so a custom
		// indicator without that id would fail here.
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			View view = tabHost.getTabWidget().getChildAt(i);
			TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i)
					.findViewById(android.R.id.title);
			tv.setTextSize(16);
			tv.setTypeface(Typeface.SERIF, Typeface.ITALIC);
			if (tabHost.getCurrentTab() == i) {
				view.setBackgroundColor(getResources().getColor(R.color.salmon));
				tv.setTextColor(this.getResources().getColorStateList(
						android.R.color.black));
			} else {
				view.setBackgroundColor(getResources().getColor(
						R.color.darkturquoise));
				tv.setTextColor(this.getResources().getColorStateList(
						android.R.color.white));
			}
		}
	}

	class OnTabChangedListener implements TabHost.OnTabChangeListener {

		@Override
		public void onTabChanged(String tabId) {
			// The tab is already current when this callback runs, so this call does not switch it
			// again.
			tabHost.setCurrentTabByTag(tabId);
			System.out.println("tabid " + tabId);
			System.out.println("curreny after: " + tabHost.getCurrentTabTag());
			updateTab(tabHost);
		}
	}

}
