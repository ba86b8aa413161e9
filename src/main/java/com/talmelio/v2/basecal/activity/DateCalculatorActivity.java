/*
 * Screen that computes the distance between two dates the user picks. onCreate starts both dates
 * at today and shows a result at once. Each button opens a date picker that writes into its own
 * Calendar and recomputes. showResult formats both dates, then builds the years-months-days gap,
 * the days-and-weeks gap or both, depending on type, through DateDiff and with digits from
 * BengaliDigits. Subclasses fix the type by overriding getCalculatorType.
 */
package com.talmelio.v2.basecal.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.talmelio.basecal.R;
import com.talmelio.calendar.CalendarUtils;
import com.talmelio.calendar.panchang.Triplet;
import com.talmelio.calendarcommonhelper.BengaliDigits;
import com.talmelio.calendarcommonhelper.PreferenceHelper;
import com.talmelio.calendarcommonhelper.ThemeColors;
import com.talmelio.v2.basecal.calendar2.DateDiff;
import com.talmelio.v2.basecal.model.RangeRecord;

import java.util.Calendar;

/**
 * The gap between two picked dates: type 0 (extra "com.talmelio.calc.date.type") in years, months
 * and days, type 1 in days and weeks, hours, minutes and seconds. Both dates start at today.
 */
public class DateCalculatorActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Must be 0, 1 or 2: it indexes the titles in onCreate and picks which results showResult
     * builds.
     */
    protected int type;
    /**
     * Both are changed in place by the picker. toDate starts as a clone, so changing one date
     * leaves the other alone.
     */
    protected Calendar fromDate;
    protected Calendar toDate;
    private Button fromButton;
    private Button toButton;
    private TextView resultView;

    /**
     * 0 and 1 come from the extra. DateFromTodayActivity answers 2: both results, from today.
     */
    protected int getCalculatorType() {
        return getIntent().getIntExtra("com.talmelio.calc.date.type", 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int defaultThemeId = ThemeColors.getInstance().getThemeIdIgnoreCase(getString(R.string.default_theme));
        // The theme has to be set before super.onCreate and setContentView, or the views inflate
        // with the manifest theme.
        setTheme(PreferenceHelper.getInstance().getThemeId(this, "com.talmelio.cal.theme.current.03", defaultThemeId));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_calculator);
        type = getCalculatorType();
        // Today as the rest of the app counts it, in the region of default_country.
        fromDate = CalendarUtils.getCalendarForRegion(getString(R.string.default_country));
        toDate = (Calendar) fromDate.clone();
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        int[] titles = {R.string.title_date_ymd, R.string.title_date_weeks, R.string.title_date_from_today};
        toolbar.setTitle(titles[type]);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        fromButton = findViewById(R.id.date_from);
        toButton = findViewById(R.id.date_to);
        resultView = findViewById(R.id.date_result);
        fromButton.setOnClickListener(this);
        toButton.setOnClickListener(this);
        // From today there is only one date to pick.
        fromButton.setVisibility(type == 2 ? View.GONE : View.VISIBLE);
        showResult();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onClick(View view) {
        // Any click not on date_from edits toDate, the only button shown for type 2.
        final Calendar target = view.getId() == R.id.date_from ? fromDate : toDate;
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
                // set leaves target's time of day unchanged, so both dates keep the time they were
                // created with, which feeds into the hour counts.
                target.set(year, month, dayOfMonth);
                showResult();
            }
        }, target.get(Calendar.YEAR), target.get(Calendar.MONTH), target.get(Calendar.DAY_OF_MONTH)).show();
    }

    protected void showResult() {
        DateDiff diff = DateDiff.getInstance();
        fromButton.setText(getString(R.string.date_from_label, diff.formatDate(this, fromDate)));
        // For type 2 the one visible button is labelled as the date to pick.
        toButton.setText(getString(type == 2 ? R.string.date_pick_label : R.string.date_to_label,
                diff.formatDate(this, toDate)));
        StringBuilder text = new StringBuilder();
        // Type 1 skips years, months and days, and type 0 skips the day counts. Type 2 shows both.
        if (type != 1) {
            Triplet ymd = diff.diffYearsMonthsDays(fromDate, toDate);
            text.append(getString(R.string.date_diff_ymd, BengaliDigits.formatInt(ymd.getFirst(), this),
                    BengaliDigits.formatInt(ymd.getSecond(), this), BengaliDigits.formatInt(ymd.getThird(), this)));
        }
        if (type != 0) {
            RangeRecord days = diff.diffWeeksDays(fromDate, toDate);
            // The newline is added only after the years line, so a type 1 result starts without a
            // blank line.
            if (text.length() > 0) text.append('\n');
            text.append(getString(R.string.date_diff_weeks, BengaliDigits.formatInt(days.getDays(), this),
                    BengaliDigits.formatInt(days.getWeeks(), this), BengaliDigits.formatInt(days.getExtraDays(), this)));
            // DateDiff stores the day count in hours, minutes and seconds in these three fields.
            text.append('\n').append(getString(R.string.date_diff_hours, BengaliDigits.formatLong(days.getHours(), this),
                    BengaliDigits.formatLong(days.getMinutes(), this), BengaliDigits.formatLong(days.getSeconds(), this)));
        }
        resultView.setText(text);
    }
}
