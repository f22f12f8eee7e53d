/*
 * Builds the personal center view, showing the logged-in name and routing four buttons through one
 * onClick switch: three open other screens, and logout turns off auto login for the current name,
 * clears the LoginAllBean session and returns to the login screen.
 */
package com.garlator.bacteria.settings;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlator.bacteria.R;
import com.garlator.bacteria.bean.LoginAllBean;
import com.garlator.bacteria.dao.DbUtils;
import com.garlator.bacteria.main.MainChildBacteriaOrderRecord;
import com.garlator.login.ChangePassword;
import com.garlator.login.LoginActivity;

/**
 * 个人中心：用户名、修改密码、消息提醒设置、预约记录、退出登录
 */
public class MainPersonalCenter extends Fragment implements OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_main_personalcenter, container, false);
		((TextView) view.findViewById(R.id.personal_name)).setText(loginName());
		view.findViewById(R.id.change_password).setOnClickListener(this);
		view.findViewById(R.id.message_remind_setting).setOnClickListener(this);
		view.findViewById(R.id.order_record).setOnClickListener(this);
		view.findViewById(R.id.logout).setOnClickListener(this);
		return view;
	}

	/**
	 * Returns an empty string when nobody is logged in, so the name view and the logout query do
	 * not read the login bean then.
	 */
	private static String loginName() {
		LoginAllBean loginAllBean = LoginAllBean.getInstance();
		return loginAllBean.isIfLogin() ? loginAllBean.getLoginJsonBean().getLoginChildBean().getLogin_name() : "";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_password:
			startActivity(new Intent(getActivity(), ChangePassword.class));
			break;
		case R.id.message_remind_setting:
			startActivity(new Intent(getActivity(), SettingsActivity.class));
			break;
		case R.id.order_record:
			startActivity(new Intent(getActivity(), MainChildBacteriaOrderRecord.class));
			break;
		case R.id.logout:
			// 退出登录：下次启动不再自动登录
			SQLiteDatabase db = DbUtils.getWritableDatabase(getActivity());
			// The name is read before the session is cleared below; in the reverse order
			// loginName() would return an empty string, and the update would target rows with an
			// empty name instead.
			db.execSQL("update loginSetting set auto_login='N' where login_name=?", new Object[] { loginName() });
			db.close();
			LoginAllBean.getInstance().setIfLogin(false);
			LoginAllBean.getInstance().setLoginJsonBean(null);
			startActivity(new Intent(getActivity(), LoginActivity.class));
			// Finishing the host activity keeps the main screen from staying beneath the login
			// screen after logout.
			getActivity().finish();
			break;
		default:
			break;
		}
	}
}
