/*
 * Base activity for most screens; its onCreate adds nothing beyond calling the superclass.
 */
package com.garlator.bacteria.basic;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 大部分界面的基类
 */
public class BasicActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
