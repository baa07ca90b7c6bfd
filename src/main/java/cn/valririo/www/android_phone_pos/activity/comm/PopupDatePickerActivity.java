/*
 * Activity showing a date picker, plus a 24-hour time picker when the "target" extra is 1. Both
 * pickers start from a Calendar passed in the "calendar" extra, or from the current time. Each
 * picker listener writes its fields into that one Calendar. The close button and the title's left
 * action return it as the "calendar" result with RESULT_OK.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.log.Logger;

import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.newWholesale.R;

import java.util.Calendar;

/**
 * 日期选择器
 */
public class PopupDatePickerActivity extends PopBaseActivity {

    @Bind(R.id.date_picker)
    DatePicker datePicker;

    @Bind(R.id.time_picker)
    TimePicker timePicker;

    private Calendar calendar;

    @Bind(R.id.title_tv)
    TextView titleTv;
    @Bind(R.id.close_ib)
    ImageButton closeIb;

    // 2: 只选日期，1: 同时选择时间
    private int target = 2;

    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_picker);
        // Views are bound before initViews uses them, and readIntent runs first so the pickers
        // start from the received calendar.
        ButterKnife.bind(this);
        readIntent();
        initViews();
    }

    private void readIntent() {
        target = getIntent().getIntExtra("target", 2);
        title = getIntent().getStringExtra("title");

        // Expects a serialized Calendar; without one the current time is used.
        calendar = (Calendar) getIntent().getSerializableExtra("calendar");
        if (calendar == null) {
            calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
        }
    }

    private void initViews() {
        titleTv.setText(title);
        initDatePicker();
        if (target == 1) {
            initTimePicker();
        }
    }

    private void initDatePicker() {
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based like the DatePicker's month, so it passes through
        // unchanged; March is 2 in both.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Logger.error("chl", "year == " + year + " ; month == " + monthOfYear + " ; day === " + dayOfMonth);

                // Only the date fields are set, so hour and minute keep their starting or chosen
                // values.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            }
        });
    }

    private void initTimePicker() {
        timePicker.setVisibility(View.VISIBLE);
        timePicker.setIs24HourView(true);

        int har = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);

        // setHour and setMinute exist from API 23; earlier versions use the older setters.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            timePicker.setHour(har);
            timePicker.setMinute(min);
        } else {
            timePicker.setCurrentHour(har);
            timePicker.setCurrentMinute(min);
        }

        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                Logger.error("chl", "hour == " + hourOfDay + " ; minute = " + minute);
                // Seconds and milliseconds stay as they were in the starting calendar.
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
            }
        });
    }

    @OnClick({R.id.close_ib})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_ib:
                finishWithResult();
                break;
        }
    }

    /**
     * Both the close button and the title's left action end here, so the caller gets the calendar
     * whether or not it was changed.
     */
    public void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("calendar", calendar);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onTitleLeftClick(View v) {
        finishWithResult();
    }
}
