/*
 * Switches a child fragment container between two message pages, depending on which title header
 * is tapped, and marks that header selected.
 */
package com.garlator.bacteria.message;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlator.bacteria.R;

/**
 * 消息页（主界面第 4 页）：标题栏“消息”“公告”切换 MainMessage（1001）与 MainMessageGuide（1002）
 */
public class MainMessageTab extends Fragment implements View.OnClickListener {
	private View headerMessage;
	private View headerGuide;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_message_tab, container, false);
		headerMessage = rootView.findViewById(R.id.title_header_message);
		headerGuide = rootView.findViewById(R.id.title_header_guide);
		headerMessage.setOnClickListener(this);
		headerGuide.setOnClickListener(this);
		// On recreation the child fragment manager restores the page shown before, so the default
		// page is installed only on a fresh start.
		if (savedInstanceState == null) {
			onClick(headerMessage);
		}
		return rootView;
	}

	@Override
	public void onClick(View v) {
		boolean message = v == headerMessage;
		headerMessage.setSelected(message);
		headerGuide.setSelected(!message);
		// Every tap, even on the header already selected, replaces the child with a new instance,
		// so that page's state is rebuilt.
		getChildFragmentManager().beginTransaction().replace(R.id.fragment_container,
				message ? MainMessage.newInstance("") : MainMessageGuide.newInstance("")).commit();
	}
}
