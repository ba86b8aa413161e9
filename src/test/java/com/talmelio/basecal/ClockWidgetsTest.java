/*
 * Robolectric tests for the two clock home-screen widgets. Each test opens a widget's
 * configuration screen through configure, changes its switches and sliders, and taps its add
 * button. It then reads back the ImageView that the shadow AppWidgetManager holds for that widget
 * id. The widget's content description carries the clock text, which assertShowsNow compares with
 * a SimpleDateFormat rendering of the same moment built by time. Setup pins the device zone so
 * that 12 h versus 24 h, AM versus PM and device versus India time all give different text, and
 * teardown puts back the zone saved when the instance was built.
 */
package com.talmelio.basecal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.SwitchCompat;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.talmelio.calendarcommonhelper.PreferenceHelper;
import com.talmelio.v2.basecal.activity.StarterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClockWidgetsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void agreeTermsAndSetTheDeviceClockToAfternoon() {
        PreferenceHelper.getInstance().setTermsAgreed(app, true);
        PreferenceHelper.getInstance().setPanjikaKey(app, "0");
        // a whole-hour device zone where it is now 15:xx: 12 h and 24 h differ, it is PM, and India differs
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Worked example: at UTC hour 10, (15 − 10 + 36) % 24 − 12 = 5, so the offset is +5 h and
        // local time is 15:xx. At UTC hour 2, (49 % 24) − 12 = −11, giving 15:xx of the previous
        // day. Offsets stay within −12..+11 h, and the +36 keeps the dividend positive even at UTC
        // hour 23 (15 − 23 + 36 = 28). A whole-hour offset never matches India's half-hour one.
        TimeZone.setDefault(new SimpleTimeZone(((15 - utcHour + 36) % 24 - 12) * 3600000, "device"));
    }

    @After
    public void restoreZone() {
        // Restored after every test because TimeZone.setDefault changes the zone for the whole
        // JVM, not just this test.
        TimeZone.setDefault(zone);
    }

    /**
     * Binds the id to the given provider in the shadow widget manager first, so the configuration
     * screen finds a widget for that id. It then starts the screen with the standard configure
     * action, the id extra and the RECONFIG flag, and runs it through Robolectric's full start-up
     * with setup.
     */
    static <T extends Activity> T configure(Class<T> screen, Class<?> provider, int id, boolean reconfig) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(id, new ComponentName(app, provider));
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        return Robolectric.buildActivity(screen, intent.putExtra("RECONFIG", reconfig)).setup().get();
    }

    /**
     * Assumes the widget's image is a BitmapDrawable; any other drawable throws ClassCastException
     * here.
     */
    static Bitmap drawn(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * Renders the expected clock text for an instant given in epoch milliseconds.
     */
    private interface Clock {
        String at(long time);
    }

    /** The text drawn is what the clock gives now or a minute ago (the minute may turn meanwhile). */
    private static void assertShowsNow(Clock clock, CharSequence shown) {
        long now = new Date().getTime();
        // One instant is sampled and used for both candidates, so a minute turning between the
        // widget update and this check still passes; a text two minutes old fails.
        assertTrue(shown + " is not " + clock.at(now), clock.at(now).contentEquals(shown) || clock.at(now - 60000).contentEquals(shown));
    }

    /**
     * Replaces each digit with the bengali_digits entry at that digit's value and copies every
     * other character. For example, "15:07" becomes the entries at 1, 5, 0 and 7 around an
     * unchanged colon.
     */
    static String localDigits(Object text) {
        String[] digits = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.bengali_digits);
        StringBuilder local = new StringBuilder();
        for (char c : text.toString().toCharArray()) local.append(Character.isDigit(c) ? digits[c - '0'] : String.valueOf(c));
        return local.toString();
    }

    /**
     * English formatting keeps day names and AM/PM markers independent of the JVM locale. A null
     * zone means the current default, which is the device zone set up for the test.
     */
    private static String time(String pattern, String zone, long at) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setTimeZone(zone == null ? TimeZone.getDefault() : TimeZone.getTimeZone(zone));
        return format.format(new Date(at));
    }

    @Test
    public void textGlassClockShowsTheChosenRegionTimeAndOpensTheApp() {
        // Widget id 11 is switched to 24 hours and to region time, so the expected text is plain
        // HH:mm in India time.
        CalTimeWidgetConfigureActivity screen = configure(CalTimeWidgetConfigureActivity.class, CalTimeWidget.class, 11, false);
        screen.findViewById(R.id.pref_hour_24).performClick();
        screen.findViewById(R.id.timezone_switch).performClick();
        screen.findViewById(R.id.add_button_t).performClick();

        // Adding finishes the screen with RESULT_OK, the result a widget configuration screen must
        // return for the widget to be kept.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        ImageView widget = (ImageView) shadowOf(manager).getViewFor(11);
        assertShowsNow(t -> time("HH:mm", "Asia/Kolkata", t), widget.getContentDescription());
        widget.performClick();
        // The widget's tap is recorded as a started activity on the application shadow, so the
        // starter screen is the next one recorded there.
        assertEquals(StarterActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void classicClockDrawsTheSlidersColourAndTheDayWithRegionTimeAndReopensForReconfiguration() {
        // Widget id 21 gets the colour picker on, sliders at red 0x12, green 0x34 and blue 0x56,
        // and region time on.
        CalTimeWidgetOneXFourConfigureActivity screen = configure(CalTimeWidgetOneXFourConfigureActivity.class, CalTimeWidgetOneXFour.class, 21, false);
        screen.findViewById(R.id.color_picker_switch).performClick();
        ((SeekBar) screen.findViewById(R.id.red_seek)).setProgress(0x12);
        ((SeekBar) screen.findViewById(R.id.green_seek)).setProgress(0x34);
        ((SeekBar) screen.findViewById(R.id.blue_seek)).setProgress(0x56);
        screen.findViewById(R.id.timezone_switch).performClick();
        screen.findViewById(R.id.add_button).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        ImageView widget = (ImageView) shadowOf(manager).getViewFor(21);
        Bitmap picture = drawn(widget);
        // The three sliders combine into one opaque ARGB colour, 0xFF123456, read at a pixel near
        // the left edge three quarters of the way down. NATIVE graphics mode makes real pixel
        // values available.
        assertEquals(0xFF123456, picture.getPixel(3, picture.getHeight() * 3 / 4));
        // device clock with its PM sign, then the day and time in India with AM/PM
        assertShowsNow(t -> time("hh:mm", null, t) + "|} " + time("EEE hh:mma", "Asia/Kolkata", t).toUpperCase(Locale.ENGLISH),
                widget.getContentDescription());

        // Tapping the classic widget starts its own configuration screen with RECONFIG set and the
        // same id. The screen rebuilt from that intent shows the stored switches and slider
        // values.
        widget.performClick();
        Intent reconfigure = shadowOf(app).getNextStartedActivity();
        assertTrue(reconfigure.getBooleanExtra("RECONFIG", false));
        assertEquals(21, reconfigure.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        CalTimeWidgetOneXFourConfigureActivity again = Robolectric.buildActivity(CalTimeWidgetOneXFourConfigureActivity.class, reconfigure).setup().get();
        assertTrue(((SwitchCompat) again.findViewById(R.id.timezone_switch)).isChecked());
        assertTrue(((SwitchCompat) again.findViewById(R.id.color_picker_switch)).isChecked());
        assertEquals(0x34, ((SeekBar) again.findViewById(R.id.green_seek)).getProgress());
        // Cancelling a reconfiguration ends the screen with RESULT_CANCELED.
        again.findViewById(R.id.cancel_button).performClick();
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
    }

    @Test
    public void clockTextsFollow12Or24HoursAmPmLanguageAndDeviceOrRegionTime() {
        CalTimeWidgetConfigureActivity glass = configure(CalTimeWidgetConfigureActivity.class, CalTimeWidget.class, 31, false);
        glass.findViewById(R.id.add_button_t).performClick();
        // With the glass widget's defaults the text is 12-hour device time with no region part, so
        // at 15:xx it reads 03:xx.
        assertShowsNow(t -> time("hh:mm", null, t), shadowOf(manager).getViewFor(31).getContentDescription());

        CalTimeWidgetOneXFourConfigureActivity classic = configure(CalTimeWidgetOneXFourConfigureActivity.class, CalTimeWidgetOneXFour.class, 32, false);
        SwitchCompat amPm = (SwitchCompat) classic.findViewById(R.id.am_pm_pref);
        // The AM/PM switch starts on; choosing 24 hours both turns it off and disables it.
        assertTrue(amPm.isChecked());
        classic.findViewById(R.id.pref_hour_24).performClick();
        assertFalse(amPm.isEnabled() || amPm.isChecked());
        // With lang_switch_5 and region time on, the day name and India time use local digits
        // while the device part keeps English digits.
        classic.findViewById(R.id.lang_switch_5).performClick();
        classic.findViewById(R.id.timezone_switch).performClick();
        classic.findViewById(R.id.add_button).performClick();
        // English device clock without AM/PM, then the local day name and India's time in local digits
        String[] days = app.getResources().getStringArray(R.array.day_name_short_order);
        // The day comes from an India calendar, not the device one, because the two zones can be
        // on different days near midnight. DAY_OF_WEEK runs from 1 (Sunday) to 7, hence the minus
        // one into day_name_short_order.
        assertShowsNow(t -> {
            Calendar india = Calendar.getInstance(TimeZone.getTimeZone("Asia/Kolkata"));
            india.setTimeInMillis(t);
            return time("HH:mm", null, t) + " " + days[india.get(Calendar.DAY_OF_WEEK) - 1] + " " + localDigits(time("HH:mm", "Asia/Kolkata", t));
        }, shadowOf(manager).getViewFor(32).getContentDescription());
    }
}
