/*
 * Shows the guide layout and, when its start image is tapped, opens the login screen and closes
 * itself.
 */
package com.garlator.bacteria;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.garlator.login.LoginActivity;

/**
 * 引导页：按钮进入登录
 */
public class GuideActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		findViewById(R.id.iv_start_garlator).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GuideActivity.this, LoginActivity.class));
				// Finishing here removes the guide from the back stack, so Back on the login
				// screen does not return to it.
				finish();
			}
		});
	}
}
