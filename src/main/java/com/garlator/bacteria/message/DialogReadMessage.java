/*
 * Shows one message's HTML content in a WebView, with a close control that finishes the activity.
 * onCreate inflates the layout and calls init, which copies the message fields from the launching
 * intent's extras into a MessageEntity, finds the views, wires the close listener and then loads
 * the content.
 */
package com.garlator.bacteria.message;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.garlator.bacteria.R;
import com.garlator.bacteria.basic.BasicActivity;

/**
 * 查看详细信息 对话框
 * 
 */
public class DialogReadMessage extends BasicActivity {

	DialogReadMessage mActivity;

	MessageEntity message = new MessageEntity();
	// 关闭按钮
	TextView txt_close;
	// 消息正文
	TextView txt_content;
	// 消息内容
	WebView wv_message;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_read_message);

		mActivity = this;

		init();
	}

	/**
	 * The order matters: the extras must be read before the WebView loads message content, and the
	 * views must be found before a listener is set on txt_close.
	 */
	private void init() {
		// 解析从消息列表传入的intent
		getBundle();
		// findviewbyid
		findView();
		// 设置监听事件
		setListener();

		wv_message.getSettings().setJavaScriptEnabled(true);
		wv_message.loadDataWithBaseURL(null, message.getContent(), "text/html", "utf-8", null);
	}

	/**
	 * 解析从消息列表传入的intent
	 */
	private void getBundle() {
		Bundle bd = getIntent().getExtras();
		message.setId(bd.getString("id"));
		message.setTitle(bd.getString("title"));
		// The capitalized "Content" key matches the extra key MainMessage puts.
		message.setContent(bd.getString("Content"));
		message.setTime(bd.getString("time"));
		message.setIsread(bd.getString("isread"));
	}

	/**
	 * 完成findviewbyid
	 */
	private void findView() {
		txt_close = (TextView) findViewById(R.id.txt_close);
		wv_message = (WebView) findViewById(R.id.wv_message);
	}

	/**
	 * 完成监听事件
	 */
	private void setListener() {
		txt_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
	}

}
