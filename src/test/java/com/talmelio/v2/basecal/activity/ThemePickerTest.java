/*
 * Drives a theme change end to end under Robolectric. It opens the calendar screen, goes through
 * the more-menu sheet into a second picker dialog, taps a colour, and follows the restart intents
 * through StarterActivity back to CalendarActivity. The main looper is paused, so each tap is
 * followed by an idle of a set length that lets posted work and dialog delays run. Two other
 * activities are then built fresh, to check that the choice is stored rather than held by the
 * first screen.
 */
package com.talmelio.v2.basecal.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;

import com.talmelio.basecal.R;
import com.talmelio.calendarcommonhelper.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ThemePickerTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Throws ClassCastException if the view's background is not a plain ColorDrawable.
     */
    private static int colorOf(android.view.View v) {
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    @Test
    public void chosenColourRestartsTheAppInThatTheme() {
        // Both preferences are written before the activity is built, so its launch reads them.
        PreferenceHelper.getInstance().setTermsAgreed(ctx, true);
        PreferenceHelper.getInstance().setPanjikaKey(ctx, "1");
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        assertEquals(0xFFE53935, colorOf(calendar.findViewById(R.id.my_toolbar)));

        calendar.findViewById(R.id.btn_menu_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.nav_theme_b).performClick();
        // The picker is posted with a delay. 300 ms of looper time lets it appear, and
        // assertNotSame proves that a new dialog replaced the sheet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Dialog picker = ShadowDialog.getLatestDialog();
        assertNotSame(sheet, picker);
        assertTrue(picker.isShowing());
        picker.findViewById(R.id.th_blue).performClick();
        // 1100 ms of looper time covers the delayed restart that follows the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));

        assertTrue(calendar.isFinishing());
        Intent restart = shadowOf(calendar).getNextStartedActivity();
        assertEquals(StarterActivity.class.getName(), restart.getComponent().getClassName());
        // StarterActivity is built from the restart intent and its own next intent is followed,
        // which reproduces the relaunch that the system would otherwise perform.
        StarterActivity starter = Robolectric.buildActivity(StarterActivity.class, restart).setup().get();
        Intent next = shadowOf(starter).getNextStartedActivity();
        CalendarActivity again = Robolectric.buildActivity(CalendarActivity.class, next).setup().get();
        assertEquals(0xFF1976D2, colorOf(again.findViewById(R.id.my_toolbar)));

        // Built with no intent, so its colour can only come from stored state.
        UtilityActivity utility = Robolectric.buildActivity(UtilityActivity.class).setup().get();
        assertEquals(ctx.getResources().getColor(R.color.home_grad_blue), colorOf(utility.findViewById(R.id.main_content)));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        android.util.TypedValue primary = new android.util.TypedValue();
        // With resolveRefs true, resolveAttribute follows references down to the final colour
        // value in data.
        settings.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        assertEquals(0xFF1976D2, primary.data);
    }
}
