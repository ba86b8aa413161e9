/*
 * Gates entry each time the screen starts. proceedIfAccepted shows the terms card until the terms
 * are agreed. Next it shows a forced panjika-choice card when that feature requires a choice. Then
 * it shows a once-a-day warning card when the two date computations in showPanjiWarning differ.
 * Otherwise it finishes with RESULT_OK. onCreate sets RESULT_CANCELED first, so Cancel or Back
 * leaves the caller with a cancelled result. Every choice button saves its setting and calls
 * proceedIfAccepted again. The warning card keeps its buttons disabled during a countdown run by
 * updateCountdown.
 */
package com.talmelio.v2.basecal.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.talmelio.basecal.R;
import com.talmelio.calendarcommonhelper.analytics.AnalyticsTracker;
import com.talmelio.calendarcommonhelper.BengaliDigits;
import com.talmelio.calendarcommonhelper.PreferenceHelper;
import com.talmelio.calendarcommonhelper.ThemeColors;
import com.talmelio.calendar.CalendarUtils;
import com.talmelio.v2.basecal.calendar2.CalendarCalculator;
import com.talmelio.v2.basecal.model.CalendarDisplay;
import com.talmelio.v2.basecal.model.DateFields;

import java.util.Calendar;

public class TermsActivity extends AppCompatActivity {
    protected FirebaseAnalytics analytics;
    /**
     * Both are replaced on each showPanjiWarning call; the runnable carries its own counter.
     */
    private Handler countdownHandler;
    private Runnable countdownRunnable;
    /**
     * continueButton keeps the current panjika, and selectedContinueButton switches to the other
     * one; both stay disabled while counting down.
     */
    private AppCompatButton continueButton, selectedContinueButton;
    private String continueLabel, otherPanjiLabel;
    private View continueButtonPanel, selectedPanjiButton, pnjWarningCard;


    /**
     * Compares the day index of a default CalendarDisplay with one built from today's data under
     * the current setting, and returns null when they match. Otherwise it fills the card's texts
     * and buttons and starts the countdown, but leaves making the card visible to the caller.
     */
    private View showPanjiWarning(Calendar day) {
        pnjWarningCard = findViewById(R.id.card_pnj_warn);
        boolean primary = PreferenceHelper.getInstance().isPanjikaEnabled(this);

        TextView panjiDateTextView = pnjWarningCard.findViewById(R.id.today_pnj_date);

        // The Drik name is used when isPanjikaEnabled is true, and the Surya name otherwise.
        int panjiId = primary? R.string.panji_drik: R.string.panji_surya;
        String panjiName = getString(panjiId);

        // Clones are passed so the calculator and display cannot change the caller's Calendar.
        DateFields primaryData = (primary)?
                CalendarCalculator.getInstance().getPrimaryLocalDay(this, (Calendar)day.clone()) :
                CalendarCalculator.getInstance().getSecondaryLocalDay(this, (Calendar)day.clone());

        CalendarDisplay primaryCD = new CalendarDisplay((Calendar)day.clone(), this, primaryData, true);

        CalendarDisplay displayLocal = new CalendarDisplay(this);

        if (displayLocal.getDayIndexForFlavor() == primaryCD.getDayIndexForFlavor()) {
            // Panji and local day are the same. No need to show warning.
            return null;
        }

        String localMasa = displayLocal.getDayText()+" "+displayLocal.getAltMonthName()+ " "+displayLocal.getLunarYearText();

        panjiDateTextView.setText(getString(R.string.today_asm)+"\n"+localMasa+"\n"+"("+panjiName+")");

        TextView otherDateTextView = pnjWarningCard.findViewById(R.id.today_other_pnj_date);

        String otherMasa = primaryCD.getDayText()+" "+primaryCD.getAltMonthName()+ " "+primaryCD.getLunarYearText();
        int otherPanjiId = primary? R.string.panji_surya: R.string.panji_drik;

        otherDateTextView.setText(otherMasa+" "+"("+getString(otherPanjiId)+")");

        final View btnPnjDrik = pnjWarningCard.findViewById(R.id.btn_to_drik_p);
        final View btnPnjSurya = pnjWarningCard.findViewById(R.id.btn_to_surya_p);
        final AppCompatButton btnDrik;
        final AppCompatButton btnSurya;

        // Only the button that switches to the other panjika is shown. The reference to the hidden
        // one stays null, so selectedContinueButton always gets the visible one.
        if (primary) {
            btnPnjSurya.setVisibility(View.VISIBLE);
            btnPnjDrik.setVisibility(View.GONE);
            btnDrik = null;
            btnSurya = pnjWarningCard.findViewById(R.id.btn_to_surya);
            btnSurya.setEnabled(false);
            selectedPanjiButton = btnPnjSurya;
        } else {
            btnPnjDrik.setVisibility(View.VISIBLE);
            btnPnjSurya.setVisibility(View.GONE);
            btnSurya = null;
            btnDrik = pnjWarningCard.findViewById(R.id.btn_to_drik);
            btnDrik.setEnabled(false);
            selectedPanjiButton = btnPnjDrik;
        }
        selectedContinueButton = (primary)?btnSurya:btnDrik;
        selectedContinueButton.setEnabled(false);

        continueButton = findViewById(R.id.btn_continue);
        continueButton.setEnabled(false);
        continueButtonPanel = findViewById(R.id.btn_continue_p);
        continueButtonPanel.setBackgroundResource(R.drawable.btn_tsp_positive_disabled);

        selectedPanjiButton.setBackgroundResource(R.drawable.btn_tsp_positive_disabled);

        // The other panjika's name, which is Surya when primary is on.
        otherPanjiLabel = getString((primary)?R.string.panji_surya:R.string.panji_drik);
        continueLabel = getString(R.string.continue_as_it_is);
        // A countdown still pending from an earlier run stops, so only the new one posts.
        if (countdownHandler != null) countdownHandler.removeCallbacks(countdownRunnable);
        countdownHandler = new Handler();
        countdownRunnable = new Runnable() {
            // Decremented after each call. updateCountdown is called with 5, 4, 3, 2 and 1 at 1300
            // ms intervals, then with 0 about 5 × 1300 = 6500 ms after the first call, which
            // enables the buttons.
            int counter = 5;

            @Override
            public void run() {
                updateCountdown(counter);
                counter--;
            }
        };
        // The first tick runs at once, so the labels show the count before any delay.
        countdownRunnable.run();

        return pnjWarningCard;
    }

