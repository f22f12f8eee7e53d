/*
 * Requests a window without a title bar before the base class's onCreate runs; this activity sets
 * no content view.
 */
package com.garlator.bacteria.bindchildren;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Window;

import com.garlator.bacteria.basic.BasicActivity;

public class JieZhongRecord extends BasicActivity {

	private ViewPager viewPager;

	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}
}
