/*
 * Base for fragments that can consume the Back key: each one registers itself when started with a
 * host that implements BackHandledInterface, so the fragment started most recently receives back
 * presses.
 */
package com.garlator.bacteria.adapter;

import android.support.v4.app.Fragment;
import android.widget.EditText;

/**
 * 处理返回键的 Fragment：显示时把自己交给宿主 Activity
 */
public abstract class BackHandledFragment extends Fragment {

	public abstract boolean onBackPressed();

	@Override
	public void onStart() {
		super.onStart();
		if (getActivity() instanceof BackHandledInterface) {
			((BackHandledInterface) getActivity()).setSelectedFragment(this);
		}
	}

	public String getEditTextValue(EditText editText) {
		return editText.getText().toString().trim();
	}
}