    private void savePanjika(String value) {
        PreferenceHelper.getInstance().setPanjikaKey(this, value);
    }

    private void updateCountdown(int counter) {
        if (counter >= 1) {
            // The count is padded to two digits with the %02d pattern and formatted by
            // BengaliDigits.
            String counterText = BengaliDigits.formatIntPattern(counter, "%02d", this);
            continueButton.setText(continueLabel+" ("+counterText+ ")");
            selectedContinueButton.setText(otherPanjiLabel+" ("+counterText+ ")");
            countdownHandler.postDelayed(countdownRunnable, 1300L);
        } else {
            // Turns the disabled backgrounds back into their active styles.
            continueButtonPanel.setBackgroundResource(R.drawable.btn_tsp_neutral);
            selectedPanjiButton.setBackgroundResource(R.drawable.btn_tsp_positive);

            continueButton.setText(continueLabel);
            selectedContinueButton.setText(otherPanjiLabel);
            continueButton.setEnabled(true);
            selectedContinueButton.setEnabled(true);
            // Clears any pending post; because nothing is posted again on this branch, the chain
            // stops.
            countdownHandler.removeCallbacks(countdownRunnable);
        }
    }

    private void setupTermsText() {
        TextView termsTextLabel = findViewById(R.id.terms_text);
        // LinkMovementMethod makes the embedded link clickable.
        termsTextLabel.setText(Html.fromHtml("By using this application you agree to our <a href=\"http://terms.example/\">Terms & Conditions</a>"));
        termsTextLabel.setMovementMethod(LinkMovementMethod.getInstance());
        
        TextView welcomeTitle = findViewById(R.id.welcome_title);
        welcomeTitle.setText("Welcome to Example Apps\n"+getString(R.string.app_name_e));

        final AppCompatButton acceptButton = findViewById(R.id.btn_tc);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreedToTerms(v);
            }
        });

        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the RESULT_CANCELED set in onCreate.
                finish();
            }
        });
    }

    /**
     * The checks run in a fixed order: terms first, then a forced choice, then the daily warning,
     * then finishing. Each button calls this again, so the flow moves forward one card at a time.
     */
    private void proceedIfAccepted() {
        boolean hardForcePanji = getResources().getBoolean(R.bool.feature_panji_set);

        // When a choice is not forced and none is stored, entry 1 of the list values is saved
        // without asking; this is the same value the Drik buttons store.
        if (!hardForcePanji && PreferenceHelper.getInstance().isPanjikaNo(this)) {
            savePanjika(getResources().getStringArray(R.array.pref_panjika_list_values)[1]);
        }

        Calendar indCal = CalendarUtils.getIndiaCalendar();
        // Holds the day of year of the last warning shown, or -1 if none was shown. Only
        // DAY_OF_YEAR on the India calendar is compared.
        int savedDay = PreferenceHelper.getInstance().getIntPrefOr(this, "panjiwarnshowdate.one", -1);
        boolean todayWarned = (savedDay == indCal.get(Calendar.DAY_OF_YEAR));
        View pnjCard = null;

        // The warning is computed whenever the feature is on, even if another card ends up shown,
        // and this also restarts its countdown.
        if (getResources().getBoolean(R.bool.feature_panji_warning)) {
            pnjCard = showPanjiWarning(indCal);
        }

        int cardId;

        if (!PreferenceHelper.getInstance().isTermsAgreed(this)) {
            cardId = R.id.card_tc;
        } else if (getResources().getBoolean(R.bool.feature_panji_set) && PreferenceHelper.getInstance().isPanjikaNo(this)) {
            cardId = R.id.card_f_pnj;
        } else if ( !todayWarned && getResources().getBoolean(R.bool.feature_panji_warning)
                && PreferenceHelper.getInstance().isPanjikaWarnOn(this) && pnjCard != null) {
            // showPanjiWarning returns null when there is nothing to warn about.
            pnjCard.setVisibility(View.VISIBLE);
            int dayOfYear = indCal.get(Calendar.DAY_OF_YEAR);
            // Recording today makes the next pass take the finishing branch, so the warning shows
            // at most once per day.
            PreferenceHelper.getInstance().putIntPref(this, "panjiwarnshowdate.one", dayOfYear);
            return;
        } else {
            // Nothing is pending, so the caller gets RESULT_OK.
            setResult(Activity.RESULT_OK);
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            return;
        }
        findViewById(cardId).setVisibility(View.VISIBLE);
    }

    /**
     * Stores agreement and default text color and size, then slides the terms card out.
     * proceedIfAccepted runs only when the animation ends, so the next card appears after the
     * slide.
     */
    public void agreedToTerms(View v) {
        PreferenceHelper.getInstance().setTermsAgreed(this, true);
        PreferenceHelper.getInstance().putStringPref(this, getString(R.string.pref_text_color_key), getString(R.string.text_blue));
        PreferenceHelper.getInstance().putStringPref(this, getString(R.string.pref_text_size_key), getString(R.string.text_medium));

        Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_right_to_left);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                proceedIfAccepted();
            }
        });
        findViewById(R.id.card_tc).startAnimation(anim);
    }

    /**
     * Uses the same preference key and default-theme fallback as SettingsActivity, without the
     * settings-variant mapping.
     */
    protected int getCurrentThemeId() {
        String defTheme = getString(R.string.default_theme);
        int defThemeId = ThemeColors.getInstance().getThemeIdIgnoreCase(defTheme);
        return PreferenceHelper.getInstance().getThemeId(this, "com.talmelio.cal.theme.current.03", defThemeId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(getCurrentThemeId());
        setContentView(R.layout.activity_terms);
        // Set before any card is shown, so finishing by any route other than the success branch
        // returns a cancelled result.
        setResult(Activity.RESULT_CANCELED);

        analytics = FirebaseAnalytics.getInstance(this);
        findViewById(R.id.base_content).setBackgroundResource(ThemeColors.getInstance().getGradientRes(getCurrentThemeId()));

        findViewById(R.id.btn_drik).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.getInstance().logDrikSelected(analytics);
                // Every Drik button saves entry 1 of pref_panjika_list_values, and every Surya
                // button saves entry 0.
                savePanjika(getResources().getStringArray(R.array.pref_panjika_list_values)[1]);
                proceedIfAccepted();
            }
        });

        findViewById(R.id.btn_surya).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AnalyticsTracker.getInstance().logSuryaSelected(analytics);
                savePanjika(getResources().getStringArray(R.array.pref_panjika_list_values)[0]);
                proceedIfAccepted();
            }
        });

        // The switch buttons are on the warning card. Today is already recorded by then, so the
        // next pass finishes unless another card is required.
        findViewById(R.id.btn_to_drik).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.getInstance().logDrikSelected(analytics);
                savePanjika(getResources().getStringArray(R.array.pref_panjika_list_values)[1]);
                proceedIfAccepted();
            }
        });

        findViewById(R.id.btn_to_surya).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.getInstance().logSuryaSelected(analytics);
                savePanjika(getResources().getStringArray(R.array.pref_panjika_list_values)[0]);
                proceedIfAccepted();
            }
        });

        findViewById(R.id.btn_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the current panjika and re-runs the checks, which finish for the same
                // reason.
                proceedIfAccepted();
            }
        });

        final CheckBox checkBox = findViewById(R.id.check_do_not_warn_again);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A checked box turns the warning off, so the inverse of its state is stored.
                PreferenceHelper.getInstance().setPanjikaWarn(TermsActivity.this, !checkBox.isChecked());
            }
        });

        setupTermsText();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs the gate every time the screen becomes visible, including when the user returns
        // from another app.
        proceedIfAccepted();
    }
}
