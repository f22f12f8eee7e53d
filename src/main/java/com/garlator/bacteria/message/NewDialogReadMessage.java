/*
 * Shows one message on its own screen. onCreate inflates the layout, then init copies the intent
 * extras into a MessageEntity, binds the views and wires the close label to finish the screen.
 * Last, it renders the content as HTML in a WebView with JavaScript off.
 */
package com.garlator.bacteria.message;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.garlator.bacteria.R;
import com.garlator.bacteria.basic.BasicActivity;

/**
 * 阅读消息
 */
public class NewDialogReadMessage extends BasicActivity{
	
    MessageEntity message = new MessageEntity();
    NewDialogReadMessage mActivity;
    
	TextView txt_close;
	WebView wv_message;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.new_dialog_read_message);
	    mActivity = this;
	    init();
	}

	/***
	 * 初始化
	 */
	private void init() {
		getBundle();
		findView();
		setListener();
		
		wv_message.getSettings().setJavaScriptEnabled(false);
		wv_message.loadDataWithBaseURL(null, message.getContent(), "text/html", "utf-8", null);
	}
    
	/***
	 * 获取参数
	 */
	private void getBundle(){
		Bundle bd = getIntent().getExtras();
		message.setId(bd.getString("id"));
		message.setTitle(bd.getString("title"));
		// The content extra key is spelled "Content" with a capital C, unlike the other keys;
		// callers must use that spelling.
		message.setContent(bd.getString("Content"));
		message.setTime(bd.getString("time"));
		message.setIsread(bd.getString("isread"));
	}
	
	/***
	 * 查找组件
	 */
	private void findView(){
		txt_close = (TextView)findViewById(R.id.txt_close);
	    wv_message = (WebView)findViewById(R.id.wv_message);
	}
	
	/***
	 * 设置监听
	 */
	private void setListener() {
		
		//关闭事件
		txt_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 结束当前页
			    mActivity.finish();
			}
		});
	}
	
}
