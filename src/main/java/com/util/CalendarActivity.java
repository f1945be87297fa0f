/*
 * Lets the user pick a day from a six-week month grid and returns it as the activity result.
 * onCreate reads an optional type, which only picks the title text, and an optional pre-selected
 * Date from the intent extras, falling back to the current time. It then builds the inner adapter,
 * which fills 42 dates starting on the Sunday on or before the 1st of the shown month. The arrow
 * buttons move the adapter's month and rebuild the grid. Tapping a cell returns that cell's Date
 * under "key_data_object" and finishes. selectedDate is read by the adapter only to highlight its
 * matching cell.
 */
package com.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.calnezo.poa.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CalendarActivity extends Activity {

    /**
     * Values a caller passes under BUNDLE_KEY_TYPE; of everything on this screen, only the title
     * text depends on them.
     */
    public static final int TYPE_DEP = 1;
    public static final int TYPE_RETURN = 2;
    public static final int TYPE_NORMAL = 3;

    /**
     * Extra key for a java.util.Date to highlight in the grid; it is read once in onCreate.
     */
    public static final String BUNDLE_KEY_SELECTED_DATE = "bundle_key_selected_date";
    public static final String BUNDLE_KEY_TYPE = "bundle_key_date_type";

    private GridView grid_week;
    private GridView grid;
    private TextView tv_month;// 显示年月
    private Date selectedDate;// 选中的时间
    private View view_pre;
    private View view_next;

    private GridCalendarAdapter adapter;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.calendar);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText("选择日期");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing type falls back to TYPE_NORMAL; an unknown value hits default and keeps
            // the title already set above.
            int type = extras.getInt(BUNDLE_KEY_TYPE, TYPE_NORMAL);

            switch (type) {
                case TYPE_DEP:
                    title.setText("出发日期");
                    break;
                case TYPE_RETURN:
                    title.setText("返程日期");
                    break;
                case TYPE_NORMAL:
                    title.setText("选择日期");
                    break;
                default:
                    break;
            }

            //是否有已选中的日期
            Serializable serializable = extras.getSerializable(BUNDLE_KEY_SELECTED_DATE);
            if (serializable != null) {
                // The cast requires the caller to have stored a java.util.Date; any other
                // Serializable throws ClassCastException here.
                this.selectedDate = (Date) serializable;
            }
        }

        // Reached both with no extras and with extras lacking a date, so selectedDate is non-null
        // before the adapter's equalsDate calls use it.
        if (selectedDate == null) {
            selectedDate = Calendar.getInstance().getTime();
        }

        tv_month = (TextView) findViewById(R.id.date);
        view_pre = findViewById(R.id.img_pre);
        view_next = findViewById(R.id.img_next);

        grid = (GridView) findViewById(R.id.grid);
        grid_week = (GridView) findViewById(R.id.grid);

        // Must come after tv_month is looked up, because the adapter constructor calls generateData,
        // which writes the month label into it.
        adapter = new GridCalendarAdapter(this);
        grid.setAdapter(adapter);

        // Both arrows move the adapter's own calSelected by one month; selectedDate is left
        // unchanged.
        view_pre.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                adapter.showPreMonth();
            }
        });

        view_next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                adapter.showNextMonth();
            }
        });

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is the Date stored in calendarDates, so cells from adjacent months and
                // greyed cells also return their Date.
                Date date = (Date) parent.getItemAtPosition(position);
                setResult(RESULT_OK, new Intent().putExtra("key_data_object", date));
                finish();
            }
        });

    }

    /**
     * Holds the 42 Dates for the displayed month and styles each cell from month, today and the
     * activity's selectedDate.
     */
    private class GridCalendarAdapter extends BaseAdapter {

        private Context mContext;
        private LayoutInflater inflater;

        /**
         * Refilled by generateData to exactly 42 entries: six weeks of seven days.
         */
        private ArrayList<Date> calendarDates = new ArrayList<Date>();

        /**
         * Paging cursor; it starts at the current time, not at selectedDate, so the grid always
         * opens on today's month.
         */
        private Calendar calSelected = Calendar.getInstance();

        /**
         * Fixed at construction; used for the today highlight and to set the first dark day of the
         * current month.
         */
        private Date calToday = Calendar.getInstance().getTime();
        private int iMonthViewCurrentMonth = 0; // 当前页面月份

        // 当前页面中从这一天起的日期可选
        private int iMonthViewAvaiableDay = 1;

        private GridCalendarAdapter(Context context) {
            mContext = context;
            inflater = LayoutInflater.from(context);
            // A fresh Calendar is used here rather than calSelected, but both start at the current
            // time, so the first page agrees with later paging.
            generateData(Calendar.getInstance());
        }

        private void generateData(Calendar calendar) {
            Calendar calStartDate = Calendar.getInstance();
            calStartDate.setTime(calendar.getTime());

            // Date.getMonth is 0-based (January = 0), the same scale getView uses, so the
            // comparisons there line up.
            iMonthViewCurrentMonth = calendar.getTime().getMonth();
            if (iMonthViewCurrentMonth == calToday.getMonth()) {
                iMonthViewAvaiableDay = calToday.getDate();
            } else {
                iMonthViewAvaiableDay = 0;
            }

            // Calendar.MONTH is also 0-based, hence +1 for display; the format string receives the
            // year and then the month.
            tv_month.setText(String.format(getString(R.string.calendar), calStartDate.get(Calendar.YEAR), calStartDate
                    .get(Calendar.MONTH) + 1));
            // 日历控件从周日开始
            // 把日期调整到当月一号
            calStartDate.set(Calendar.DAY_OF_MONTH, 1);
            // 获得一号是周几
            int iFirstDayOfWeek = calStartDate.get(Calendar.DAY_OF_WEEK);
            // 倒退到一号所在周的周日
            int iBetween = (iFirstDayOfWeek - 1);
            // Example: if the 1st is a Wednesday, DAY_OF_WEEK is 4 (Sunday = 1), so the start
            // moves back 3 days; a 1st on Sunday stays put.
            calStartDate.add(Calendar.DAY_OF_MONTH, -iBetween);

            // getTime returns a new Date on each call, so the 42 entries are distinct objects even
            // though calStartDate keeps advancing.
            calendarDates.clear();
            // 42 cells always cover the month: the 1st sits at most six cells in, and 6 + 31 = 37.
            for (int i = 0; i < 42; i++) {
                calendarDates.add(calStartDate.getTime());
                calStartDate.add(Calendar.DAY_OF_MONTH, 1);
            }
        }

        public void showPreMonth() {
            // Calendar.add carries into the year, so January minus one month becomes December of
            // the year before.
            calSelected.add(Calendar.MONTH, -1);

            generateData(calSelected);

            // The data changes first; the notification then makes the GridView call getView again
            // for every cell.
            this.notifyDataSetChanged();
        }

        public void showNextMonth() {
            calSelected.add(Calendar.MONTH, 1);

            generateData(calSelected);

            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return calendarDates.size();
        }

        @Override
        public Object getItem(int location) {
            return calendarDates.get(location);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // A new cell gets its TextView cached in a tag; a recycled cell reuses the cached
            // holder and is fully restyled below.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.grid_item_cal, null);

                holder.name = (TextView) convertView.findViewById(R.id.name);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Date date = calendarDates.get(position);
            // 本月可选日期为深色字,其余为灰色字
            @SuppressWarnings("deprecation")
            int iMonth = date.getMonth();
            @SuppressWarnings("deprecation")
            int iDate = date.getDate();
            // Example: if today is the 15th and this month is shown, days 1–14 are grey and days
            // 15 onward are dark; other months' cells stay grey.
            if (iMonthViewCurrentMonth == iMonth && iDate >= iMonthViewAvaiableDay) {
                holder.name.setTextColor(0XFF2C3642);
            } else {
                holder.name.setTextColor(0XFFA2A2A2);
            }

            holder.name.setBackgroundResource(R.drawable.calendar_grid_item);
            holder.name.setText("" + date.getDate());

            // The today and selected styles override the colour and background set above; selected
            // is applied last, so it wins when both match.
            if (this.equalsDate(date, calToday)) {
                holder.name.setTextColor(0XFFFFFFFF);
                holder.name.setBackgroundResource(R.drawable.calendar_today);
            }
            if (equalsDate(date, selectedDate)) {
                holder.name.setTextColor(0XFFFFFFFF);
                holder.name.setBackgroundResource(R.drawable.calendar_selected);
            }

            return convertView;
        }

        /**
         * Compares only year, month and day, so a Date carrying a clock time still matches the
         * grid Date for the same day.
         */
        private Boolean equalsDate(Date date1, Date date2) {
            if (date1.getYear() == date2.getYear() && date1.getMonth() == date2.getMonth()
                    && date1.getDate() == date2.getDate()) {
                return true;
            } else {
                return false;
            }
        }

        private class ViewHolder {
            public TextView name;
        }
    }
}
