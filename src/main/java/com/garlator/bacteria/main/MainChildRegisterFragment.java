/*
 * Shows a child registration form that either registers a new child or, when the fromwhere
 * argument is "modify", displays a child's saved details with edit, delete and appointment
 * actions. onCreateView reads the arguments and then calls initView, which binds and enables the
 * fields and wires the selector popups and date pickers; Submit validates the inputs and posts
 * them through HttpThread. Replies arrive on Handler fields that parse a JSON array whose first
 * object carries code, message and often data, where code "0" means success. Delete and order each
 * start with a CheckChildHasVaccine request and then chain a second request from that reply's
 * handler. Closing the page is always signalled by broadcasting MESSAGE_REGISTER_FINISH.
 */
package com.garlator.bacteria.main;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.garlator.bacteria.R;
import com.garlator.bacteria.adapter.BackHandledFragment;
import com.garlator.bacteria.bean.ChildDetailInfo;
import com.garlator.bacteria.bean.LoginAllBean;
import com.garlator.bacteria.utils.webservice.ConnectionDetector;
import com.garlator.bacteria.utils.webservice.HttpThread;
import com.garlator.bacteria.utils.webservice.HttpThreadNoDialog;
import com.garlator.bacteria.utils.webservice.Utils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainChildRegisterFragment extends BackHandledFragment {
	/**
	 * Broadcast action for leaving the page, sent by the title back arrow, onBackPressed and the
	 * OK button of a successful save or delete dialog.
	 */
	public static final String MESSAGE_REGISTER_FINISH = "msg_register_finish";
	/**
	 * Broadcast action sent when the station (location) field is tapped.
	 */
	public static final String MESSAGE_CHOOES_AREA = "msg_choose_area";
	private EditText name_content;
	private TextView brith_content;
	/**
	 * Each selector pairs a *_content view that shows the chosen label with a *_id view that holds
	 * the label's index in the matching option array, as text.
	 */
	private TextView gender_content,gender_id;
	private EditText born_weight_content;
	private TextView born_situation_content,born_situation_id;
	private TextView blood_type_content,blood_type_id;
	private EditText born_hospital_content;
	private EditText id_card_no_content;
	private EditText born_card_no_content;
	private EditText father_name_content;
	private EditText father_work_unit_content;
	private EditText father_id_card_no_content;
	private EditText mother_name_content;
	private EditText mother_work_unit_content;
	private EditText mother_id_card_no_content;
	private EditText mobile_phone_no_content;
	private EditText other_phone_no_content;
	private TextView kjm_content;
	private TextView ygy_content;
	private EditText born_doctor_content;
	private EditText Email_address_1_content;
	private EditText Email_address_2_content;
	private EditText comment_content;
	private EditText residence_address_content;
	private EditText family_address_content;
	private EditText postal_address_content;
    private TextView location_content,location_id;
	private Button btn_submit;
	/**
	 * Holds the child detail JSON passed in modify mode, but handlerCheck, handlerdelete, handlerC
	 * and handlerGetChildpreInfo overwrite it with their reply text, so it keeps the original
	 * detail only until the first of those replies.
	 */
	private String json;
	
	/**
	 * Each popup is rebuilt on every tap of its field; the field keeps the current instance so
	 * that the item and cancel listeners can dismiss it.
	 */
	private PopupWindow pop_gender;//性别
	private PopupWindow pop_blood_type;//血型
	private PopupWindow pop_born_situation;//产出情况	
	
	private LinearLayout ll_main_register_chose_location_title;
	private TextView tv_main_register_chose_location_title;

	private TextView tv_modify;	
	private LinearLayout ll_modify;	
	private TextView tv_order;
	private TextView tv_delete;
	/**
	 * Either "modify" or "" when fromwhere is absent; it chooses between detail/edit mode and new
	 * registration in onCreateView, initView, Submit and the save handler.
	 */
	private String type;
	/**
	 * Child detail from the childDetail argument, set only in modify mode; setModifyMode and
	 * handlerGetChildpreInfo read it.
	 */
	private ChildDetailInfo cdi;
	/**
	 * Sent as child_code by Submit: taken from cdi in modify mode and forced to "" for a new
	 * registration.
	 */
	private String id;
	/**
	 * Target of the next picked date: 0 for none, or one of brith, kjm and ygy.
	 * DateButtonOnClickListener sets it on touch and updateDisplay reads it.
	 */
	private int typeForDate = 0;
	/**
	 * Last date seeded or picked. mMonth is zero-based as Calendar and DatePicker report it, so
	 * updateDisplay adds one before formatting.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * The date field that typeForDate names; updateDisplay's switch writes the picked date to it.
	 */
	private final int brith = 1;
	private final int kjm = 2;
	private final int ygy = 3; 
	/**
	 * The what value that makes msgHandler show the date picker.
	 */
	private static final int SHOW_DATAPICK = 0; 
	private static final int DATE_DIALOG_ID = 1;
	/**
	 * Sent as station_code. It comes from ARG_HOSPITAL_ID for a new child or from cdi in modify
	 * mode; when it and the shown station name are both empty, Submit stops.
	 */
	private String hospital_code = "";
	private String hospital_name = "";
	/**
	 * These five strings are only keys. They are used in the fragment arguments, which are updated
	 * on each pick so a rebuilt view keeps the choice, and in the saved instance state.
	 */
	private String tempGender = "tempGender";
	private String tempBoold = "tempBoold";
	private String tempBornStatus = "tempBornStatus";
	private String tempKjmDate = "tempKjmDate";
	private String tempYgyDate = "tempYgyDate";
	/**
	 * Option lists for the three selectors. Submit turns each label back into a code by its
	 * position, so reordering an array changes the code that is sent.
	 */
	private static final String[] gender = {"男","女"};
	private static final String[] blood_type = {"A型","B型","O型","AB型","未检测"};
	private static final String[] born_situation = {"顺产","难产","剖腹产","其他"};
	/**
	 * One map per key of the detail JSON's data object, holding title (the key) and content (its
	 * value as a string); it is passed to the order screen as childdetailinfo.
	 */
	private List<Map<String, Object>> lstChildDetailInfo = new ArrayList<Map<String, Object>>();
	private List<Date> lstAvailableDates;
	/**
	 * Vaccine rows built by handlerGetChildpreInfo for the order screen; lstLocation holds the
	 * single station taken from cdi.
	 */
	private	List<Map<String, String>> lstBacteria;
	private	List<Map<String, String>> lstLocation;
	
	public static final String ARG_HOSPITAL_ID = "hospital_id";
	public static final String ARG_HOSPITAL_NAME = "hospital_name";
	Toast toast;
	/**
	 * child_code used by the delete and order requests, taken from the fchildno argument in modify
	 * mode.
	 */
	private String selectFchildno;
	/**
	 * One picker shared by the three date fields; the value of typeForDate when a date is set
	 * decides which field receives it.
	 */
	DatePickerDialog dpd;
	/**
	 * Progress dialog of the latest request. Each request replaces it, and the handlers dismiss
	 * whichever dialog is current at that moment.
	 */
	ProgressDialog progressDialog;
	
	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public MainChildRegisterFragment() {
	}
	/**
	 * Returns a new instance of this fragment.
	 */
	public static MainChildRegisterFragment newInstance(String id) {
		// Stores the id under the key hello only; the mode and data keys that onCreateView reads
		// are separate from this one.
		MainChildRegisterFragment fragment = new MainChildRegisterFragment();
		Bundle args = new Bundle();
		args.putString("hello", id);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.activity_main_child_register, container, false);
		// The mode, the child data and any selector values saved earlier are all read from this
		// bundle, so it must be non-null.
		Bundle args = getArguments();
		type = args.getString("fromwhere") == null ? "" : args
				.getString("fromwhere");
		if (type.equals("modify")) {
			// Parsed into lstChildDetailInfo straight away; setLstChildDetailInfo leaves the list
			// empty when the reply code is not "0".
			json = (String) args.get("json");
			setLstChildDetailInfo();
			selectFchildno = (String) args.get("fchildno");
			cdi = (ChildDetailInfo) args.getSerializable("childDetail");
		}else{
			// For a new child the station comes from the hospital arguments. They must be set
			// before initView, which copies them into location_id and location_content.
			hospital_code = args.getString(ARG_HOSPITAL_ID);  
			hospital_name = args.getString(ARG_HOSPITAL_NAME);  
		}
		// Requesting focus on a hidden view makes focus start there rather than in one of the
		// input fields.
		TextView tv_hidden = (TextView) rootView.findViewById(R.id.main_text_binding_blank);
		tv_hidden.requestFocus();
		initView(rootView);
		// New-registration defaults use the values that the pickers stored in the arguments, or
		// else the first gender, the last blood type option, the first birth status and empty
		// vaccine dates. After the second gender is picked, tempGender holds that label and a
		// rebuilt view shows it instead of the default.
		if (!type.equals("modify")) {
			gender_content.setText(args.getCharSequence(tempGender) == null ? gender[0]
					: args.getCharSequence(tempGender));
			blood_type_content.setText(args.getCharSequence(tempBoold) == null ? blood_type[4]
					: args.getCharSequence(tempBoold));
			born_situation_content.setText(args.getCharSequence(tempBornStatus) == null ? born_situation[0]
					: args.getCharSequence(tempBornStatus));
			kjm_content.setText(args.getCharSequence(tempKjmDate) == null ? ""
					: args.getCharSequence(tempKjmDate));
			ygy_content.setText(args.getCharSequence(tempYgyDate) == null ? ""
					: args.getCharSequence(tempYgyDate));
		}
		// On re-creation the view is set up as above, then the five selector and date texts written
		// in onSaveInstanceState are put back.
		if (savedInstanceState != null) {
			 gender_content.setText(savedInstanceState
	                 .getString(tempGender));
			 blood_type_content.setText(savedInstanceState
	                 .getString(tempBoold));
			 born_situation_content.setText(savedInstanceState
	                 .getString(tempBornStatus));
			 kjm_content.setText(savedInstanceState
	                 .getString(tempKjmDate));
			 ygy_content.setText(savedInstanceState
	                 .getString(tempYgyDate));
		}
		return rootView;
	}

	/**
	 * Binds every view, disables all inputs, then either enables them for a new registration or
	 * leaves them read-only in modify mode until tv_modify is pressed. It also wires the selector
	 * popups, submit button and date pickers. type, hospital_code and hospital_name must already
	 * be set.
	 */
	private void initView(View rootView) {
		TextView tv_title_back = (TextView) rootView.findViewById(R.id.title_back_image);
		// setCompoundDrawables draws nothing without bounds, so the back icon gets bounds of its
		// minimum size first.
		Drawable backDrawable =getResources().getDrawable(R.drawable.back);
		backDrawable.setBounds(0, 0,backDrawable.getMinimumWidth(),backDrawable.getMinimumHeight());     
		tv_title_back.setCompoundDrawables(backDrawable, null,null, null);
		// The back arrow broadcasts MESSAGE_REGISTER_FINISH, the same as onBackPressed.
		tv_title_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setAction(MESSAGE_REGISTER_FINISH);
				getActivity().sendBroadcast(intent);
			}
		});
		TextView tv_title = (TextView)rootView.findViewById(R.id.title_header_text);
		tv_title.setText(R.string.title_for_register_child_page);
		tv_main_register_chose_location_title = (TextView)rootView.findViewById(R.id.tv_main_register_chose_location_title);
		ll_main_register_chose_location_title = (LinearLayout)rootView.findViewById(R.id.ll_main_register_chose_location_title);		
		ll_modify = (LinearLayout)rootView.findViewById(R.id.ll_register_child_page_modify);	
	    //主页面
		name_content = (EditText)rootView.findViewById(R.id.main_register_name_content);
		brith_content = (TextView)rootView.findViewById(R.id.main_register_brith_content);
		gender_id = (TextView)rootView.findViewById(R.id.main_choose_gender_id);
		gender_content = (TextView)rootView.findViewById(R.id.main_register_gender_content);
		born_weight_content = (EditText)rootView.findViewById(R.id.main_register_weight_content);
		born_situation_id = (TextView)rootView.findViewById(R.id.main_born_situation_id);
		born_situation_content = (TextView)rootView.findViewById(R.id.main_register_born_situation_content);
		blood_type_id = (TextView)rootView.findViewById(R.id.main_choose_blood_type_id);
		blood_type_content = (TextView)rootView.findViewById(R.id.main_register_blood_type_content);
		born_hospital_content = (EditText)rootView.findViewById(R.id.main_register_born_hospital_content);
		id_card_no_content = (EditText)rootView.findViewById(R.id.main_register_id_card_no_content);
		born_card_no_content = (EditText)rootView.findViewById(R.id.main_register_born_card_no_content);
		father_name_content = (EditText)rootView.findViewById(R.id.main_register_father_name_content);
		father_work_unit_content = (EditText)rootView.findViewById(R.id.main_register_father_work_unit_content);
		father_id_card_no_content = (EditText)rootView.findViewById(R.id.main_register_father_id_card_no_content);
		mother_name_content = (EditText)rootView.findViewById(R.id.main_register_mother_name_content);
		mother_work_unit_content = (EditText)rootView.findViewById(R.id.main_register_mother_work_unit_content);
		mother_id_card_no_content = (EditText)rootView.findViewById(R.id.main_register_mother_id_card_no_content);
		mobile_phone_no_content = (EditText)rootView.findViewById(R.id.main_register_mobile_phone_no_content);
		other_phone_no_content = (EditText)rootView.findViewById(R.id.main_register_other_phone_no_content);
		kjm_content = (TextView)rootView.findViewById(R.id.main_register_kjm_bacteria_date_content);
		ygy_content = (TextView)rootView.findViewById(R.id.main_register_ygy_bacteria_date_content);
		born_doctor_content = (EditText)rootView.findViewById(R.id.main_register_born_doctor_content);
		Email_address_1_content = (EditText)rootView.findViewById(R.id.main_register_Email_address_1_content);
		Email_address_2_content = (EditText)rootView.findViewById(R.id.main_register_Email_address_2_content);
		comment_content = (EditText)rootView.findViewById(R.id.main_register_comment_content);
		residence_address_content = (EditText)rootView.findViewById(R.id.main_register_residence_address_content);
		family_address_content = (EditText)rootView.findViewById(R.id.main_register_family_address_content);
		postal_address_content = (EditText)rootView.findViewById(R.id.main_register_postal_address_content);
		
		location_id = (TextView)rootView.findViewById(R.id.main_choose_location_id);
		// In modify mode setModifyMode later replaces these with the child's own station.
		location_id.setText(hospital_code);
		location_content = (TextView)rootView.findViewById(R.id.main_register_chose_location_content);
		location_content.setText(hospital_name);
		
		btn_submit = (Button)rootView.findViewById(R.id.submit);	
		
		// Everything starts disabled. The branch below enables the fields for a new child; in
		// modify mode they wait for the first tap on tv_modify.
		brith_content.setEnabled(false);
		gender_content.setEnabled(false);
		blood_type_content.setEnabled(false);
		born_situation_content.setEnabled(false);
		kjm_content.setEnabled(false);
		ygy_content.setEnabled(false);
		name_content.setEnabled(false);
		comment_content.setEnabled(false);
		born_weight_content.setEnabled(false);
		id_card_no_content.setEnabled(false);
		born_hospital_content.setEnabled(false);
		born_doctor_content.setEnabled(false);
		born_card_no_content.setEnabled(false);
		father_name_content.setEnabled(false);
		father_work_unit_content.setEnabled(false);
		father_id_card_no_content.setEnabled(false);
		mother_name_content.setEnabled(false);
		mother_work_unit_content.setEnabled(false);
		mother_id_card_no_content.setEnabled(false);
		mobile_phone_no_content.setEnabled(false);
		residence_address_content.setEnabled(false);
		family_address_content.setEnabled(false);	
		postal_address_content.setEnabled(false);
		Email_address_1_content.setEnabled(false);
		Email_address_2_content.setEnabled(false);
		other_phone_no_content.setEnabled(false);	
		
		// Detail mode hides the station chooser and the submit button, and tv_modify acts as both
		// the edit and the submit button.
		if(type.equals("modify")){
			tv_title.setText(getResources().getString(R.string.child_detail_title));
			tv_main_register_chose_location_title.setVisibility(View.GONE);
			ll_main_register_chose_location_title.setVisibility(View.GONE);
            btn_submit.setVisibility(View.GONE);
            // Fills the fields from cdi, so it has to run after all the views above are bound.
            setModifyMode();
            tv_delete = (TextView)rootView.findViewById(R.id.tv_delete);
            tv_delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                	deleteChild();
                }
            });	
            tv_modify = (TextView)rootView.findViewById(R.id.tv_modify);
            tv_modify.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                	// The button's label is its state. Once it shows the submit label the next tap
                	// calls Submit; otherwise the tap switches it to that label and enables the
                	// fields. The save handler puts the edit label back after a successful save.
                	if("提交".equals(tv_modify.getText().toString())){
                		Submit();
                	}else{
                		tv_modify.setText("提交");
                		brith_content.setEnabled(true);
                		gender_content.setEnabled(true);
                		blood_type_content.setEnabled(true);
                		born_situation_content.setEnabled(true);
                		kjm_content.setEnabled(true);
                		ygy_content.setEnabled(true);
                		name_content.setEnabled(true);
                		comment_content.setEnabled(true);
                		born_weight_content.setEnabled(true);
                		id_card_no_content.setEnabled(true);
                		born_hospital_content.setEnabled(true);
                		born_doctor_content.setEnabled(true);
                		born_card_no_content.setEnabled(true);
                		father_name_content.setEnabled(true);
                		father_work_unit_content.setEnabled(true);
                		father_id_card_no_content.setEnabled(true);
                		mother_name_content.setEnabled(true);
                		mother_work_unit_content.setEnabled(true);
                		mother_id_card_no_content.setEnabled(true);
                		mobile_phone_no_content.setEnabled(true);
                		residence_address_content.setEnabled(true);
                		family_address_content.setEnabled(true);	
                		postal_address_content.setEnabled(true);
                		Email_address_1_content.setEnabled(true);
                		Email_address_2_content.setEnabled(true);
                		other_phone_no_content.setEnabled(true);		
                	}
                }
            });	
            tv_order = (TextView)rootView.findViewById(R.id.tv_order);
            tv_order.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                	Order();
                }
            });	
        }else{
        	ll_modify.setVisibility(View.GONE);
    		brith_content.setEnabled(true);
    		gender_content.setEnabled(true);
    		blood_type_content.setEnabled(true);
    		born_situation_content.setEnabled(true);
    		kjm_content.setEnabled(true);
    		ygy_content.setEnabled(true);
    		name_content.setEnabled(true);
    		comment_content.setEnabled(true);
    		born_weight_content.setEnabled(true);
    		id_card_no_content.setEnabled(true);
    		born_hospital_content.setEnabled(true);
    		born_doctor_content.setEnabled(true);
    		born_card_no_content.setEnabled(true);
    		father_name_content.setEnabled(true);
    		father_work_unit_content.setEnabled(true);
    		father_id_card_no_content.setEnabled(true);
    		mother_name_content.setEnabled(true);
    		mother_work_unit_content.setEnabled(true);
    		mother_id_card_no_content.setEnabled(true);
    		mobile_phone_no_content.setEnabled(true);
    		residence_address_content.setEnabled(true);
    		family_address_content.setEnabled(true);	
    		postal_address_content.setEnabled(true);
    		Email_address_1_content.setEnabled(true);
    		Email_address_2_content.setEnabled(true);
    		other_phone_no_content.setEnabled(true);			
        }
		
		// Tapping the station field only broadcasts MESSAGE_CHOOES_AREA; the fragment does not
		// change the station itself here.
		location_content.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setAction(MESSAGE_CHOOES_AREA);
				getActivity().sendBroadcast(intent);
			}
		});
		
		// Each tap closes the keyboard, builds a fresh full-screen popup listing the two gender
		// labels with ids "0" and "1", and shows it at the bottom of this fragment's view.
		gender_content.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				closeBoard(getActivity());
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View view = inflater.inflate(R.layout.pop_mian_list, null);
				pop_gender = new PopupWindow(view, LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT, false);

				List<Map<String, Object>> list_item = new ArrayList<Map<String, Object>>();
				// Each row map holds id (the index as text) and name (the label);
				// ItemListViewAdapter shows both, and the item listener reads them back.
				for (int i = 0; i < gender.length; i++) {
					Map<String, Object> hMap = new HashMap<String, Object>();
					hMap.put("id", "" + i);
					hMap.put("name", gender[i]);
					list_item.add(hMap);
				}
				ListView lv_item_list = (ListView) view
						.findViewById(R.id.main_item_list);
				lv_item_list.setAdapter(new ItemListViewAdapter(view
						.getContext(), list_item));
				lv_item_list.setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						ListView listViewTemp = (ListView) arg0;
						// getItemAtPosition returns the adapter's row map, and the HashMap cast
						// holds because every row above is built as a HashMap.
						@SuppressWarnings("unchecked")
						HashMap<String, String> map = (HashMap<String, String>) listViewTemp
								.getItemAtPosition(arg2);
						gender_id.setText(map.get("id"));
						gender_content.setText(map.get("name"));
						// The label is also stored in the arguments under tempGender so that
						// onCreateView restores it when the view is rebuilt.
						Bundle args = getArguments();
						args.putCharSequence(tempGender, gender_content.getText());
						Log.i("mm", "item.gender.setOnClickListener ");
						pop_gender.dismiss();
					}
				});

				Button btnCancel = (Button) view
						.findViewById(R.id.main_choose_cancel);

				btnCancel.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						pop_gender.dismiss();
					}
				});

				// The popup is made focusable and outside-touchable so that it takes input ahead
				// of the form beneath it.
				pop_gender.setOutsideTouchable(true);
				pop_gender.setFocusable(true);

				View parent = getView();
				pop_gender.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			}
		});
		
		blood_type_content.setFocusable(false);
		// Same popup pattern as gender, over the five blood type labels, storing the pick under
		// tempBoold.
		blood_type_content.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				closeBoard(getActivity());
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View view = inflater.inflate(R.layout.pop_mian_list, null);
				pop_blood_type = new PopupWindow(view, LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT, false);

				List<Map<String, Object>> list_item = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < blood_type.length; i++) {
					Map<String, Object> hMap = new HashMap<String, Object>();
					hMap.put("id", "" + i);
					hMap.put("name", blood_type[i]);
					list_item.add(hMap);
				}
				ListView lv_item_list = (ListView) view
						.findViewById(R.id.main_item_list);
				lv_item_list.setAdapter(new ItemListViewAdapter(view
						.getContext(), list_item));
				lv_item_list.setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						ListView listViewTemp = (ListView) arg0;
						@SuppressWarnings("unchecked")
						HashMap<String, String> map = (HashMap<String, String>) listViewTemp
								.getItemAtPosition(arg2);
						blood_type_id.setText(map.get("id"));
						blood_type_content.setText(map.get("name"));
						Bundle args = getArguments();
						args.putCharSequence(tempBoold, blood_type_content.getText());
						Log.i("mm", "item.gender.setOnClickListener ");
						pop_blood_type.dismiss();
					}
				});

				Button btnCancel = (Button) view
						.findViewById(R.id.main_choose_cancel);

				btnCancel.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						pop_blood_type.dismiss();
					}
				});

				pop_blood_type.setOutsideTouchable(true);
				pop_blood_type.setFocusable(true);

				View parent = getView();
				pop_blood_type.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			}
		});		
		
		// Same popup pattern over the four birth status labels. Here the popup is dismissed first,
		// and the row is then read from the list view passed to the listener.
		born_situation_content.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				closeBoard(getActivity());
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View view = inflater.inflate(R.layout.pop_mian_list, null);
				pop_born_situation = new PopupWindow(view, LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT, false);

				List<Map<String, Object>> list_item = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < born_situation.length; i++) {
					Map<String, Object> hMap = new HashMap<String, Object>();
					hMap.put("id", "" + i);
					hMap.put("name", born_situation[i]);
					list_item.add(hMap);
				}
				ListView lv_item_list = (ListView) view
						.findViewById(R.id.main_item_list);
				lv_item_list.setAdapter(new ItemListViewAdapter(view
						.getContext(), list_item));
				lv_item_list.setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						pop_born_situation.dismiss();
						ListView listViewTemp = (ListView) arg0;
						@SuppressWarnings("unchecked")
						HashMap<String, String> map = (HashMap<String, String>) listViewTemp
								.getItemAtPosition(arg2);
						born_situation_id.setText(map.get("id"));
						born_situation_content.setText(map.get("name"));
						Bundle args = getArguments();
						args.putCharSequence(tempBornStatus, born_situation_content.getText());
						Log.i("mm", "item.gender.setOnClickListener ");
					}
				});

				Button btnCancel = (Button) view
						.findViewById(R.id.main_choose_cancel);

				btnCancel.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						pop_born_situation.dismiss();
					}
				});

				pop_born_situation.setOutsideTouchable(true);
				pop_born_situation.setFocusable(true);

				View parent = getView();
				pop_born_situation.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			}
		});		
		
		// lastClick starts at 0, so the first tap always submits, and a tap within 1000 ms of the
		// last accepted one shows a toast instead. With taps at t, t+800 ms and t+1200 ms, the
		// first and third submit. lastClick is updated even when Submit stops at a validation
		// alert.
		btn_submit.setOnClickListener(new OnClickListener() {
    		long lastClick;
			
			@Override
			public void onClick(View arg0) { 
				if (System.currentTimeMillis() - lastClick <= 1000) {
					Toast.makeText(getActivity().getApplicationContext(), "点那么快干什么!!!", Toast.LENGTH_LONG).show();
	            }else{
	            	Submit();
					lastClick = System.currentTimeMillis();
	            }	
			}
		});
		
		// Must come after the date views are bound, because it attaches touch listeners to them.
		DateViewSetting();		
	}	
	
    /**
     * Closes the soft keyboard before a selector popup opens; the toggle is issued only while the
     * input method manager reports itself active.
     */
    public static void closeBoard(Context mcontext){           
        InputMethodManager imm = (InputMethodManager) mcontext.getSystemService(Context.INPUT_METHOD_SERVICE);     
        if (imm.isActive()) {
            imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY,InputMethodManager.HIDE_NOT_ALWAYS);        
        }
    }  
    
    /**
     * Parses json as an array whose first object has code, message and data. When code is "0",
     * each key of data becomes one title/content row in lstChildDetailInfo, replacing the old
     * rows. An empty array shows a child-not-found toast, and malformed JSON is only logged.
     */
    private void setLstChildDetailInfo(){
    	try {
			JSONArray jsArray = new JSONArray(json);
			if(jsArray != null && jsArray.length() > 0) {
				JSONObject jsObj = jsArray.getJSONObject(0);
				String flag = jsObj.getString("code");			
				// Reading message and data before the code check means a reply missing either one
				// throws JSONException and the list is not filled.
				jsObj.getString("message");
				JSONObject jsChildDetail = jsObj.getJSONObject("data");
				if(flag.equals("0")){
					Map<String, Object> item;
					lstChildDetailInfo.clear();
					String strKey;
					Iterator it = jsChildDetail.keys();
					while (it.hasNext()) {
						item = new HashMap<String, Object>();
						strKey = it.next().toString();
						item.put("title", strKey);
						item.put("content",jsChildDetail.getString(strKey));
						lstChildDetailInfo.add(item);
					}
					return;
				}				
			}else{
			Toast toast1 = Toast.makeText(getActivity().getApplicationContext(),
					"未查询到儿童", Toast.LENGTH_LONG);
			toast1.setGravity(Gravity.CENTER, 0, 0);
			toast1.show();
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
    }
    
    /**
     * Copies each ChildDetailInfo value into its field and copies the station into both the views
     * and hospital_code/hospital_name, which Submit sends. When cdi is null nothing is filled and
     * the form stays blank.
     */
    private void setModifyMode(){
    	if(cdi!=null){
    	id = cdi.getChild_code();
    	name_content.setText(cdi.getChild_name());
    	brith_content.setText(cdi.getChild_birth_date());
    	gender_content.setText(cdi.getChild_sex_name());
    	born_weight_content.setText(cdi.getChild_birth_weight());  
		
		//产出信息
    	born_situation_content.setText(cdi.getChild_birth_status_name());
    	blood_type_content.setText(cdi.getChild_blood_type_name());
    	
    	born_hospital_content.setText(cdi.getChild_birth_hospital());
    	id_card_no_content.setText(cdi.getChild_id_card());	
		
		//出生证信息
    	born_card_no_content.setText(cdi.getChild_birth_code());	
		
		//父亲信息
    	father_name_content.setText(cdi.getChild_parent_name());
    	father_work_unit_content.setText(cdi.getChild_parent_company());
    	father_id_card_no_content.setText(cdi.getChild_parent_id_card());		
		
    	//母亲信息
    	mother_name_content.setText(cdi.getChild_monther_name());
    	mother_work_unit_content.setText(cdi.getChild_monther_company());
    	mother_id_card_no_content.setText(cdi.getChild_monther_id_card());	
		
    	//联系方式
    	mobile_phone_no_content.setText(cdi.getChild_mobile_number());	
    	other_phone_no_content.setText(cdi.getChild_phone_number());	
		
    	//卡介苗接种日期
    	kjm_content.setText(cdi.getB001_date());			
		
    	//乙肝1接种日期
    	ygy_content.setText(cdi.getB063_date());	
		
		//接生医生
    	born_doctor_content.setText(cdi.getChild_birth_doctor());	
		
    	Email_address_1_content.setText(cdi.getChild_email_1());	
    	Email_address_2_content.setText(cdi.getChild_email_2());	
		
		//备注
    	comment_content.setText(cdi.getChild_remark());
		
    	//户籍信息
		//户籍地址
    	residence_address_content.setText(cdi.getChild_residence_address());
		//家庭地址
    	family_address_content.setText(cdi.getChild_address());	
    	postal_address_content.setText(cdi.getChild_post_address());			
		
    	//接种点
    	location_id.setText(cdi.getStation_code());
    	location_content.setText(cdi.getStation_name());	
    	
    	hospital_code = cdi.getStation_code();
    	hospital_name = cdi.getStation_name();
    	}
    }
    
	/**
	 * Checks the inputs in form order and stops at the first failure with one alert, so each tap
	 * reports one problem. Only when every check passes does it build the parameter map and start
	 * the SaveUserChildDetails request, whose reply goes to handler.
	 */
	private void Submit() {
		
		// A new registration always sends an empty child_code; modify mode keeps the code taken
		// from cdi.
		if(!type.equals("modify")){
			id = "";
		}
		
		// 儿童姓名
		String name = getEditTextValue(name_content);
		// The child name is checked only for special characters here; no later check requires it
		// to be non-empty.
		if(Utils.isSpecial(name)){
			new AlertDialog.Builder(getActivity()).setTitle("消息提示")
			.setMessage("儿童姓名输入非法！包含特殊字符！").setPositiveButton("确定", null)
			.show();
			return;
		}
		// 出生日期
		String birth = brith_content.getText().toString().trim();
		// 性别
		String sex = gender_content.getText().toString().trim();
		// 体重
		String weight = getEditTextValue(born_weight_content);
		if(weight != null && !"".equals(weight)){
			if(Utils.isSpecial(weight)){
				new AlertDialog.Builder(getActivity()).setTitle("消息提示")
				.setMessage("出生体重输入非法！包含特殊字符！").setPositiveButton("确定", null)
				.show();
				return;
			}
			if(!Utils.isNumber(weight)){
				new AlertDialog.Builder(getActivity()).setTitle("消息提示")
				.setMessage("出生体重输入不正确！").setPositiveButton("确定", null)
				.show();
				return;
			}
			// parseInt runs only after Utils.isNumber has accepted the text. The accepted range is
			// 300 to 32766 inclusive, so 3200 passes while 250 or 40000 is rejected.
			int weiInt = Integer.parseInt(weight);
			if(weiInt < 300 || weiInt > 32766){
				new AlertDialog.Builder(getActivity()).setTitle("消息提示")
				.setMessage("出生体重输入必须在300~32766之间！").setPositiveButton("确定", null)
				.show();
				return;
			}
		}
		// 血型
		String blood = blood_type_content.getText().toString().trim();
		// 身份证号
		String cid = getEditTextValue(id_card_no_content);
		// The ID number is optional, but a non-empty value must pass Utils.isChar; the father's
		// and mother's ID numbers below follow the same rule.
		if(cid != null && !"".equals(cid) && !Utils.isChar(cid)){
			new AlertDialog.Builder(getActivity()).setTitle("消息提示")
			.setMessage("身份证号输入不正确！").setPositiveButton("确定", null)
			.show();
			return;
		}
		// 出生医院
		String hospital = getEditTextValue(born_hospital_content);
		if(hospital != null && !"".equals(hospital)){
			if(checkSpecial(hospital, "出生医院") == false){
				return;
			}
		}
		// 接生医生
		String doctor = getEditTextValue(born_doctor_content);
		if(doctor != null && !"".equals(doctor)){
			if(checkSpecial(doctor, "接生医生") == false){
				return;
			}
		}
		// 出生证号
		String birthno = born_card_no_content.getText().toString().trim();
		// Read straight from the view rather than through getEditTextValue; an empty value is
		// allowed.
		if(birthno != null && !"".equals(birthno) && !Utils.isChar(birthno)){
			new AlertDialog.Builder(getActivity()).setTitle("消息提示")
			.setMessage("出生证号输入不正确！").setPositiveButton("确定", null)
			.show();
			return;
		}		
		// 出生情况
		String csqk = born_situation_content.getText().toString().trim();
		// 父亲姓名
		String fathername = getEditTextValue(father_name_content);
		if(fathername != null && !"".equals(fathername)){
			if(checkSpecial(fathername, "父亲姓名") == false){
				return;
			}
		}
		// 父亲单位
		String fatherunit = getEditTextValue(father_work_unit_content);
		if(fatherunit != null && !"".equals(fatherunit)){
			if(checkSpecial(fatherunit, "父亲单位") == false){
				return;
			}
		}
		// 父亲身份证号
		String fatherid = getEditTextValue(father_id_card_no_content);
		if(fatherid != null && !"".equals(fatherid) && !Utils.isChar(fatherid)){
			new AlertDialog.Builder(getActivity()).setTitle("消息提示")
			.setMessage("父亲身份证号输入不正确！").setPositiveButton("确定", null)
			.show();
			return;
		}
		// 母亲姓名
		String mothername = getEditTextValue(mother_name_content);
		if(mothername != null && !"".equals(mothername)){
			if(checkSpecial(mothername, "母亲姓名") == false){
				return;
			}
		}
		// 母亲单位
		String motherunit = getEditTextValue(mother_work_unit_content);
		if(motherunit != null && !"".equals(motherunit)){
			if(checkSpecial(motherunit, "母亲单位") == false){
				return;
			}
		}
		// 母亲身份证号
		String motherid = getEditTextValue(mother_id_card_no_content);
		if(motherid != null && !"".equals(motherid) && !Utils.isChar(motherid)){
			new AlertDialog.Builder(getActivity()).setTitle("消息提示")
			.setMessage("母亲身份证号输入不正确！").setPositiveButton("确定", null)
			.show();
			return;
		}		
		// 移动电话
		String mobphone = getEditTextValue(mobile_phone_no_content);
		// 其他电话
		String otherphone = getEditTextValue(other_phone_no_content);
		// The other phone is optional, but a non-empty value must pass Utils.isNumber; the mobile
		// phone is checked later, in checkInput.
		if(otherphone != null && !"".equals(otherphone) && !Utils.isNumber(otherphone)){
			new AlertDialog.Builder(getActivity()).setTitle("消息提示")
			.setMessage("其他电话输入不正确！").setPositiveButton("确定", null)
			.show();
			return;
		}
		// 户籍地址
		String hjaddress = getEditTextValue(residence_address_content);
		if(hjaddress != null && !"".equals(hjaddress)){
			if(checkSpecial(hjaddress, "户籍地址") == false){
				return;
			}
		}
		// 家庭地址
		String jtaddress = getEditTextValue(family_address_content);
		if(jtaddress != null && !"".equals(jtaddress)){
			if(checkSpecial(jtaddress, "家庭地址") == false){
				return;
			}
		}
		// 通讯地址
		String txaddress = getEditTextValue(postal_address_content);
		if(txaddress != null && !"".equals(txaddress)){
			if(checkSpecial(txaddress, "通讯地址") == false){
				return;
			}
		}	
		// 电子邮件1
		String email1 = getEditTextValue(Email_address_1_content);
		if(email1 != null && !"".equals(email1)){
			if(checkSpecial(email1, "电子邮件1") == false){
				return;
			}
		}	
		// 电子邮件2
		String email2 = getEditTextValue(Email_address_2_content);
		if(email2 != null && !"".equals(email2)){
			if(checkSpecial(email2, "电子邮件2") == false){
				return;
			}
		}		

		// 备注
		String remark = getEditTextValue(comment_content);
		if(remark != null && !"".equals(remark)){
			if(checkSpecial(remark, "备注") == false){
				return;
			}
		}
		// 卡介苗日期
		String b001 = kjm_content.getText().toString().trim();
		// 乙肝1日期
		String b063 = ygy_content.getText().toString().trim();

		//检查必输项
		if(checkInput(birth, sex, mobphone) == false){
			return;
		}  
		//检查日期
		if(checkDate(birth, b001, b063) == false){
			return;
		} 
		
		// 地点选择
		String location = location_content.getText().toString().trim();
		// Stops only when both the shown station name and hospital_code are empty; station_code
		// itself is always taken from hospital_code.
		if ((location == null || "".equals(location))
				&& (hospital_code == null || "".equals(hospital_code))) {
			new AlertDialog.Builder(getActivity()).setTitle("消息提示")
			.setMessage("请选择接种点！").setPositiveButton("确定", null)
			.show();
			return;
		} else {
			// LinkedHashMap keeps insertion order, so the parameters reach HttpThread in the order
			// listed.
			Map<String, String> paramMap = new LinkedHashMap<String, String>();
			paramMap.put("child_code",id == null ? "" : id);
			paramMap.put("child_name", name);
			paramMap.put("child_birth_date", birth);
			// child_sex starts as "" and becomes a code chosen by the label's index in gender: the
			// first label sends 1001 and the second 1002. Text matching neither label sends "".
			// Birth status (1001–1004) and blood type (1001–1005) follow the same pattern.
			paramMap.put("child_sex", "");
			if (gender[0].equals(sex)) {
				paramMap.put("child_sex", "1001");
			}else if(gender[1].equals(sex)){
				paramMap.put("child_sex", "1002");
			}
			paramMap.put("child_birth_weight", weight);		
			paramMap.put("child_birth_status", "");
			if (born_situation[0].equals(csqk)) {
				paramMap.put("child_birth_status", "1001");
			}else if(born_situation[1].equals(csqk)){
				paramMap.put("child_birth_status", "1002");
			}else if(born_situation[2].equals(csqk)){
				paramMap.put("child_birth_status", "1003");
			}else if(born_situation[3].equals(csqk)){
				paramMap.put("child_birth_status", "1004");
			}
			paramMap.put("child_blood_type", "");
			if (blood_type[0].equals(blood)) {
				paramMap.put("child_blood_type", "1001");
			}else if(blood_type[1].equals(blood)){
				paramMap.put("child_blood_type", "1002");
			}else if(blood_type[2].equals(blood)){
				paramMap.put("child_blood_type", "1003");
			}else if(blood_type[3].equals(blood)){
				paramMap.put("child_blood_type", "1004");
			}else if(blood_type[4].equals(blood)){
				paramMap.put("child_blood_type", "1005");
			}
			paramMap.put("child_birth_hospital", hospital);		
			paramMap.put("child_id_card", cid);	
			paramMap.put("child_birth_code", birthno);	
			paramMap.put("child_parent_name", fathername);	
			paramMap.put("child_parent_company", fatherunit);		
			paramMap.put("child_parent_id_card", fatherid);		
			paramMap.put("child_monther_name", mothername);		
			paramMap.put("child_monther_company", motherunit);		
			paramMap.put("child_monther_id_card", motherid);		
			paramMap.put("child_mobile_number", mobphone);		
			paramMap.put("child_phone_number", otherphone);		
			paramMap.put("b001_date", b001);		
			paramMap.put("b063_date", b063);		
			paramMap.put("child_birth_doctor", doctor);		
			paramMap.put("child_email_1", email1);		
			paramMap.put("child_email_2", email2);				
			paramMap.put("child_remark", remark);		
			paramMap.put("child_residence_address", hjaddress);		
			paramMap.put("child_address", jtaddress);	
			paramMap.put("child_post_address", txaddress);	
			
			String methodName = "SaveUserChildDetails";
			LoginAllBean loginAllBean = LoginAllBean.getInstance();
			// Login state comes from the LoginAllBean singleton. Without a login bean or its child
			// bean, nothing is sent and a login-timeout toast is shown.
			if (loginAllBean.getLoginJsonBean() != null) {
				if (loginAllBean.getLoginJsonBean().getLoginChildBean() != null) {
					paramMap.put("user_name", loginAllBean.getLoginJsonBean().getLoginChildBean().getLogin_name());		
					paramMap.put("station_code", hospital_code);	
					
					String serviceName = "Child";
					// The dialog is created before the thread and passed into it. Making it
					// cancelable afterwards lets the user cancel, and cancelling calls stopThread.
					progressDialog = ProgressDialog.show(getActivity(), "提示", "正在请求请稍等……", true);
					HttpThread thread = new HttpThread(handler);
					thread.doStart(methodName, paramMap, serviceName, progressDialog);
					progressDialog.setCancelable(true);
					//设置progressdialog的取消监听器
					progressDialog.setOnCancelListener(new OnCancelListener(){
	                // 实现onCancel(DialogInterface dialog)方法，该方法在progressdialog被取消时执行
						@Override
						public void onCancel(DialogInterface dialog) {
							thread.stopThread();
						}});
				} else {
					toast = Toast.makeText(getActivity().getApplicationContext(),
							"登录超时，请重新登录！", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}else{
				toast = Toast.makeText(getActivity().getApplicationContext(),
						"登录超时，请重新登录！", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();			
			}	
		}
	}
	
	/**
	 * Handles the save reply. Code "0" shows a success alert whose OK button broadcasts
	 * MESSAGE_REGISTER_FINISH; in modify mode it also puts tv_modify back to the edit label. Any
	 * other code shows the server's message with a plain OK.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message m) {
			// The reply text arrives in the message's data bundle under the key json.
			String json = m.getData().getString("json").toString();			
			try {
				JSONArray jsArr = new JSONArray(json);
				JSONObject jsObject = jsArr.getJSONObject(0);
				String result = jsObject.getString("code");
				String message = jsObject.getString("message");				
				// The dialog is dismissed only after code and message have both been read.
				progressDialog.dismiss();// 关闭提示框
				if ("0".equals(result)) {
					String strMessageString = "登记成功！";
					if(type.equals("modify")){
						tv_modify.setText("编辑");
						strMessageString = "修改成功！";
					}						
					new AlertDialog.Builder(getActivity()).setTitle("消息提示")
							.setMessage(strMessageString).setPositiveButton("确定",
									new Dialog.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
		                                    Intent intent = new Intent();
		                                    intent.setAction(MESSAGE_REGISTER_FINISH);
		                                    getActivity().sendBroadcast(intent);
										}
									}).create().show();
				} else {
					new AlertDialog.Builder(getActivity()).setTitle("消息提示")
							.setMessage(message).setPositiveButton("确定", null)
							.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Sends delRegisterChild to the childinfo service with the given id, and its reply goes to
	 * handlerDeleteChild.
	 */
	public void delRegisterChildById(String id) {
		progressDialog = ProgressDialog.show(getActivity(), "提示", "正在请求请稍等……", false);
		HttpThread thread = new HttpThread(handlerDeleteChild);
		Map<String, String> paramMap = new LinkedHashMap<String, String>();
		paramMap.put("id", id);
		thread.doStart("delRegisterChild", paramMap, "childinfo",
				progressDialog);
		progressDialog.setCancelable(true);
		// 设置progressdialog的取消监听器
		progressDialog.setOnCancelListener(new OnCancelListener() {
			// 实现onCancel(DialogInterface
			// dialog)方法，该方法在progressdialog被取消时执行
			@Override
			public void onCancel(DialogInterface dialog) {
				thread.stopThread();
			}
		});
	}

	/**
	 * Expects a different reply shape from the other handlers: a plain array whose element 0 is
	 * the result code and element 1 the message. On "0" the OK button runs moveIntent, which
	 * closes the page; otherwise the message is only shown.
	 */
	Handler handlerDeleteChild = new Handler() {
		public void handleMessage(Message m) {
			String json = m.getData().getString("json").toString();
			try {
				JSONArray jsArr = new JSONArray(json);
				String result = jsArr.getString(0);
				if ("0".equals(result)) {
					String msg = jsArr.getString(1);
					new AlertDialog.Builder(getActivity()).setTitle("消息提示")
							.setMessage(msg).setPositiveButton("确定", moveIntent)
							.show();
				} else {
					String msg = jsArr.getString(1);
					new AlertDialog.Builder(getActivity()).setTitle("消息提示")
							.setMessage(msg).setPositiveButton("确定", null)
							.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * First step of deleting a child. After a connectivity check and a login check, it sends
	 * CheckChildHasVaccine for selectFchildno; handlerCheck then asks for confirmation and sends
	 * the actual delete.
	 */
	private void deleteChild() {
		ConnectionDetector cd = new ConnectionDetector(getActivity());
		Boolean isInternetPresent = cd.isConnectingToInternet();
		if (!isInternetPresent) {
			new AlertDialog.Builder(getActivity()).setTitle("消息提示")
					.setMessage("当前网络不可用，请检查").setPositiveButton("确定", null)
					.show();
			return;
		} else {
			LoginAllBean la = LoginAllBean.getInstance();
			if (la.getLoginJsonBean() == null) {
				Toast toast1 = Toast.makeText(getActivity().getApplicationContext(),
						"登录超时，请重新登录！", Toast.LENGTH_LONG);
				toast1.show();
			} else {
				Map<String, String> paramMap = new LinkedHashMap<String, String>();
				// Only getLoginJsonBean is null-checked above; the child bean is dereferenced
				// directly.
				paramMap.put("user_name", la.getLoginJsonBean().getLoginChildBean().getLogin_name());
				paramMap.put("child_code", selectFchildno);
				progressDialog = ProgressDialog.show(
						getActivity(), "提示", "正在请求请稍等……", true);
				HttpThread thread = new HttpThread(handlerCheck);
				thread.doStart("CheckChildHasVaccine", paramMap, "Vaccine",progressDialog);
				progressDialog.setCancelable(true);
				//设置progressdialog的取消监听器
				progressDialog.setOnCancelListener(new OnCancelListener(){
                // 实现onCancel(DialogInterface dialog)方法，该方法在progressdialog被取消时执行
					@Override
					public void onCancel(DialogInterface dialog) {
						thread.stopThread();
					}});
			}
		}
	}
	
	/**
	 * Chooses the confirmation text from the check reply: code "0" with data.is_has_vaccine "1"
	 * warns that the child has an appointment, and every other case uses the plain confirmation.
	 * Confirming starts DeleteUserSelfChild, whose reply goes to handlerdelete; cancelling does
	 * nothing.
	 */
	Handler handlerCheck = new Handler() {
		public void handleMessage(Message m) {
			json = m.getData().getString("json").toString();
			System.out.println(json);
			JSONArray jsArr;
			try {
				jsArr = new JSONArray(json);
				JSONObject jsObj = jsArr.getJSONObject(0);
				String result = jsObj.getString("code");	
				String msg = "请确认将此儿童删除？";
				if("0".equals(result)){
					JSONObject jsObjdata = jsObj.getJSONObject("data");
					msg = jsObjdata.getString("is_has_vaccine");
					if(msg.equals("1")){
						msg = "该儿童有预约单，是否删除此儿童？";
					}else{
						msg = "请确认将此儿童删除？";
					}
				}	
				Dialog alertDialog = new AlertDialog.Builder(getActivity())
						.setTitle("删除儿童").setMessage(msg).setIcon(R.drawable.icon_gou)
						.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// A new progress dialog replaces the field before the
										// login check, so the timeout branch below dismisses it
										// itself.
										progressDialog = ProgressDialog
												.show(getActivity(), "提示",
														"正在删除……", false);
										HttpThread thread = new HttpThread(handlerdelete);
										Map<String, String> paramMap = new LinkedHashMap<String, String>();
										LoginAllBean la = LoginAllBean.getInstance();
										if (la.getLoginJsonBean() == null) {
											progressDialog.dismiss();
											Toast toast1 = Toast.makeText(getActivity().getApplicationContext(),
													"登录超时，请重新登录！", Toast.LENGTH_LONG);
											toast1.show();
										} else {
											// The same child code as the check request is sent, so
											// both steps act on the child shown on this page.
											paramMap.put("user_name", la.getLoginJsonBean().getLoginChildBean().getLogin_name());
											paramMap.put("child_code", selectFchildno);
											thread.doStart("DeleteUserSelfChild", paramMap,
													"Child", progressDialog);
											progressDialog.setCancelable(true);
											//设置progressdialog的取消监听器
											progressDialog.setOnCancelListener(new OnCancelListener(){
							                // 实现onCancel(DialogInterface dialog)方法，该方法在progressdialog被取消时执行
												@Override
												public void onCancel(DialogInterface dialog) {
													thread.stopThread();
												}});
										}
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).create();
				alertDialog.show();

			} catch (JSONException e) {
				e.printStackTrace();
			}				
		}
	};
	
	/**
	 * On code "0" it dismisses the progress dialog and shows the server's message with moveIntent,
	 * so OK closes the page; any other code shows the message with a plain OK.
	 */
	Handler handlerdelete = new Handler() {
		public void handleMessage(Message m) {
			json = m.getData().getString("json").toString();
			JSONArray jsArr;
			try {
				jsArr = new JSONArray(json);
				JSONObject jsObj = jsArr.getJSONObject(0);
				String flag = jsObj.getString("code");
			
				String msg = jsObj.getString("message");

				if ("0".equals(flag)) {	
					progressDialog.dismiss();// 关闭提示框
					new AlertDialog.Builder(getActivity()).setTitle("消息提示")
							.setMessage(msg).setPositiveButton("确定", moveIntent)
							.show();
				} else {
					new AlertDialog.Builder(getActivity()).setTitle("消息提示")
							.setMessage(msg).setPositiveButton("确定", null)
							.show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Starts booking with the same connectivity and login checks as deleteChild, then sends
	 * CheckChildHasVaccine, whose reply is handled by handlerC.
	 */
	private void Order() {
		ConnectionDetector cd = new ConnectionDetector(getActivity());
		Boolean isInternetPresent = cd.isConnectingToInternet();
		if (!isInternetPresent) {
			new AlertDialog.Builder(getActivity()).setTitle("消息提示")
					.setMessage("当前网络不可用，请检查").setPositiveButton("确定", null)
					.show();
			return;
		} else if (LoginAllBean.getInstance().getLoginJsonBean() == null) {
			Toast.makeText(getActivity().getApplicationContext(), "登录超时，请重新登录！", Toast.LENGTH_LONG).show();
		} else {
			Map<String, String> paramMap = new LinkedHashMap<String, String>();
			paramMap.put("user_name", LoginAllBean.getInstance().getLoginJsonBean().getLoginChildBean().getLogin_name());
			paramMap.put("child_code", selectFchildno);
			progressDialog = ProgressDialog.show(
					getActivity(), "提示", "正在请求请稍等……", true);
			HttpThread thread = new HttpThread(handlerC);
			thread.doStart("CheckChildHasVaccine", paramMap, "Vaccine",progressDialog);
			progressDialog.setCancelable(true);
			//设置progressdialog的取消监听器
			progressDialog.setOnCancelListener(new OnCancelListener(){
            // 实现onCancel(DialogInterface dialog)方法，该方法在progressdialog被取消时执行
				@Override
				public void onCancel(DialogInterface dialog) {
					thread.stopThread();
				}});
		}
	}	
	
	/**
	 * Goes on only when code is "0" and is_has_vaccine is "0"; it then requests
	 * GetChildVaccineList without a progress dialog, with the reply going to
	 * handlerGetChildpreInfo. Any other is_has_vaccine value shows the unfinished-appointment
	 * alert, and a nonzero code shows the server's message.
	 */
	Handler handlerC = new Handler() {
		public void handleMessage(Message m) {
			json = m.getData().getString("json").toString();
			System.out.println(json);
			JSONArray jsArr;
			try {
				jsArr = new JSONArray(json);
				JSONObject jsObj = jsArr.getJSONObject(0);
				String result = jsObj.getString("code");	
				if("0".equals(result)){
					JSONObject jsObjdata = jsObj.getJSONObject("data");
					String msg = jsObjdata.getString("is_has_vaccine");
					if(msg.equals("0")){
						Map<String, String> paramMap = new LinkedHashMap<String, String>();
						LoginAllBean loginAllBean = LoginAllBean.getInstance();
							if (loginAllBean.getLoginJsonBean() == null) {
								Toast toast1 = Toast.makeText(getActivity().getApplicationContext(),
										"登录超时，请重新登录！", Toast.LENGTH_LONG);
								toast1.setGravity(Gravity.CENTER, 0, 0);
								toast1.show();
							} else {
								// Both the login bean and its child bean are checked here, and
								// either one missing shows the same timeout toast.
								if (loginAllBean.getLoginJsonBean().getLoginChildBean() == null){
									Toast toast1 = Toast.makeText(getActivity().getApplicationContext(),
											"登录超时，请重新登录！", Toast.LENGTH_LONG);
									toast1.setGravity(Gravity.CENTER, 0, 0);
									toast1.show();
								}
								else{
									paramMap.put("user_name",  loginAllBean.getLoginJsonBean().getLoginChildBean().getLogin_name());
									paramMap.put("child_code", selectFchildno);									
									HttpThreadNoDialog thread = new HttpThreadNoDialog(
											handlerGetChildpreInfo);
									thread.doStart("GetChildVaccineList", paramMap,
											"Vaccine");
								}
							}
					}else{
						// The server message is read but not shown, since the alert uses fixed
						// text; if the field is missing the read throws and the alert is skipped.
						jsObj.getString("message");
						new AlertDialog.Builder(getActivity()).setTitle("消息提示")
						.setMessage("有未完成的预约，不能提交新的预约").setPositiveButton("确定",null)
						.show();
					}
				}else{
					String msg = jsObj.getString("message");
					new AlertDialog.Builder(getActivity()).setTitle("消息提示")
					.setMessage(msg).setPositiveButton("确定", null)
					.show();	
				}	
			} catch (JSONException e) {
				e.printStackTrace();
			}				
		}
	};
	
	/**
	 * Turns the vaccine list reply into lstBacteria, one map per data entry with id, name, zc,
	 * date and the two exist_ flags. It then builds a one-entry lstLocation from cdi's station and
	 * opens MainChildBacteriaOrder. Every listed key must be present in each entry, or getString
	 * throws and the screen is not opened.
	 */
	Handler handlerGetChildpreInfo = new Handler() {
		public void handleMessage(Message m) {
			json = m.getData().getString("json").toString();
			System.out.println(json);
			try {
				JSONObject jsObj3 = new JSONArray(json).getJSONObject(0);
				String result = jsObj3.getString("code");		
				if ("0".equals(result)){
					LoginAllBean loginAllBean = LoginAllBean.getInstance();
					if (loginAllBean.getLoginJsonBean() != null){
						JSONArray jsonArray = jsObj3.getJSONArray("data");
						// A new list is built on each reply, so rows from an earlier order attempt
						// are never carried over.
						lstBacteria = new ArrayList<Map<String, String>>();
						for (int j = 0; j < jsonArray.length(); j++) {
							JSONObject jsObj4 = jsonArray.getJSONObject(j);
							Map<String, String> hMap = new HashMap<String, String>();
							hMap.put("id", jsObj4.getString("vaccine_code"));
							hMap.put("name", jsObj4.getString("vaccine_name"));
							hMap.put("zc",jsObj4.getString("vaccine_count"));
							hMap.put("date", jsObj4.getString("vaccine_time"));
							hMap.put("exist_remind_vaccine", jsObj4.getString("exist_remind_vaccine"));
							hMap.put("exist_replace_vaccine", jsObj4.getString("exist_replace_vaccine"));
							
							lstBacteria.add(hMap);
						}
						
						lstLocation = new ArrayList<Map<String, String>>();
						Map<String, String> hLocation = new HashMap<String, String>();
						// cdi is dereferenced here, so this path needs modify mode with a
						// childDetail argument.
						hLocation.put("id", cdi.getStation_code());
						hLocation.put("name", cdi.getStation_name());
						
						lstLocation.add(hLocation);
										
						Intent intent = new Intent();
						// ArrayList is Serializable, which makes these casts hold for the lists
						// built above.
						intent.putExtra("bacteria", (Serializable) lstBacteria);
						intent.putExtra("location", (Serializable) lstLocation);
						intent.putExtra("availabledates",(Serializable) lstAvailableDates);
						intent.putExtra("childdetailinfo",(Serializable) lstChildDetailInfo);
						intent.setClass(getActivity(), MainChildBacteriaOrder.class);
						// startActivityForResult is called on the activity, so the result with
						// request code 123 returns to the activity's onActivityResult, not to this
						// fragment.
						getActivity().startActivityForResult(intent, 123);
					}
					else{
						Toast toast1 = Toast.makeText(getActivity().getApplicationContext(),
								"登录超时，请重新登录！", Toast.LENGTH_LONG);
						toast1.setGravity(Gravity.CENTER, 0, 0);
						toast1.show();
					}
				} else {
					String msg = jsObj3.getString("message");
					new AlertDialog.Builder(getActivity()).setTitle("消息提示")
							.setMessage(msg).setPositiveButton("确定", null)
							.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}				
		}
	};	
	
	// 执行检查是否有特殊字符
	private boolean checkSpecial(String str, String name) {
		boolean result = true;
		if (Utils.isSpecial(str)) {
			new AlertDialog.Builder(getActivity()).setTitle("消息提示")
					.setMessage(name + "输入非法！包含特殊字符！")
					.setPositiveButton("确定", null).show();
			result = false;
		}
		return result;
	}
	
    // 检查必输入项
	private boolean checkInput(String birth, String sex, String mobphone) {
		boolean result = false;
		if (birth == null || "".equals(birth)) {
			new AlertDialog.Builder(getActivity()).setTitle("消息提示")
					.setMessage("出生日期不能为空！").setPositiveButton("确定", null)
					.show();
		} else if(mobphone == null || "".equals(mobphone)){
			new AlertDialog.Builder(getActivity()).setTitle("消息提示")
					.setMessage("移动电话不能为空！").setPositiveButton("确定", null)
					.show();
		}else if(!Utils.isNumber(mobphone) || mobphone.length() != 11 || !mobphone.startsWith("1")){
			new AlertDialog.Builder(getActivity()).setTitle("消息提示")
					.setMessage("移动电话输入不正确！").setPositiveButton("确定", null)
					.show();			
		}else {
			result = true;
		}
		return result;
	}
	
	// 检查卡介苗、乙肝1日期
	private boolean checkDate(String birth, String b001, String b063) {		
		boolean result = false;
		// 卡介苗、乙肝1日期不能小于出生日期
		if (!"".equals(b001) && (birth.compareTo(b001) > 0)) {
			new AlertDialog.Builder(getActivity()).setTitle("消息提示")
			.setMessage("卡介苗接种日期不能小于出生日期！").setPositiveButton("确定", null)
			.show();
			return result;
		} else if (!"".equals(b063) && (birth.compareTo(b063) > 0)) {
			new AlertDialog.Builder(getActivity()).setTitle("消息提示")
			.setMessage("乙肝1接种日期不能小于出生日期！").setPositiveButton("确定", null)
			.show();
			return result;
		}

		// 卡介苗、乙肝1日期不能大于当前日期
		Date now = new Date();
		// Built per call with the default locale and time zone, so "today" means the device's
		// local date.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		String strNow = sdf.format(now);
		if (b001.compareTo(strNow) > 0) {
			new AlertDialog.Builder(getActivity()).setTitle("消息提示")
			.setMessage("卡介苗接种日期不能大于当前日期！").setPositiveButton("确定", null)
			.show();
			return result;
		} else if (b063.compareTo(strNow) > 0) {
			new AlertDialog.Builder(getActivity()).setTitle("消息提示")
			.setMessage("乙肝1接种日期不能大于当前日期！").setPositiveButton("确定", null)
			.show();
			return result;
		}
		result = true;
		return result;
	}
	
	/**
	 * Creates one DatePickerDialog seeded with today and attaches a touch listener to each of the
	 * three date fields. Later picks update mYear, mMonth and mDay through mDateSetListener.
	 */
	public void DateViewSetting() {

		// get the current date
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		/**
		 * Set the current date in the date picker
		 */
		dpd = new DatePickerDialog(getActivity(), mDateSetListener,
				mYear, mMonth, mDay);

		brith_content.setOnTouchListener(new DateButtonOnClickListener());
		kjm_content.setOnTouchListener(new DateButtonOnClickListener());
		ygy_content.setOnTouchListener(new DateButtonOnClickListener());
	}

	/**
	 * Runs for every touch event on a date field, and each event posts a message. Returning false
	 * lets the view keep handling the touch, and the touched field is recorded in typeForDate
	 * before the picker opens.
	 */
	class DateButtonOnClickListener implements OnTouchListener {
		public boolean onTouch(View v, MotionEvent event) {
			Message msg = new Message();
			// Views compare by identity, so this matches the exact view that was touched.
			if (brith_content.equals((TextView) v)) {
				typeForDate = brith;
				msg.what = SHOW_DATAPICK;
			} else if (kjm_content.equals((TextView) v)) {
				typeForDate = kjm;
				msg.what = SHOW_DATAPICK;
			} else if (ygy_content.equals((TextView) v)) {
				typeForDate = ygy;
				msg.what = SHOW_DATAPICK;
			} else {
				typeForDate = 0;
			}
			// sendMessage queues the message, so the picker opens on a later pass of the main loop
			// rather than inside the touch callback.
			msgHandler.sendMessage(msg);
			return false;
		}
	}
	
    // 对话框确认后发送登记结束广播
    DialogInterface.OnClickListener moveIntent = new DialogInterface.OnClickListener() {  
        @Override  
        public void onClick(DialogInterface dialog, int which) {  
        	Intent intent = new Intent();
        	intent.setAction(MESSAGE_REGISTER_FINISH);
        	getActivity().sendBroadcast(intent);
        }  
    }; 
	
	/**
	 * Reacts only to SHOW_DATAPICK; any other what value is ignored.
	 */
	Handler msgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 接收消息并显示日期选择框
			switch (msg.what) {
			case SHOW_DATAPICK:
				dpd.show();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Stores the picked date and passes it to updateDisplay, which chooses the target field by
	 * typeForDate.
	 */
	private OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDisplay();
		}
	};
	
	/**
	 * Formats the date as yyyy-MM-dd with zero-padded month and day; because monthOfYear is
	 * zero-based, a pick of month 2, day 5 gives "-03-05". Only the two vaccine dates are also
	 * stored in the arguments, so a rebuilt view restores them but not the birth date.
	 */
	private void updateDisplay() {
		String dateString = new StringBuilder().append(mYear).append("-")
				.append(((mMonth + 1) < 10) ? "0" + (mMonth + 1) : (mMonth + 1))
				.append("-")
				.append((mDay < 10) ? "0" + mDay : mDay).toString();
		switch (typeForDate) {
		case 0:
			break;
		case brith:
			brith_content.setText(dateString);
			break;
		case kjm:
			kjm_content.setText(dateString);
			Bundle args1 = getArguments();
			args1.putCharSequence(tempKjmDate, kjm_content.getText());
			break;
		case ygy:
			ygy_content.setText(dateString);
			Bundle args2 = getArguments();
			args2.putCharSequence(tempYgyDate, ygy_content.getText());
			break;
		default:
			break;
		}
	}
	
	/**
	 * Adapter for the selector popups over rows holding id and name. getItem returns the row map
	 * itself, which is what the item listeners read back.
	 */
	public class ItemListViewAdapter extends BaseAdapter {
		private List<Map<String, Object>> data;
		private LayoutInflater layoutInflater;
		private Context context;

		public ItemListViewAdapter(Context context,
				List<Map<String, Object>> data) {
			this.context = context;
			this.data = data;
			this.layoutInflater = LayoutInflater.from(context);

		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView through the Item holder kept in its tag, so findViewById runs only
		 * when a row is first inflated.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Item item = null;			
			if (convertView == null) {
				item = new Item();
				convertView = layoutInflater.inflate(
						R.layout.list_main_pop, null);
				item.tv_itme_id = (TextView) convertView
						.findViewById(R.id.main_choose_item_id);
				item.tv_itme = (TextView) convertView
						.findViewById(R.id.main_choose_item);
				convertView.setTag(item);
			} else {
				item = (Item) convertView.getTag();
			}

			item.tv_itme_id.setText((String) data.get(position).get("id"));
			item.tv_itme_id.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Log.i("mm", "item.tv_itme_id.setOnClickListener ");
				}
			});
			// setClickable(false) has to come after setOnClickListener, which makes a view
			// clickable; a clickable child would take the tap and the list's item listener would
			// not fire.
			item.tv_itme_id.setFocusable(false);
			item.tv_itme_id.setClickable(false);
			item.tv_itme.setText((String) data.get(position).get("name"));
			item.tv_itme.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Log.i("mm", "item.btn_itme.setOnClickListener ");
				}
			});
			item.tv_itme.setFocusable(false);
			item.tv_itme.setClickable(false);
			
			return convertView;
		}

		/**
		 * View holder kept in each row's tag.
		 */
		public final class Item {
			public TextView tv_itme;
			public TextView tv_itme_id;
		}
	}
	
	/**
	 * Broadcasts the finish action and returns true to report the back press as handled here.
	 */
	@Override
	public boolean onBackPressed() {
		Intent intent = new Intent();
		intent.setAction(MESSAGE_REGISTER_FINISH);
		getActivity().sendBroadcast(intent);
		return true;
	}
	
	/**
	 * Saves the three selector labels and the two vaccine dates under the same keys used in the
	 * arguments, and onCreateView reads them back when savedInstanceState is non-null. The text
	 * inputs and the birth date are not saved here.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    outState.putString(tempGender, gender_content.getText().toString());
	    outState.putString(tempBoold, blood_type_content.getText().toString());
	    outState.putString(tempBornStatus, born_situation_content.getText().toString());
	    outState.putString(tempKjmDate, kjm_content.getText().toString());
	    outState.putString(tempYgyDate, ygy_content.getText().toString());
	}	
}
