/*
 * Tests for the calendar home-screen tiles, which drive each tile's configure screen and then
 * check the tile drawn through the shadowed AppWidgetManager. Shared helpers from ClockWidgetsTest
 * open the screens and draw the tiles. The expected content description is rebuilt from the
 * calendar data, so the tests hold on any day.
 */
package com.talmelio.basecal;

import static com.talmelio.basecal.ClockWidgetsTest.configure;
import static com.talmelio.basecal.ClockWidgetsTest.drawn;
import static com.talmelio.basecal.ClockWidgetsTest.localDigits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmelio.calendarcommonhelper.PreferenceHelper;
import com.talmelio.v2.basecal.activity.StarterActivity;
import com.talmelio.v2.basecal.activity.TermsActivity;
import com.talmelio.v2.basecal.model.CalendarDisplay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalendarTilesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);

    /**
     * With the terms agreed, the configure screens open straight away instead of starting the
     * terms screen first, as the last test shows.
     */
    private void agreeTerms() {
        PreferenceHelper.getInstance().setTermsAgreed(app, true);
        PreferenceHelper.getInstance().setPanjikaKey(app, "0");
    }

    /** Today's local date from the calendar data, with its era, then today's Gregorian date in India. */
    private String today(boolean shakabda) {
        // The era and Gregorian date are taken in the Asia/Kolkata zone, so the expected text does
        // not depend on the machine's time zone.
        CalendarDisplay local = new CalendarDisplay(app);
        Calendar india = Calendar.getInstance(TimeZone.getTimeZone("Asia/Kolkata"));
        return local.getDayText() + " " + local.getAltMonthName() + " "
                + (shakabda ? local.getEraYearText() + " শকাব্দ" : local.getLunarYearText() + " ভাস্করাব্দ") + ", "
                + localDigits(india.get(Calendar.DAY_OF_MONTH)) + " "
                + app.getResources().getStringArray(R.array.months_eng_assamese)[india.get(Calendar.MONTH)] + " "
                + localDigits(india.get(Calendar.YEAR));
    }

    private static int pixel(ImageView widget) {
        Bitmap picture = drawn(widget);
        // One fixed point near the left edge, three quarters down, is compared between draws.
        return picture.getPixel(3, picture.getHeight() * 3 / 4);
    }

    @Test
    public void oneByOneTileDrawsTodayInTheChosenCircleSeeThroughRedrawsOnUpdateAndOpensTheApp() {
        agreeTerms();
        CalWidgetOneConfigureActivity screen = configure(CalWidgetOneConfigureActivity.class, CalWidgetOne.class, 41, false);
        screen.findViewById(R.id.th_blue).performClick();
        screen.findViewById(R.id.trans_switch).performClick();
        screen.findViewById(R.id.add_button).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        ImageView widget = (ImageView) shadowOf(manager).getViewFor(41);
        assertEquals(today(false), widget.getContentDescription());
        int color = pixel(widget);
        // An alpha below 0xFF shows the see-through setting took effect; red and blue allow 2
        // either way for rounding when the colour is blended.
        assertEquals(0x59, Color.alpha(color));
        assertEquals(0x19, Color.red(color), 2);
        assertEquals(0xD2, Color.blue(color), 2);
        widget.performClick();
        assertEquals(StarterActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // the update period's broadcast draws the tile again from what is stored
        SharedPreferences prefs = app.getSharedPreferences("com.talmelio.basecal.CalWidgetOne", 0);
        // Stored per tile under keys ending in its id; changing the stored value and sending an
        // update checks that the redraw reads the preferences.
        prefs.edit().putBoolean("appwidgettrans_41", false).commit();
        new CalWidgetOne().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{41}));
        // Without see-through the same point is fully opaque.
        assertEquals(0xFF1976D2, pixel((ImageView) shadowOf(manager).getViewFor(41)));

        new CalWidgetOne().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 41));
        // Deleting the tile removes both of its stored keys.
        assertFalse(prefs.contains("appwidget_41") || prefs.contains("appwidgettrans_41"));
    }

    @Test
    public void twoByOneTileShowsTheSampleDateWhileConfiguredAndDrawsTodayWithTheShakabdaEdition() {
        agreeTerms();
        CalWidgetOneTwoConfigureActivity screen = configure(CalWidgetOneTwoConfigureActivity.class, CalWidgetOneXTwo.class, 42, false);
        // While configuring, the preview shows fixed sample text, but the Gregorian date in it is
        // today's.
        assertEquals("২৩", ((TextView) screen.findViewById(R.id.date_text)).getText().toString());
        assertEquals("শ্রাবণ", ((TextView) screen.findViewById(R.id.month)).getText().toString());
        Calendar india = Calendar.getInstance(TimeZone.getTimeZone("Asia/Kolkata"));
        assertEquals(localDigits(india.get(Calendar.DAY_OF_MONTH)), ((TextView) screen.findViewById(R.id.edate_text)).getText().toString());
        screen.findViewById(R.id.shakabda_switch).performClick();
        screen.findViewById(R.id.add_button).performClick();

        ImageView widget = (ImageView) shadowOf(manager).getViewFor(42);
        // The era switch puts the other era into the description.
        assertEquals(today(true), widget.getContentDescription());
        assertEquals(0xFFB71C1C, pixel(widget));
    }

    @Test
    public void plusTileDrawsTheChosenCircleAndCancelPlacesNothing() {
        agreeTerms();
        CalWidgetPlusConfigureActivity screen = configure(CalWidgetPlusConfigureActivity.class, CalWidgetPlus.class, 43, false);
        screen.findViewById(R.id.th_pink).performClick();
        screen.findViewById(R.id.add_button).performClick();
        ImageView widget = (ImageView) shadowOf(manager).getViewFor(43);
        assertEquals(today(false), widget.getContentDescription());
        assertEquals(0xFFD81B60, pixel(widget));

        // A second tile id, so the cancelled one cannot be confused with the tile placed above.
        CalWidgetPlusConfigureActivity cancelled = configure(CalWidgetPlusConfigureActivity.class, CalWidgetPlus.class, 44, false);
        cancelled.findViewById(R.id.cancel_button).performClick();
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        // Cancelling leaves the tile unplaced, so the manager has no view for it.
        assertNull(shadowOf(manager).getViewFor(44));
    }

    @Test
    public void refusingTheTermsClosesTheConfigureScreensWithoutPlacing() {
        // agreeTerms is not called here, so each screen starts the terms screen for a result as
        // soon as it opens.
        Activity[] screens = {configure(CalWidgetOneConfigureActivity.class, CalWidgetOne.class, 45, false),
                configure(CalTimeWidgetConfigureActivity.class, CalTimeWidget.class, 46, false)};
        for (Activity screen : screens) {
            Intent terms = shadowOf(screen).getNextStartedActivityForResult().intent;
            assertEquals(TermsActivity.class.getName(), terms.getComponent().getClassName());
            // Refusing, sent back as RESULT_CANCELED, makes the configure screen finish cancelled
            // too.
            shadowOf(screen).receiveResult(terms, Activity.RESULT_CANCELED, null);
            assertTrue(screen.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        }
    }
}
