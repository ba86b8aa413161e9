/*
 * Lets a subclass pick a widget colour either from twelve preset theme swatches or from three red,
 * green and blue seek bars, and stores per-widget settings. The current colour lives in
 * themeColor. Swatch clicks, seek bar moves and switch toggles all update state and then hand the
 * colour to the subclass through onColorChanged. The static load and save helpers each key one
 * SharedPreferences entry by a prefix plus the widget id, so one preferences file can hold
 * settings for many widgets. bindColorViews must run after the subclass sets its layout and before
 * updateColorPicker, because it fills the seek bar fields that method uses.
 */
package com.talmelio.basecal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.talmelio.calendarcommonhelper.PreferenceHelper;
import com.talmelio.calendarcommonhelper.ThemeColors;
import com.talmelio.v2.basecal.activity.TermsActivity;

abstract public class ColorPickerActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * Seek bars for the custom picker; they stay null until bindColorViews runs.
	 */
	private SeekBar redSeek, greenSeek, blueSeek;
	/**
	 * Last channel values taken from the seek bars. onProgressChanged combines all three with
	 * Color.rgb, so each is treated as a 0 to 255 channel.
	 */
	private int redValue = 0;
	private int greenValue = 0;
	private int blueValue = 0;
	/**
	 * View id of the swatch currently drawn as selected. 0 means none, so modifyTheme has no
	 * previous swatch to reset.
	 */
	protected int selectedThemeViewId = 0;
	/**
	 * Opaque black until onCreate replaces it with the default theme's dark colour.
	 */
	protected int themeColor = 0xff000000;
    protected boolean customColorEnabled = false;
    protected boolean transparencyEnabled = false;
    protected boolean editionEnabled = false;
	
	/**
	 * Closes this screen when attached to a view.
	 */
	protected View.OnClickListener closeListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) { 
			finish();
		}
	};
	
	/**
	 * When the widget has no saved colour, this falls back to the dark colour of the theme named by
	 * default_theme.
	 */
	static int loadThemeColor(String prefsName, Context context, int appWidgetId) {
		// Reads the same "appwidget_" key that saveThemeColor writes.
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		int defaultColor = ThemeColors.getInstance().getDarkColor(context,
				ThemeColors.getInstance().getThemeIdIgnoreCase(context.getString(R.string.default_theme)));
		return prefs.getInt("appwidget_" + appWidgetId, defaultColor);
	}
	
	static void saveThemeColor(String prefsName, Context context, int appWidgetId, int themeColor) {
		// apply() updates the in-memory preferences at once and writes to disk in the background,
		// so a following load sees the new value.
		SharedPreferences.Editor prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
		prefs.putInt("appwidget_" + appWidgetId, themeColor);
		prefs.apply();
	}
	
	static boolean loadTransparency(String prefsName, Context context, int appWidgetId) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// A widget with no stored flag reads as not transparent.
		return prefs.getBoolean("appwidgettrans_" + appWidgetId, false);
	}
	
	static void saveTransparency(String prefsName, Context context, int appWidgetId, boolean transparencyEnabled) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
		prefs.putBoolean("appwidgettrans_" + appWidgetId, transparencyEnabled);
		prefs.apply();
	}
	
	static int loadColumns(String prefsName, Context context, int appWidgetId, int defaultVal) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// The caller supplies the column count used when none was stored for this widget.
		return prefs.getInt("appwidgetcols_" + appWidgetId, defaultVal);
	}
	
	static void saveColumns(String prefsName, Context context, int appWidgetId, int totalColumns) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
		prefs.putInt("appwidgetcols_" + appWidgetId, totalColumns);
		prefs.apply();
	}
	
	static boolean loadEdition(String prefsName, Context context, int appWidgetId) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// Like the other boolean settings, a missing entry reads as false.
		return prefs.getBoolean("appwidgetvers_" + appWidgetId, false);
	}
	
	static void saveEdition(String prefsName, Context context, int appWidgetId, boolean editionEnabled) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
		prefs.putBoolean("appwidgetvers_" + appWidgetId, editionEnabled);
		prefs.apply();
	}
	
	static boolean loadCustomColor(String prefsName, Context context, int appWidgetId) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		return prefs.getBoolean("appwidgetcustcol_" + appWidgetId, false);
	}
	
	static void saveCustomColor(String prefsName, Context context, int appWidgetId, boolean custEnabled) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
		prefs.putBoolean("appwidgetcustcol_" + appWidgetId, custEnabled);
		prefs.apply();
	}
	
	/**
	 * Removes all five per-widget keys written by the save helpers, so later loads for this id
	 * return their defaults.
	 */
	static void deleteWidgetPrefs(String prefsName, Context context, int appWidgetId) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
		prefs.remove("appwidget_" + appWidgetId);
		prefs.remove("appwidgettrans_" + appWidgetId);
		prefs.remove("appwidgetcols_" + appWidgetId);
		prefs.remove("appwidgetvers_" + appWidgetId);
		prefs.remove("appwidgetcustcol_" + appWidgetId);
		prefs.apply();
	}

	/**
	 * Registers this activity as click listener on every swatch and as change listener on the
	 * three seek bars. Both paths update themeColor, through onClick and onProgressChanged.
	 */
	public void bindColorViews() {
		findViewById(R.id.th_blue).setOnClickListener(this);
		findViewById(R.id.th_blue_grey).setOnClickListener(this);
		findViewById(R.id.th_purple).setOnClickListener(this);
		findViewById(R.id.th_indi).setOnClickListener(this);
		findViewById(R.id.th_green).setOnClickListener(this);
		findViewById(R.id.th_orange).setOnClickListener(this);
		findViewById(R.id.th_red).setOnClickListener(this);
		findViewById(R.id.th_brown).setOnClickListener(this);
		findViewById(R.id.th_teal).setOnClickListener(this);
		findViewById(R.id.th_grey).setOnClickListener(this);
		findViewById(R.id.th_cyan).setOnClickListener(this);
		findViewById(R.id.th_pink).setOnClickListener(this);
		
		redSeek = findViewById(R.id.red_seek);
		greenSeek = findViewById(R.id.green_seek);
        blueSeek = findViewById(R.id.blue_seek);

        redSeek.setOnSeekBarChangeListener(this);
        greenSeek.setOnSeekBarChangeListener(this);
        blueSeek.setOnSeekBarChangeListener(this);
	}

	/**
	 * Receives the new colour after every swatch, channel or switch change. The switch handlers
	 * pass the unchanged colour so the subclass can redraw with the new flag.
	 */
	public abstract void onColorChanged(int color);

	/*
	 * Stores the red value and tints the seek bar with it.
	 */
	private void applyRedFilter(SeekBar seekBar, int progress) {
		// Stored before the tint, so the value stands even when the drawable cannot be tinted.
		redValue = progress;
		try {
			// MULTIPLY with a single-channel colour tints the bar. For example, progress 128 gives
			// rgb(128, 0, 0).
			seekBar.getProgressDrawable().setColorFilter(Color.rgb(redValue, 0, 0), PorterDuff.Mode.MULTIPLY);
		} catch (Exception e) { }
	}
	
	/*
	 * Stores the green value and tints the seek bar with it.
	 */
	private void applyGreenFilter(SeekBar seekBar, int progress) {
		greenValue = progress;
		try {
			seekBar.getProgressDrawable().setColorFilter(Color.rgb(0, greenValue, 0), PorterDuff.Mode.MULTIPLY);
		} catch (Exception e) { }
	}
	
	/*
	 * Stores the blue value and tints the seek bar with it.
	 */
	private void applyBlueFilter(SeekBar seekBar, int progress) {
		blueValue = progress;
		try {
			seekBar.getProgressDrawable().setColorFilter(Color.rgb(0, 0, blueValue), PorterDuff.Mode.MULTIPLY);
		} catch (Exception e) { }
	}

	/**
	 * When custom colour is on, shows the RGB picker seeded from themeColor. Otherwise it shows
	 * the swatch grid.
	 */
	protected void updateColorPicker() {
		if (customColorEnabled) {
			int tredValue = Color.red(themeColor);
			int tgreenValue = Color.green(themeColor);
			int tblueValue = Color.blue(themeColor);
			
			// The channel fields are set before any setProgress call because setProgress notifies
			// onProgressChanged when the value changes, and that callback rebuilds themeColor from
			// all three fields. Setting them first keeps every intermediate rebuild equal to the
			// target colour instead of mixing in old channels.
			redValue = tredValue;
			greenValue = tgreenValue;
			blueValue = tblueValue;
			
			redSeek.setProgress(tredValue);
			greenSeek.setProgress(tgreenValue);
			blueSeek.setProgress(tblueValue);
			
			findViewById(R.id.new_picker).setVisibility(View.VISIBLE);
			findViewById(R.id.old_picker).setVisibility(View.GONE);

			// Logged each time the custom picker is shown.
			FirebaseAnalytics.getInstance(this).logEvent("CUSTOM_WIG_COLOR", null);
		} else {
			findViewById(R.id.new_picker).setVisibility(View.GONE);
			findViewById(R.id.old_picker).setVisibility(View.VISIBLE);
		}
	}

    /**
     * v is cast to SwitchCompat, so only a switch may be passed. A null view is ignored.
     */
    public void manageCustomColor(View v) {
        if (v != null) {
            customColorEnabled = ((SwitchCompat) v).isChecked();
            updateColorPicker();
        }
    }

    public void manageEdition(View v) {
        if (v != null) {
            // Only the flag changes. onColorChanged gets the same colour so the subclass redraws
            // with the new setting.
            editionEnabled = ((SwitchCompat) v).isChecked();
            onColorChanged(themeColor);
        }
    }

    public void manageTransparency(View v) {
        if (v != null) {
            // Same pattern as manageEdition, for the transparency flag.
            transparencyEnabled = ((SwitchCompat) v).isChecked();
            onColorChanged(themeColor);
        }
    }

    /**
     * Maps the clicked swatch id to a theme style, with the plain no-action-bar theme for unknown
     * ids. It then takes that theme's primary colour as themeColor.
     */
    public void modifyTheme(View v) {
        int themeId = R.style.AppTheme_NoActionBar;

        int id = v.getId();
        if (id == R.id.th_blue) {
            themeId = R.style.AppTheme_NoActionBar_Blue;
        }
        if (id == R.id.th_blue_grey) {
            themeId = R.style.AppTheme_NoActionBar_BlueGrey;
        }
        if (id == R.id.th_purple) {
            themeId = R.style.AppTheme_NoActionBar_Purple;
        }
        if (id == R.id.th_indi) {
            themeId = R.style.AppTheme_NoActionBar_Indigo;
        }
        if (id == R.id.th_green) {
            themeId = R.style.AppTheme_NoActionBar_Green;
        }
        if (id == R.id.th_orange) {
            themeId = R.style.AppTheme_NoActionBar_Orange;
        }
        if (id == R.id.th_red) {
            themeId = R.style.AppTheme_NoActionBar_Red;
        }
        if (id == R.id.th_brown) {
            themeId = R.style.AppTheme_NoActionBar_Brown;
        }
        if (id == R.id.th_teal) {
            themeId = R.style.AppTheme_NoActionBar_Teal;
        }
        if (id == R.id.th_grey) {
            themeId = R.style.AppTheme_NoActionBar_Grey;
        }
        if (id == R.id.th_cyan) {
            themeId = R.style.AppTheme_NoActionBar_Cyan;
        }
        if (id == R.id.th_pink) {
            themeId = R.style.AppTheme_NoActionBar_Pink;
        }

        // This runs before onClick updates selectedThemeViewId, so the field still points at the
        // previous swatch and that swatch gets the plain image back. The clicked swatch then gets
        // the selected image.
        if (selectedThemeViewId != 0) {
            ((ImageView) findViewById(selectedThemeViewId))
                    .setImageResource(R.drawable.ic_plain_circle_v);
        }
        ((ImageView) v).setImageResource(R.drawable.ic_plain_circle_selected_v);
        // Swatches use a theme's primary colour, while the default set in onCreate uses its dark
        // colour.
        themeColor = ThemeColors.getInstance().getPrimaryColor(this, themeId);
        onColorChanged(themeColor);
    }

	@Override
	protected void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
		// 348 matches the request code onCreate uses for the terms screen. Cancelling that screen
		// closes this activity.
		if(348 == aRequestCode) {
			if(Activity.RESULT_CANCELED == aResultCode) {
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The order matters: modifyTheme must read the old selectedThemeViewId before it is
		// overwritten here.
		modifyTheme(v);
		selectedThemeViewId = v.getId();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// && binds tighter than ||. The terms screen therefore opens when the terms are not
		// agreed, or when feature_panji_set is on and isPanjikaNo returns true.
		if (!PreferenceHelper.getInstance().isTermsAgreed(this)
				|| getResources().getBoolean(R.bool.feature_panji_set)
				&& PreferenceHelper.getInstance().isPanjikaNo(this)) {
			startActivityForResult(new Intent(getApplicationContext(), TermsActivity.class), 348);
		}

		int defaultTheme = ThemeColors.getInstance().getThemeIdIgnoreCase(getString(R.string.default_theme));
		// Starts from the default theme's dark colour, the same fallback that loadThemeColor uses.
		themeColor = ThemeColors.getInstance().getDarkColor(this, defaultTheme);
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if(seekBar.getId() == R.id.red_seek) {
			applyRedFilter(seekBar, progress);
		}
		if(seekBar.getId() == R.id.green_seek) {
			applyGreenFilter(seekBar, progress);
		}
		if(seekBar.getId() == R.id.blue_seek) {
			applyBlueFilter(seekBar, progress);
		}	
		
		// Every callback rebuilds the colour from all three fields. For example, red 255, green
		// 128 and blue 0 give 0xFFFF8000, because Color.rgb fixes alpha at 255.
		themeColor = Color.rgb(redValue, greenValue, blueValue);
		onColorChanged(Color.rgb(redValue, greenValue, blueValue));
	}

	/**
	 * Touch start and stop need no handling, because colour updates happen on every progress
	 * change.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) { }

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) { }
}
