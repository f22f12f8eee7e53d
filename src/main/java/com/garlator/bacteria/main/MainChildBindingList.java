/*
 * Screen for choosing a child: it sets the layout and the title, and the cancel text in its title
 * bar closes the screen.
 */
package com.garlator.bacteria.main;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garlator.bacteria.R;
import com.garlator.bacteria.basic.BasicActivity;

/**
 * 
 * 宝宝列表展示
 *
 */
public class MainChildBindingList extends BasicActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main_binding_list);
		
		// 标题头
		TextView tv_title_back = (TextView)findViewById(R.id.title_back_image);
		// The back slot shows a text label here, unlike the back icon the other screens draw.
		tv_title_back.setText(R.string.cancel);
		tv_title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		TextView tv_title_text = (TextView)findViewById(R.id.title_header_text);
		tv_title_text.setText(R.string.title_for_choose_child);
	}

}
