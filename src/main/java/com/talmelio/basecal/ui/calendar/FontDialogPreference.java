/*
 * A settings entry that opens a list of fonts, each row showing sample text in its own typeface.
 * The saved choice is highlighted in the theme's primary color. onCreateDialogView reads the saved
 * index and that color into static fields, which the static row adapter reads. Tapping a row saves
 * its position through PreferenceHelper, resets the grid text size and closes the dialog.
 */
package com.talmelio.basecal.ui.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talmelio.basecal.AppResourceIds;
import com.talmelio.calendarcommonhelper.PreferenceHelper;
import com.talmelio.calendarcommonhelper.ThemeColors;
import com.talmelio.widgets.FontManager;

public class FontDialogPreference extends DialogPreference implements AdapterView.OnItemClickListener {

	private ListView fontList;
	private View dialogView;

	/**
	 * Static so the static adapter can read it; every instance shares it, and it is rewritten each
	 * time a dialog view is built.
	 */
	private static int highlightColor;

	private static int selectedIndex;

	public FontDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The choice is saved through PreferenceHelper, not by the preference itself.
		setPersistent(false);
		applyTitleFont();
	}

	private void applyTitleFont() {
		Typeface defaultFont = FontManager.getInstance().getDefaultTypeface(getContext());
		// The title must be set, since toString is called on it. The styled text serves both as
		// the dialog title and as the entry's title in the list.
		CharSequence title = FontManager.getInstance().createStyledTitle(getTitle().toString(), defaultFont);
		setDialogTitle(title);
		setTitle(title);
	}

	@Override
	protected View onCreateDialogView() {
		int configuredTheme = ThemeColors.getInstance()
				.getThemeIdIgnoreCase(getContext().getString(AppResourceIds.string.default_theme));
		int currentTheme = PreferenceHelper.getInstance().getCurrentTheme(getContext(), configuredTheme);
		highlightColor = ThemeColors.getInstance().getPrimaryColor(getContext(), currentTheme);
		// Both values must be read before the adapter is created, as its rows are styled from
		// them.
		selectedIndex = PreferenceHelper.getInstance().getFontSize(getContext());
		dialogView = LayoutInflater.from(getContext()).inflate(AppResourceIds.layout.pref_font_chooser, null);
		fontList = (ListView) dialogView.findViewById(AppResourceIds.id.font_items);
		fontList.setAdapter(new FontItemAdapter(getContext(), AppResourceIds.layout.pref_font_chooser,
				getContext().getResources().getStringArray(AppResourceIds.array.font_path_items)));

		fontList.setOnItemClickListener(this);

		// Scrolls the list to its first row, not to the saved one.
		fontList.setSelection(0);
		return dialogView;
	}

	private static class FontItemAdapter extends ArrayAdapter<String> {
		String[] fontPaths;

		public FontItemAdapter(Context cxt, int resource, String[] fontPaths) {
			super(cxt, resource, fontPaths);
			this.fontPaths = fontPaths;
		}

		@Override
		public int getCount() {
			return fontPaths.length;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row view is inflated only when none is passed in. A passed-in convertView is
			// styled again for this position.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(AppResourceIds.layout.pref_font_item, null);
			}
			TextView sampleText = (TextView) convertView.findViewById(AppResourceIds.id.sample_text);
			// The entry DEFAULT shows a sample string from resources; every other font shows the
			// digits 0 to 9.
			String text = "DEFAULT".equals(fontPaths[position]) ? getContext().getString(AppResourceIds.string.default_font_sample)
					: "0 1 2 3 4 5 6 7 8 9";
			sampleText.setTypeface(FontManager.getInstance().getTypeface(getContext(), fontPaths[position]));
			sampleText.setText(text);

			// Both branches set the colors, so a reused row never keeps the highlight of its
			// former position.
			if (position == selectedIndex) {
				sampleText.setTextColor(Color.WHITE);
				convertView.setBackgroundColor(highlightColor);
			} else {
				sampleText.setTextColor(Color.BLACK);
				convertView.setBackgroundColor(Color.WHITE);
			}

			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		PreferenceHelper.getInstance().setFontSize(getContext(), position);
		selectedIndex = position;
		// Stores -1 as the grid text size whenever a font is picked.
		PreferenceHelper.getInstance().setGridTextSize(getContext(), -1f);

		getDialog().dismiss();
	}
}
