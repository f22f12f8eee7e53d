/*
 * Fetches one station's detail record by id from the web service and shows its fields, reporting
 * back presses by broadcast. onCreateView reads the "id" argument, wires the title back arrow and
 * finds the TextViews; then initHospitalDetail shows a progress dialog and starts a getJzdInfo
 * request with that id as stationid. The reply comes to a Handler on the main thread. It fills the
 * TextViews from jzdinfo when msgId is "0", shows the server's msgContent otherwise, and shows a
 * generic error toast when the JSON cannot be read.
 */
package com.garlator.bacteria.hospital;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garlator.bacteria.R;
import com.garlator.bacteria.adapter.BackHandledFragment;
import com.garlator.bacteria.utils.webservice.HttpThreadNoDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MainHospitalDetailFragment extends BackHandledFragment
{

	public static final String MESSAGE_HOSPITAL_DETAIL_BACK = "msg_hospital_detail_back";

	/**
	 * Same string as the "id" key that onCreateView reads from the arguments.
	 */
	public static final String HOSPITAL_ID = "id";

	private String json;

	/**
	 * Station id from the arguments; it is sent as stationid, so it must be set before
	 * initHospitalDetail runs.
	 */
	private String HospitalCode;

	private ProgressDialog progressDialog;

	TextView tv_hospital_name;

	TextView tv_number1;

	TextView tv_number2;

	TextView tv_hospital_address;

	TextView tv_hospital_link_man;

	TextView tv_hospital_link_phone;

	TextView tv_clinic_day;

	/**
	 * Read from fromwhere, but both back paths send the same action whatever its value.
	 */
	private String strFromWhereString = "";

	/**
	 * Puts value under "hello"; MainHospitalFragment adds "id" and "fromwhere" to this same bundle
	 * before each show.
	 */
	public static MainHospitalDetailFragment newInstance(String value)
	{
		MainHospitalDetailFragment newFragment = new MainHospitalDetailFragment();

		Bundle bundle = new Bundle();
		bundle.putString("hello", value);

		newFragment.setArguments(bundle);

		return newFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.activity_hospital_detail, container, false);
		Bundle args = getArguments();
		// The arguments are read on every view creation, so a reused instance given a new "id"
		// loads that station.
		this.HospitalCode = args.getString("id");

		if (getArguments().getString("fromwhere") == null)
		{
			strFromWhereString = "";
		}
		else
		{
			strFromWhereString = getArguments().getString("fromwhere");
		}
		TextView tv_title_back = (TextView) rootView.findViewById(R.id.title_back_image);
		Drawable backDrawable = this.getResources().getDrawable(R.drawable.back);
		backDrawable.setBounds(0, 0, backDrawable.getMinimumWidth(), backDrawable.getMinimumHeight());
		tv_title_back.setCompoundDrawables(backDrawable, null, null, null);
		// Unlike the area list, this fragment always wires the back arrow, and the arrow sends the
		// same broadcast as onBackPressed.
		tv_title_back.setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent intent = new Intent();

				intent.setAction(MESSAGE_HOSPITAL_DETAIL_BACK);

				getActivity().sendBroadcast(intent);
			}
		});

		((TextView) rootView.findViewById(R.id.title_header_text)).setText(R.string.title_for_choose_location);

		tv_hospital_name = (TextView) rootView.findViewById(R.id.hospital_name);
		tv_number1 = (TextView) rootView.findViewById(R.id.number1);
		tv_number2 = (TextView) rootView.findViewById(R.id.number2);
		tv_hospital_address = (TextView) rootView.findViewById(R.id.hospital_address);
		tv_hospital_link_man = (TextView) rootView.findViewById(R.id.hospital_link_man);
		tv_hospital_link_phone = (TextView) rootView.findViewById(R.id.hospital_link_phone);
		tv_clinic_day = (TextView) rootView.findViewById(R.id.hospital_time);

		// Called after the TextViews are found, because the reply handler writes to them.
		initHospitalDetail(rootView);
		return rootView;
	}

	/*****************************************************************************************
	 * 
	 * 功能描述：请求接种点详细信息并显示
	 * 
	 *****************************************************************************************/
	public void initHospitalDetail(final View rootView)
	{
		// Built in onCreateView, so it is bound to the main thread's looper and may set view text.
		Handler hander = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				json = msg.getData().getString("json");
				JSONObject jsObj = null;
				try
				{
					// An unparseable reply closes the dialog with a message and returns.
					jsObj = new JSONObject(json);
				}
				catch (Exception e)
				{
					progressDialog.dismiss();
					Toast.makeText(getActivity(), "数据异常，请重试！", Toast.LENGTH_LONG).show();
					return;
				}
				try
				{
					String msgId = jsObj.getString("msgId");
					String msgContent = jsObj.getString("msgContent");

					// Dismissed before branching, so every reply that has both msgId and
					// msgContent closes the dialog whichever branch follows.
					progressDialog.dismiss();

					if ("0".equals(msgId))
					{
						// getJSONObject throws when jzdinfo is absent or is not an object, which
						// ends in the catch's error toast.
						JSONObject jsDetail = jsObj.getJSONObject("jzdinfo");
						if (jsDetail != null && !"".equals(jsDetail))
						{
							// A missing field throws into the catch, which says so. Fields already
							// set before it stay shown, and the rest keep their old text.
							tv_hospital_name.setText(jsDetail.getString("organ_name"));
							tv_hospital_address.setText(jsDetail.getString("organ_address"));
							tv_hospital_link_man.setText(jsDetail.getString("link_man"));
							tv_hospital_link_phone.setText(jsDetail.getString("link_phone"));
							tv_clinic_day.setText(jsDetail.getString("clinic_day"));
						}
					}
					else
					{
						// For a non-zero msgId the server's own msgContent is shown, and the
						// fields keep their current text.
						Toast.makeText(getActivity(), msgContent, Toast.LENGTH_LONG).show();
					}
				}
				catch (Exception e)
				{
					progressDialog.dismiss();
					Toast.makeText(getActivity(), "数据异常，请重试！", Toast.LENGTH_LONG).show();
				}
			}
		};
		progressDialog = ProgressDialog.show(getActivity(), "提示", "正在请求请稍等……", true);
		Map<String, String> pMap = new HashMap<String, String>();
		pMap.put("stationid", this.HospitalCode);
		HttpThreadNoDialog thread = new HttpThreadNoDialog(hander);
		thread.doStart("getJzdInfo", pMap, "station");

		// Cancelling the dialog stops the request thread through stopThread.
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface arg0)
			{
				thread.stopThread();
			}
		});
	}

	/**
	 * Consumes the back press and broadcasts MESSAGE_HOSPITAL_DETAIL_BACK; MainHospitalFragment
	 * answers by showing the hospital list again.
	 */
	@Override
	public boolean onBackPressed()
	{
		Intent intent = new Intent();

		intent.setAction(MESSAGE_HOSPITAL_DETAIL_BACK);
		getActivity().sendBroadcast(intent);
		return true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

}
