/*
 * Shows a month calendar on which only the days listed in the "availabledates" extra can be
 * picked, and lists the time slots of the picked day with one booking button per slot. initView
 * reads the extras, sorts the available days and wires the calendar and the month arrows. It then
 * runs the day-click handler itself for the earliest day, so the list is filled on entry. Each
 * pick refills lstTime and refreshes DetailInfoListAdapter, which greys out full or past slots. An
 * open slot starts MainConfirmOrderInfo with request code 103, and a 200 result from it, or the
 * home button, closes this screen with 200.
 */
package com.garlator.bacteria.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garlator.bacteria.R;
import com.garlator.bacteria.basic.BasicActivity;
import com.garlator.bacteria.bean.ChildDetailInfo;
import com.garlator.bacteria.view.CalendarView;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MainChildBacteriaOrderDate extends BasicActivity {
    private CalendarView calendar;
    private TextView calendarLeft;
    private TextView calendarCenter;
    private TextView calendarRight;
    
    
    private String startDate = "2015-01-01";
    private SimpleDateFormat format;
    private ListView lv_bacteria_order_date;
    /**
     * Rows shown by the slot list; the adapter holds this same list object, so the click handler
     * clears and refills it in place rather than replacing it.
     */
    private List<Map<String, Object>> lstTime = new ArrayList<Map<String, Object>>();
    private String json;
    /**
     * Keys are day strings in yyyy-MM-dd form; each value holds that day's slots as maps read for
     * workBeginTime, workEndTime, reservationLastCount and isAllowReservation.
     */
    private Map<String, List<Map<String, String>>> hAvailableDates;
    /**
     * Parsed from the keys of hAvailableDates and then sorted earliest first, so element 0 is the
     * day selected on entry.
     */
    private List<Date> lstAvailableDates;
    private List<Map<String, String>> lstBacteria;
    private List<Map<String, String>> lstLocation;
    private List<Map<String, Object>> lstChildDetailInfo;
    /**
     * Day of the slots now listed, in yyyy-MM-dd form; the adapter joins it with each slot's times
     * and sends it on to the confirmation screen.
     */
    private String selectedDate;
    private List<Map<String, String>> selectedLocation;
    private String stationID;
    private String childcode;
    private ChildDetailInfo childDetailInfo;
    private ProgressDialog progressDialog = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_child_bacteria_order_date);
        selectedDate = "2015-01-01";
        stationID  = "";
        childcode = "";
        initView();
    }
    
    private void initView() {
        // The extras are kept as they arrive so they can be passed on unchanged when a slot is
        // booked.
        lstBacteria = (List<Map<String, String>>) getIntent().getSerializableExtra("bacteria");
        lstLocation = (List<Map<String, String>>) getIntent().getSerializableExtra("location");
        hAvailableDates = (Map<String, List<Map<String, String>>>) getIntent().getSerializableExtra("availabledates");
        lstChildDetailInfo = (List<Map<String, Object>>) getIntent().getSerializableExtra("childdetailinfo");
        childDetailInfo = (ChildDetailInfo) getIntent().getSerializableExtra("childdetailinfobean");
        
        TextView tv_title_back = (TextView) findViewById(R.id.title_back_image);
        Drawable backDrawable = getResources().getDrawable(R.drawable.back);
        backDrawable.setBounds(0, 0, backDrawable.getMinimumWidth(), backDrawable.getMinimumHeight());
        tv_title_back.setCompoundDrawables(backDrawable, null, null, null);
        tv_title_back.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        
        TextView tv_title = (TextView) findViewById(R.id.title_header_text);
        tv_title.setText(R.string.choose_bacteria_page_title);
        
        TextView tv_title_more = (TextView) findViewById(R.id.title_more_image);
        Drawable homeDrawable = getResources().getDrawable(R.drawable.home);
        homeDrawable.setBounds(0, 0, homeDrawable.getMinimumWidth(), homeDrawable.getMinimumHeight());
        tv_title_more.setCompoundDrawables(homeDrawable, null, null, null);
        tv_title_more.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                Intent intentFinish = new Intent();
                intentFinish.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Result 200 with CLEAR_TOP tells the caller to close as well; onActivityResult
                // below passes the same result back when the confirmation screen returns it.
                setResult(200, intentFinish);
                finish();
            }
        });
        
        // Used both to parse the calendar's start day and to turn a clicked Date back into a
        // yyyy-MM-dd key of hAvailableDates.
        format = new SimpleDateFormat("yyyy-MM-dd");
        
        // 添加有预约时间的日期到预约日期集合
        
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        
        if ((hAvailableDates != null) && (!hAvailableDates.isEmpty())) {
            Iterator<String> it = hAvailableDates.keySet().iterator();
            
            if (lstAvailableDates == null) {
                lstAvailableDates = new ArrayList<Date>();
            } else {
                // Cleared rather than appended to, so the list holds exactly the parsable keys of
                // this map.
                lstAvailableDates.clear();
            }
            
            while (it.hasNext()) {
                String strDate = it.next();
                // startDate only matches its initial value until the first key is taken, so it
                // ends up as the first key the iterator returns.
                if ("2015-01-01".equals(startDate)) {
                    startDate = strDate;
                }
                
                try {
                    // A key that does not parse is printed and skipped, so that day never becomes
                    // selectable even though its slots remain in the map.
                    lstAvailableDates.add(sdf.parse(strDate));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        //set default stationID
        if (lstLocation != null && lstLocation.size() > 0) {
            // The first location is the default station.
            stationID = lstLocation.get(0).get("id");
        }
        
        // set default childno
        if (lstChildDetailInfo != null && lstChildDetailInfo.size() > 0) {
            for (Map<String, Object> hMap : lstChildDetailInfo) {
                // Only the first entry titled child_code is used; the break stops at it, and its
                // content is trimmed.
                if (hMap.get("title").equals("child_code")) {
                    childcode = hMap.get("content").toString().trim();
                    break;
                }
            }
        }
        
        calendar = (CalendarView) findViewById(R.id.calendar);
        // Single selection; the day-click handler returns early whenever multi-select is on.
        calendar.setSelectMore(false); // 单选
        calendarLeft = (TextView) findViewById(R.id.calendarLeft);
        calendarCenter = (TextView) findViewById(R.id.calendarCenter);
        calendarRight = (TextView) findViewById(R.id.calendarRight);
        // 设置日历
        try {
            Date date = format.parse("2015-01-01");
            calendar.setCalendarData(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // 获取日历中年月 ：2015-01
        String currentDate = calendar.getYearAndmonth();
        String[] years = currentDate.split("-");
        
        // The header shows year and month while browsing; once a day is picked it shows the full
        // selected day instead.
        calendarCenter.setText(calendar.getYearAndmonth());// 初始化顶部的年月
        // 左切换按钮监听器
        calendarLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both arrows move the calendar by one month and refresh the header from the
                // calendar's own state.
                String leftMonth = calendar.clickLeftMonth();// 点击左侧月
                String[] left = leftMonth.split("-");
                calendarCenter.setText(calendar.getYearAndmonth());
            }
        });
        
        // 右切换按钮监听器
        calendarRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String rightMonth = calendar.clickRightMonth();
                String[] right = rightMonth.split("-");
                calendarCenter.setText(calendar.getYearAndmonth());
            }
        });
        
        Calendar calendarTemp = Calendar.getInstance();
        List<Date> lstDates = new ArrayList<Date>();
        List<Date> lstUnDates = new ArrayList<Date>();
        
        // Walks the seven days starting tomorrow: Saturdays go into lstUnDates, Sundays into
        // neither list, and all other days into lstDates.
        for (int j = 0; j < 7; j++) {
            calendarTemp.add(Calendar.DATE, 1);
            
            if ((calendarTemp.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)) {
                lstUnDates.add(calendarTemp.getTime());
            } else if ((calendarTemp.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY)) {
                lstDates.add(calendarTemp.getTime());
            }
        }

        if (lstAvailableDates != null && lstAvailableDates.size() > 0) {
            // Orders the days chronologically via before/after, so the earliest day becomes
            // element 0 and is handed to the calendar as its selected day.
            Collections.sort(lstAvailableDates, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    Date s1 = (Date) o1;
                    Date s2 = (Date) o2;
                    
                    // 根据date先以数字比较
                    return s1.before(s2) ? -1 : (s1.after(s2) ? 1 : 0);
                }
            });
            calendar.setAvailableDates(lstAvailableDates);
            calendar.setSelectedDate(lstAvailableDates.get(0));
        }
        

        calendar.setOnItemClickListener(new CalendarView.OnItemClickListener() {
            public void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate) {
                // Taps on days outside the available list are ignored, as is any tap while
                // multi-select is on.
                if (!calendar.isTheDayInAvailableList(downDate) || calendar.isSelectMore()) {
                    return;
                }
                lstTime.clear();
                selectedDate = format.format(downDate);
                // get workpart List
                List<Map<String, String>> lstWorkTime = hAvailableDates.get(selectedDate);
                for (Map<String, String> hMap : lstWorkTime) {
                    Map<String, Object> _hMap = new HashMap<String, Object>();
                    _hMap.put("isAllowReservation", hMap.get("isAllowReservation"));
                    // Begin and end are joined with a hyphen, e.g. 08:00 and 11:30 give
                    // 08:00-11:30; the adapter later splits this string on the hyphen again.
                    _hMap.put(
                            "time",
                            hMap.get("workBeginTime") + "-" + hMap.get("workEndTime"));
                    _hMap.put("left", hMap.get("reservationLastCount"));
                    
                    lstTime.add(_hMap);
                }
                ((BaseAdapter) lv_bacteria_order_date.getAdapter()).notifyDataSetChanged();
                
                calendarCenter.setText(selectedDate);// 顶部显示选中日期
            }
        });
        
        // 填充时间
        lv_bacteria_order_date = (ListView) findViewById(R.id.choose_bacteria_order_date);
        lv_bacteria_order_date.setAdapter(new DetailInfoListAdapter(this, lstTime));
        
        // 初始化时，选中第一个item
        if (lstAvailableDates != null && lstAvailableDates.size() > 0) {
            // Months are counted as year value times 12 plus month, which stays correct across a
            // year boundary: year 100 month 11 gives 1211, and year 101 month 0 gives 1212, a
            // difference of 1.
            int firstMonth = lstAvailableDates.get(0).getYear() * 12 + lstAvailableDates.get(0).getMonth();
            int now = new Date().getYear() * 12 + new Date().getMonth();
            // When the earliest available day lies in the month after the current one, the
            // calendar is advanced one month.
            if (firstMonth - now == 1) {
                calendar.clickRightMonth();
            }
            // Calls the click handler directly with the earliest day, filling the slot list and
            // header as a tap would; the handler reads only the third argument, so the two nulls
            // are not used.
            calendar.onItemClickListener.OnItemClick(null, null, lstAvailableDates.get(0));
            
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 103 is the confirmation screen started from a slot button; a 200 result from it
        // is passed on with CLEAR_TOP so that earlier screens can close as well.
        switch (requestCode) {
        case 103:
            if (200 == resultCode) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                setResult(200, intent);
                finish();
            }
            
            break;
          default:
              break;
        }
    }
    
    /**
     * Binds each slot map to a row with its time, remaining count and booking button. It reads the
     * outer selectedDate field, so rows must be refreshed after that field changes.
     */
    public class DetailInfoListAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater layoutInflater;
        private List<Map<String, Object>> data;
        
        public DetailInfoListAdapter(Context context, List<Map<String, Object>> _data) {
            this.context = context;
            this.data = _data;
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
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
            Entry entry;
            // A new row inflates the layout and caches its three text views in an Entry tag; a
            // recycled row reuses the cached Entry.
            if (convertView == null) {
                entry = new Entry();
                convertView = layoutInflater.inflate(
                        R.layout.list_main_bacteria_order_time, parent, false);
                entry.tv_order_time = ((TextView) convertView
                        .findViewById(R.id.text_bacteria_order_time));
                entry.tv_left = ((TextView) convertView
                        .findViewById(R.id.text_bacteria_ordered));
                entry.tv_order_btn = ((TextView) convertView
                        .findViewById(R.id.text_bacteria_order_btn));
                convertView.setTag(entry);
            } else {
                entry = (Entry)convertView.getTag();
            }
            
            String strTime = (String) data.get(position).get("time");
            entry.tv_order_time.setText(strTime);
            
            String strleft = (String) data.get(position).get("left");
            entry.tv_left.setText(strleft);
            String isAllowReservation = (String) data.get(position).get("isAllowReservation");
            // The slot string is stored on the button so its click listener books the time of the
            // row it is bound to now, not the row it was first created for.
            entry.tv_order_btn.setTag(strTime); // 存时间
            
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // For 08:00-11:30 the end becomes selectedDate plus 11:30:00; a string without a
            // hyphen has no second part here.
            String[] startEnd = strTime.split("-");
            
            String strStartTimeString = selectedDate + " " + startEnd[0].trim() + ":00";
            String strEndTimeString = selectedDate + " " + startEnd[1].trim() + ":00";
            Date dtStartDate;
            Date dtsEndDate;
            boolean bIsRightTime = true;
            try {
                dtStartDate = sdf.parse(strStartTimeString);
                dtsEndDate = sdf.parse(strEndTimeString);
                Date dtsNow = new Date();
                
                // The slot counts as over once the current time is past its end; if either string
                // fails to parse, the flag keeps its true default.
                if (dtsNow.after(dtsEndDate)) {
                    bIsRightTime = false;
                } else {
                    bIsRightTime = true;
                }
                
            } catch (ParseException e) {
                e.printStackTrace();
            }
            
            // A slot is greyed and not clickable when isAllowReservation is "0" or its end time
            // has passed; any other value leaves it bookable.
            if ("0".equals(isAllowReservation) || !bIsRightTime) {
                entry.tv_order_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.radius_for_btn_grey_big));
                entry.tv_order_btn.setClickable(false);
            } else {
                entry.tv_order_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.radius_for_btn));
                entry.tv_order_btn.setClickable(true);
                entry.tv_order_btn.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View arg0) {
                        // 跳转到预约信息确认
                        String strTime = (String) arg0.getTag();
                        Intent intent = new Intent();
                        // Every incoming extra is forwarded, with the chosen day and slot added,
                        // so the confirmation screen receives the whole order.
                        intent.putExtra("bacteria", (Serializable) lstBacteria);
                        intent.putExtra("location", (Serializable) lstLocation);
                        intent.putExtra("childdetailinfo", (Serializable) lstChildDetailInfo);
                        intent.putExtra("selectedDate", selectedDate);
                        intent.putExtra("selectedTime", strTime);
                        intent.putExtra("childdetailinfobean", childDetailInfo);
                        intent.setClass(MainChildBacteriaOrderDate.this, MainConfirmOrderInfo.class);
                        MainChildBacteriaOrderDate.this.startActivityForResult(
                               intent, 103);
                    }
                });
            }
            return convertView;
        }
        
        public final class Entry {
            public TextView tv_order_time;
            public TextView tv_left;
            public TextView tv_order_btn;
        }
    }
}
