/*
 * Hosts a child register-or-modify form fragment and an area-and-hospital picker fragment in one
 * container, and swaps between them. The fragments send broadcasts with fixed action strings.
 * ItemSelectedReceiver turns each action into a Message code and posts it to handlerc, which swaps
 * fragments, hands the chosen hospital back to the register page, or finishes with result 200.
 * Fragment instances are kept in fields, so the same register page is reused and new arguments are
 * merged into its existing bundle. The back key goes first to the fragment last passed to
 * setSelectedFragment. The receiver registered in onCreate is unregistered in onDestroy.
 */
package com.garlator.bacteria.main;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.garlator.bacteria.Constants;
import com.garlator.bacteria.R;
import com.garlator.bacteria.adapter.BackHandledFragment;
import com.garlator.bacteria.adapter.BackHandledInterface;
import com.garlator.bacteria.basic.BasicActivity;
import com.garlator.bacteria.hospital.MainAreaAndHospitalFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainChildRegister extends BasicActivity implements BackHandledInterface{
    /**
     * These codes are the what values passed from ItemSelectedReceiver to handlerc. handlerc
     * switches on them, so they must stay distinct.
     */
    private static  final  int MESSAGE_CHOOSE_AREA = 1;
    private static  final  int MESSAGE_AREA_SELECTED = 2;
    private static  final  int MESSAGE_HOSIPITAL_SELECTED = 3;
    private static  final  int MESSAGE_REGISTER_FINISH = 4;
    private static  final  int MESSAGE_AREA_BACK = 5;
    private static  final  int MESSAGE_HOSIPITAL_BACK = 6;
    /**
     * Compared against the launching intent's "type" extra. Any value other than "modify", null
     * included, takes the register path.
     */
    public static final String FROM_REGISTER = "register";
    public static final String FROM_MODIFY = "modify";
    /** The register page's tag, so a recreated activity finds the page the fragment manager restored. */
    private static final String REGISTER_PAGE = "register_page";
    /**
     * Read in initView on both fresh and recreated starts. displayRegisterPage later uses it to
     * set fromwhere, so the mode survives a trip through the picker.
     */
    private String strType;



    /**
     * Each fragment is kept after it is swapped out, so returning to the register page reuses the
     * same object and its argument bundle rather than building a new one.
     */
    Fragment mainChildRegisterFragment;
    Fragment mainHospitalAreaListFragment;
    Fragment mainHospitalListFragment;
    /**
     * Set by fragments through setSelectedFragment. onBackPressed and displayRegisterPage reach
     * the back stack through its fragment manager.
     */
    private BackHandledFragment mBackHandedFragment;
    private FragmentManager fragmentManager;

    /**
     * Held so that onDestroy and any repeated registration can unregister the same instance.
     */
    private ItemSelectedReceiver mReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must contain fragment_container, otherwise initView adds no fragment and the
        // screen stays empty.
        setContentView(R.layout.activity_main_register);


        initView(savedInstanceState);
        registerPageTwoDataChangedReceiver();

    }


    /**
     * On a fresh start, builds the root register page in register or modify mode. On recreation,
     * it trims and reuses the fragments the fragment manager restored.
     */
    private void initView(Bundle savedInstanceState){
        // 添加新的Fragment
        if (findViewById(R.id.fragment_container) != null) {
            fragmentManager = getSupportFragmentManager();

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Read before the restore check so that strType is set in both paths.
            strType = getIntent().getStringExtra("type");
            //横竖屏切换时，恢复到一开始显示的fragment页
            if(savedInstanceState != null){
                // Removes every restored fragment after index 0 and keeps only the first. For
                // example, with three restored fragments, indices 1 and 2 are removed in one
                // committed transaction.
                List<Fragment> fs = fragmentManager.getFragments();
                if(fs != null){
                    for(int i = 1; i < fragmentManager.getFragments().size(); i++){
                        fragmentTransaction.remove(fragmentManager.getFragments().get(i));
                    }
                    fragmentTransaction.commit();
                }
                // On recreation the register page restored by the fragment manager, also one on the
                // back stack, is the one that displayRegisterPage hands the chosen hospital to.
                mainChildRegisterFragment = fragmentManager.findFragmentByTag(REGISTER_PAGE);
                // Returning here keeps a second register page from being added on top of the
                // restored one.
                return;
            }

            Bundle args = new Bundle();
            // Modify mode forwards the json, fchildno and childDetail extras unchanged, so the
            // page can show the existing record.
            if(strType != null && FROM_MODIFY.equals(strType)){
                mainChildRegisterFragment = MainChildRegisterFragment.newInstance(FROM_MODIFY);
                args.putString("fromwhere", "modify");
                args.putString("json",getIntent().getStringExtra("json"));
                args.putString("fchildno",getIntent().getStringExtra("fchildno"));
                args.putSerializable("childDetail",getIntent().getSerializableExtra("childDetail"));
                // putAll merges into the bundle held by the fragment. getArguments() must not be
                // null here, so newInstance has to attach a bundle.
                mainChildRegisterFragment.getArguments().putAll(args);
            }
            else {
                mainChildRegisterFragment = MainChildRegisterFragment.newInstance(FROM_REGISTER);
                //用value来首次判断戎哪个页面跳转（只发生在初始化根页面时）
                args.putString("fromwhere", "register");
                mainChildRegisterFragment.getArguments().putAll(args);
            }
            // Added without addToBackStack, so the register page is the root and the back stack
            // count is 0 while it shows.
            fragmentManager.beginTransaction().add(R.id.fragment_container, mainChildRegisterFragment, REGISTER_PAGE).commit();
        }
    }
    /**
     *
     * 注册镇区、地方（医院）修改后的事件
     *
     */
    private void registerPageTwoDataChangedReceiver(){
        IntentFilter filter = new IntentFilter();
        try{
            if(mReceiver != null){
                unregisterReceiver(mReceiver);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        mReceiver = new ItemSelectedReceiver();
        filter.addAction("msg_choose_area");
        filter.addAction("msg_register_finish");
        filter.addAction("msg_area_selected_register");//只选镇区
        filter.addAction("msg_area_back_register");
        filter.addAction("msg_hospital_selected_register");//只选地方（医院）
        filter.addAction("msg_hospital_back_register");
        filter.addAction("msg_area_and_hospital_selected_register");
        filter.addAction("msg_area_and_hospital_back_register");
        // Only senders holding Constants.broadcastPermission are delivered. With a null scheduler
        // handler, onReceive runs on the main thread.
        registerReceiver(mReceiver, filter, Constants.broadcastPermission, null);
    }

    /**
     * Maps each of the eight filtered actions to a message. Both hospital-selected actions become
     * MESSAGE_HOSIPITAL_SELECTED, and both back actions that carry a map become MESSAGE_AREA_BACK.
     */
    class ItemSelectedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("msg_choose_area")){
                Message msg = new Message();
                msg.what = MESSAGE_CHOOSE_AREA;
                handlerc.sendMessage(msg);
            }
            else if(intent.getAction().equals("msg_register_finish")){
                Message msg = new Message();
                msg.what = MESSAGE_REGISTER_FINISH;
                handlerc.sendMessage(msg);
            }
            else if(intent.getAction().equals("msg_area_selected_register")){
                Message msg = new Message();
                msg.what = MESSAGE_AREA_SELECTED;
                // Only this action reads an "id" extra. Its message is dropped by an empty case in
                // handlerc.
                msg.obj = intent.getExtras().getString("id");
                handlerc.sendMessage(msg);
            }
            else if(intent.getAction().equals("msg_area_back_register")){
                Message msg = new Message();
                msg.what = MESSAGE_AREA_BACK;
                // The map holds two blank entries, so its size is 2 and displayRegisterPage takes
                // the pop branch, writing empty hospital_id and hospital_name into the register
                // page.
                Map<String, Object> hMap = new HashMap<String, Object>();
                hMap.put("id", "");
                hMap.put("name","");
                msg.obj = hMap;
                handlerc.sendMessage(msg);
            }
            else if(intent.getAction().equals("msg_hospital_selected_register")){
                Message msg = new Message();
                msg.what = MESSAGE_HOSIPITAL_SELECTED;
                Map<String, Object> hMap = new HashMap<String, Object>();
                // The picker's "code" extra is stored under "id" because displayRegisterPage reads
                // the "id" key.
                hMap.put("id", intent.getExtras().getString("code"));
                hMap.put("name",intent.getExtras().getString("name"));
                msg.obj = hMap;
                handlerc.sendMessage(msg);
            }
            else if(intent.getAction().equals("msg_hospital_back_register")){
                Message msg = new Message();
                msg.what = MESSAGE_HOSIPITAL_BACK;
                handlerc.sendMessage(msg);
            }
            else if(intent.getAction().equals("msg_area_and_hospital_selected_register")){
                Message msg = new Message();
                msg.what = MESSAGE_HOSIPITAL_SELECTED;
                Map<String, Object> hMap = new HashMap<String, Object>();
                hMap.put("id", intent.getExtras().getString("code"));
                hMap.put("name",intent.getExtras().getString("name"));
                msg.obj = hMap;
                handlerc.sendMessage(msg);
            }
            else if(intent.getAction().equals("msg_area_and_hospital_back_register")){
                Message msg = new Message();
                msg.what = MESSAGE_AREA_BACK;
                Map<String, Object> hMap = new HashMap<String, Object>();
                hMap.put("id", "");
                hMap.put("name","");
                msg.obj = hMap;
                handlerc.sendMessage(msg);
            }

        }
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy so that no broadcast reaches handlerc after the
        // activity is gone.
        if(mReceiver != null){
            unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }
    /**
     * Created while the activity is being constructed on the main thread, so messages run on the
     * main looper. The fragment transactions therefore run after onReceive has returned, not
     * inside it.
     */
    Handler handlerc = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                /**
                 * 选择镇区
                 */
                case MESSAGE_CHOOSE_AREA:
                    // Puts the picker over the register page on the back stack.
                    displayHospitalAreaList(1);
                    break;
                case MESSAGE_AREA_SELECTED:
                    break;
                case MESSAGE_HOSIPITAL_SELECTED:
                    displayRegisterPage((Map<String, Object>) msg.obj);
                    break;
                case MESSAGE_AREA_BACK:
                    displayRegisterPage((Map<String, Object>) msg.obj);
                    break;
                case MESSAGE_HOSIPITAL_BACK:
                    break;
                case MESSAGE_REGISTER_FINISH:
                    // Finishing with result code 200 and a CLEAR_TOP intent matches what the back
                    // key does at the root, so the caller sees the same result either way.
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    setResult(200,intent);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 首先进入镇区列表
     */
    public void displayHospitalAreaList(int nfrom) {
        if (mainHospitalAreaListFragment == null) {
            mainHospitalAreaListFragment = MainAreaAndHospitalFragment.newInstance(FROM_REGISTER);
        }
        Bundle args = new Bundle();
        //用value来首次判断戎哪个页面跳转（只发生在初始化根页面时）
        args.putString("fromwhere", "register");
        mainHospitalAreaListFragment.getArguments().putAll(args);

        fragmentManager.beginTransaction().replace(R.id.fragment_container, mainHospitalAreaListFragment).addToBackStack(null).commit();
    }

    /**
     * 显示注册
     */
    public void displayRegisterPage(Map<String, Object> hMap) {
        if (mainChildRegisterFragment == null) {
            mainChildRegisterFragment = MainChildRegisterFragment.newInstance(FROM_REGISTER);
        }
        // 注册修改信息
        Bundle args = new Bundle();
        if(hMap != null && hMap.size()>0){
            args.putString("hospital_id",(String)hMap.get("id"));
            args.putString("hospital_name",(String)hMap.get("name"));
            //用value来首次判断戎哪个页面跳转（只发生在初始化根页面时）
            if(strType != null && FROM_MODIFY.equals(strType)){
                args.putString("fromwhere","modify");
            }
            else {
                args.putString("fromwhere", "register");
            }
            mainChildRegisterFragment.getArguments().putAll(args);

            //通过动态回退栈出栈
            mBackHandedFragment.getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        else {
            fragmentManager.beginTransaction().replace(R.id.fragment_container, mainChildRegisterFragment).commit();
        }


    }

    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        this.mBackHandedFragment = selectedFragment;
    }

    @Override
    public void onBackPressed() {
        //按下返回键的时候，通过mBackHandedFragment把fragment回传过来
        //然后调用fragment的平级操作方法
        if(mBackHandedFragment != null && !mBackHandedFragment.onBackPressed()){
            //对手机上物理返回键相应的处理
            if(mBackHandedFragment.getFragmentManager().getBackStackEntryCount()==0){
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                setResult(200,intent);
                finish();
            }
            else{
                mBackHandedFragment.getFragmentManager().popBackStack();
            }
        }
    }

    /**
     * 监听二级页面返回到根页面的返回键事件的画面按钮操作 响应回调函数
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        switch (resultCode){
            case 200:{
                finish();
            }
            break;
            default:
                break;
        }
    }

    private static final int DATE_DIALOG_ID = 1;
    private static final int SHOW_DATAPICK = 0;
    /**
     * Starts at 0, which matches none of brith, kjm or ygy (1, 2 and 3).
     */
    private int typeForDate = 0;
    private final int brith = 1;
    private final int kjm = 2;
    private final int ygy = 3;

    /**
     * Fixed option lists: gender has two entries, blood_type five, and born_situation four.
     */
    private static final String[] gender = {"\u7537", "\u5973"};
    private static final String[] blood_type = {"\u672a\u68c0\u6d4b", "A\u578b", "B\u578b", "O\u578b", "AB\u578b"};
    private static final String[] born_situation = {"\u987a\u4ea7", "\u96be\u4ea7", "\u5256\u8179\u4ea7",
            "\u5176\u4ed6"};
    private EditText Email_address_1_content;
    private EditText Email_address_2_content;
    private TextView blood_type_content;
    private TextView blood_type_id;
    private EditText born_card_no_content;
    private EditText born_doctor_content;
    private EditText born_hospital_content;
    private TextView born_situation_content;
    private TextView born_situation_id;
    private EditText born_weight_content;
    private TextView brith_content;
    private Button btn_submit;
    private EditText comment_content;
    private EditText family_address_content;
    private EditText father_id_card_no_content;
    private EditText father_name_content;
    private EditText father_work_unit_content;
    private TextView gender_content;
    private TextView gender_id;
    private EditText id_card_no_content;
    private TextView kjm_content;
    private List<String> list_gender;
    private List<String> list_location;
    private TextView location_content;
    private TextView location_id;
    private int mDay;
    private int mMonth;
    private int mYear;
    private EditText mobile_phone_no_content;
    private EditText mother_id_card_no_content;
    private EditText mother_name_content;
    private EditText mother_work_unit_content;
    private EditText name_content;
    private EditText other_phone_no_content;
    private PopupWindow pop_blood_type;
    private PopupWindow pop_born_situation;
    private PopupWindow pop_gender;
    private PopupWindow pop_location;
    private EditText postal_address_content;
    ProgressDialog progressDialog;
    private EditText residence_address_content;
    Toast toast;
    private TextView ygy_content;



}
