/*
 * Draws one month as a weekday header row plus six date rows, mapping each cell to a date through
 * dayAt. month holds the first day of the shown month and is moved by the left and right methods,
 * with the left one limited by minDate. Drawing and touch handling both consult availableDates and
 * selectedDate, and a tap on an available date selects it and notifies the listener.
 */
package com.garlator.bacteria.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 月历控件：一次显示一个月（先显示当前月），标出可预约的日期和选中的日期；
 * 点击可预约的日期时调用 onItemClickListener。
 */
public class CalendarView extends View {
	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };
	/**
	 * Set to day 1 in the constructor and kept there; its time of day stays as created, and dayAt
	 * resets the time on the copies it returns.
	 */
	private final Calendar month = Calendar.getInstance();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Date minDate;
	private boolean selectMore;
	private List<Date> availableDates = new ArrayList<Date>();
	private Date selectedDate;
	public OnItemClickListener onItemClickListener;

	public interface OnItemClickListener {
		void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate);
	}

	public CalendarView(Context context) {
		this(context, null);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		month.set(Calendar.DAY_OF_MONTH, 1);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setSelectMore(boolean selectMore) {
		this.selectMore = selectMore;
	}

	public boolean isSelectMore() {
		return selectMore;
	}

	/** 日历数据的起始日期：不能翻到它所在月份之前 */
	public void setCalendarData(Date date) {
		minDate = date;
	}

	public String getYearAndmonth() {
		return new SimpleDateFormat("yyyy-MM").format(month.getTime());
	}

	public String clickLeftMonth() {
		Calendar previous = (Calendar) month.clone();
		previous.add(Calendar.MONTH, -1);
		// The move is refused when the previous month begins before minDate's month: with minDate
		// in March, moving back from March is blocked, but moving back from April is allowed.
		if (minDate == null || !previous.getTime().before(firstOfMonth(minDate))) {
			month.add(Calendar.MONTH, -1);
			invalidate();
		}
		return getYearAndmonth();
	}

	public String clickRightMonth() {
		month.add(Calendar.MONTH, 1);
		invalidate();
		return getYearAndmonth();
	}

	public void setAvailableDates(List<Date> dates) {
		// The list is kept by reference, so later changes to it show up on the next redraw.
		availableDates = dates;
		invalidate();
	}

	public void setSelectedDate(Date date) {
		selectedDate = date;
		invalidate();
	}

	public boolean isTheDayInAvailableList(Date date) {
		for (Date d : availableDates) {
			if (sameDay(d, date)) {
				return true;
			}
		}
		return false;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	private static Date firstOfMonth(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.DAY_OF_MONTH, 1);
		return dayStart(c);
	}

	private static Date dayStart(Calendar c) {
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	private static boolean sameDay(Date a, Date b) {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
		// Comparing the formatted year, month and day ignores time of day, and a null on either
		// side means no match.
		return a != null && b != null && f.format(a).equals(f.format(b));
	}

	/** 第一行是星期，后面六行是日期 */
	private Date dayAt(int cell) {
		Calendar c = (Calendar) month.clone();
		// Cell 0 is the Sunday of the first row. If the month starts on a Wednesday, DAY_OF_WEEK
		// is 4, so cell 3 gives day 1 and cells 0 to 2 give null.
		int day = cell - (c.get(Calendar.DAY_OF_WEEK) - 1) + 1;
		if (day < 1 || day > c.getActualMaximum(Calendar.DAY_OF_MONTH)) {
			return null;
		}
		c.set(Calendar.DAY_OF_MONTH, day);
		return dayStart(c);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The height is five eighths of the width and is split into seven equal rows.
		setMeasuredDimension(width, width * 5 / 8);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cw = getWidth() / 7f, ch = getHeight() / 7f;
		paint.setTextSize(ch * 0.4f);
		for (int i = 0; i < 7; i++) {
			paint.setColor(Color.GRAY);
			canvas.drawText(WEEK[i], cw * i + cw / 2, ch * 0.65f, paint);
		}
		for (int cell = 0; cell < 42; cell++) {
			Date day = dayAt(cell);
			if (day == null) {
				continue;
			}
			float x = cw * (cell % 7) + cw / 2, y = ch * (cell / 7 + 1) + ch / 2;
			boolean available = isTheDayInAvailableList(day);
			// The selected day gets a filled circle and white text; otherwise available days are
			// blue and the rest are light gray.
			if (sameDay(day, selectedDate)) {
				paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
				canvas.drawCircle(x, y, Math.min(cw, ch) * 0.45f, paint);
				paint.setColor(Color.WHITE);
			} else {
				paint.setColor(available ? Color.rgb(0x1E, 0x88, 0xE5) : Color.LTGRAY);
			}
			Calendar c = Calendar.getInstance();
			c.setTime(day);
			canvas.drawText(String.valueOf(c.get(Calendar.DAY_OF_MONTH)), x, y + ch * 0.15f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_UP) {
			// Down and move events must be consumed for ACTION_UP to arrive.
			return true;
		}
		int col = (int) (event.getX() / (getWidth() / 7f));
		int row = (int) (event.getY() / (getHeight() / 7f)) - 1;
		// Row -1 is the weekday header, and col 7 can occur for a touch at the right edge; both
		// map to no date, and dayAt rejects cells past the end of the month.
		Date day = row < 0 || col > 6 ? null : dayAt(row * 7 + col);
		if (day != null && isTheDayInAvailableList(day)) {
			setSelectedDate(day);
			if (onItemClickListener != null) {
				// The listener always gets null for the start and end dates and the tapped day as
				// the third argument.
				onItemClickListener.OnItemClick(null, null, day);
			}
		}
		return true;
	}
}
