/*
 * Shows one calendar day's event in an inflated layout. bindEvent finds the child views, then
 * loads the day's record off the main thread and fills in an image, a label, an optional
 * description, a wiki link and, in holiday mode, a holiday note. The holiday flag and date text
 * must be set before bindEvent, since it reads them to decide which extra views to bind. When the
 * loader finds no eligible record, the whole view is hidden and the callback is reset; otherwise
 * the callback gets the given view and the day id.
 */
package com.talmelio.v2.basecal.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.widget.AppCompatDrawableManager;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.talmelio.basecal.AppResourceIds;
import com.talmelio.basecal.b.ItemInfo;
import com.talmelio.basecal.c.TextListener;
import com.talmelio.basecal.ui.calendar.custom.WikiContent;
import com.talmelio.calendarcommonhelper.PreferenceHelper;
import com.talmelio.v2.basecal.listener.SelectionListener;
import com.talmelio.v2.basecal.listener.ViewActionListener;
import com.talmelio.v2.help.database.CalendarDatabase;
import com.talmelio.v2.help.database.model.CellData;
import com.talmelio.v2.help.database.model.CellExtra;

public class DailySingleEvent extends LinearLayout {

    private TextView detailText, dateInfoText, extraText;
    private AppCompatImageView imageView;
    private WikiContent wikiContent;
    private String holidayDateText;
    private boolean bdHoliday;
    private TextView holidayText;
    private int regionalFlag;

    public DailySingleEvent(Context context) {
        super(context);
    }

    public DailySingleEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DailySingleEvent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DailySingleEvent(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Acts only in holiday mode, because dateInfoText is bound only then; it must be called after
     * bindEvent.
     */
    public void hideDateInfo() {
        if (bdHoliday) {
            dateInfoText.setText("");
            dateInfoText.setVisibility(GONE);
        }
    }

    /**
     * The loader is a raw AsyncTask, so its typed calls are unchecked. The types array is indexed
     * by each cell's ct value.
     */
    @SuppressWarnings("unchecked")
    public void bindEvent(final CalendarDatabase db, int year, final String dayId,
                          final TextListener labelEventListener,
                          String[] types, final View view,
                          final ViewActionListener callback) {

        // The result is 0 or 1, and the loader compares it with the pnj value of each extra.
        regionalFlag = PreferenceHelper.getInstance().isPanjikaEnabled(getContext()) ? 1 : 0;

        detailText = (TextView) findViewById(AppResourceIds.id.evt_detail_text);
        extraText = (TextView) findViewById(AppResourceIds.id.evt_extra_text);
        imageView = (AppCompatImageView) findViewById(AppResourceIds.id.evt_image);
        wikiContent = (WikiContent) findViewById(AppResourceIds.id.wiki_content);

        if (bdHoliday) {
            holidayText = (TextView) findViewById(AppResourceIds.id.evt_holiday_text);
            dateInfoText = (TextView) findViewById(AppResourceIds.id.date_info);
            dateInfoText.setText(holidayDateText);
            dateInfoText.setVisibility(VISIBLE);
        }

        // The database lookup runs on a background thread, and the listener methods run on the
        // main thread once it finishes.
        new DetailLoader(getContext(), db, year,
                types, regionalFlag, new SelectionListener() {

            @SuppressLint("RestrictedApi")
            @Override
            public void onSelected(ItemInfo data) {
                if (data.getIconId() != 0) {
                    // The image is a square one golden-ratio fraction of the screen width: a 1080
                    // px wide screen gives 1080 / 1.618, cut to 667 px.
                    int size = (int) (getResources().getDisplayMetrics().widthPixels / 1.618f);

                    imageView.getLayoutParams().width = size;
                    imageView.getLayoutParams().height = size;

                    Drawable drawable = null;

                    // getIconId holds a drawable resource id; a failed lookup is logged and the
                    // image is hidden instead of crashing.
                    try {
                        drawable = AppCompatDrawableManager.get().getDrawable(getContext(), data.getIconId());
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }

                    // A missing or failed drawable hides the image rather than leaving the
                    // layout's placeholder.
                    if (drawable != null)
                        imageView.setImageDrawable(drawable);
                    else
                        imageView.setVisibility(GONE);
                } else
                    imageView.setVisibility(GONE);

                detailText.setText(data.getLabel());

                // Selecting the TextView lets a marquee ellipsize scroll, if the layout sets one.
                detailText.setSelected(true);

                // These views are only ever made visible here, never hidden, so their starting
                // visibility comes from the layout.
                if (!TextUtils.isEmpty(data.getDescription())) {
                    extraText.setText(data.getDescription());
                    extraText.setVisibility(VISIBLE);
                }

                // Wiki content is offered only outside holiday mode; in holiday mode the holiday
                // note below takes its place.
                if (!bdHoliday) {
                    if (!TextUtils.isEmpty(data.getWikiKey())) {
                        wikiContent.setLinkListener(labelEventListener);
                        wikiContent.setVisibility(VISIBLE);
                        wikiContent.initWith(data.getWikiKey());
                    }
                }

                if (bdHoliday && !TextUtils.isEmpty(data.getHolidayNote())) {
                    holidayText.setText(data.getHolidayNote());
                    holidayText.setVisibility(VISIBLE);
                }

                // The day is reported only after its details have been filled in.
                if (callback != null)
                    callback.onItemClick(view, dayId);
            }

            @Override
            public void clear() {
                // Hides this whole view, not just the image, when no eligible record was found.
                setVisibility(GONE);
                if (callback != null)
                    callback.reset();
            }
        }).execute(new String[]{dayId});
    }

    /**
     * Drops the link listener so the wiki content no longer holds it once the view leaves the
     * window.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (wikiContent != null)
            wikiContent.setLinkListener(null);
        super.onDetachedFromWindow();
    }

    /**
     * Static, so it keeps no implicit reference to the view. It holds the context, database and
     * listener only until deliverResult clears them.
     */
    private static class DetailLoader extends AsyncTask {

        private SelectionListener listener;

        private Context context;

        private String[] types;

        private int year;

        private CalendarDatabase database;

        /**
         * The 0 or 1 flag from bindEvent.
         */
        private int pnjFilter;

        public DetailLoader(Context context, CalendarDatabase database, int year,
                            String[] types, int pnjFilter, SelectionListener listener) {
            this.listener = listener;
            this.context = context;
            this.types = types;
            this.database = database;
            this.year = year;
            this.pnjFilter = pnjFilter;
        }

        // A cell is shown unless it is missing, has mu == 1, or starts only after the given year
        private boolean isEligible(CellData day, int year) {
            boolean shown = day != null && day.getMu() != 1;

            // A Y of 0 or less sets no lower bound; with Y = 2005, years up to 2004 are hidden and
            // 2005 onward are shown.
            boolean beforeFirstYear = shown && day.getY() > 0 && year < day.getY();

            return shown && !beforeFirstYear;
        }

        /**
         * Looks up the first id in the cell store, falls back to the stored data object, and
         * returns null when neither gives an eligible cell.
         */
        protected ItemInfo loadCell(String... ids) {
            ItemInfo info = null;
            CellData cell = database.getCell(ids[0]);

            if (cell == null)
                cell = database.getObject(ids[0], "data", CellData.class);

            if (isEligible(cell, year)) {
                String iconName = cell.getI();

                // A null icon name gives 0, and getIdentifier also returns 0 for a name with no
                // drawable, so onSelected hides the image in both cases.
                int iconId = iconName != null ? context.getResources().getIdentifier(iconName,
                        "drawable", context.getPackageName()) : 0;

                // An empty type adds nothing to the label; otherwise the type goes on a second
                // line under the title.
                String type = types[cell.getCt()];

                String label = cell.getT() + (TextUtils.isEmpty(type) ?
                        "" : "\n" + type);

                info = new ItemInfo(iconId, label);

                // hc indexes the same holiday type array that HolidayFilterMenu uses, where index
                // 0 has no switch, so only values above 0 set a note. When mn is 1, the moon
                // dependency text follows after a blank line.
                if (cell.getHc() > 0) {
                    String[] keys = context.getResources().getStringArray(AppResourceIds.array.bd_holiday_type);

                    String suffix = cell.getMn() == 1 ? "\n\n" +
                            context.getString(AppResourceIds.string.moon_dependency) : "";

                    info.setHolidayNote(keys[cell.getHc()] + suffix);
                }

                // An explicit wk key wins. Otherwise, when w is 1, the trimmed title becomes the
                // key with each space turned into an underscore, so " Victory Day " becomes
                // "Victory_Day".
                if (!TextUtils.isEmpty(cell.getWk())) {
                    info.setWikiKey(cell.getWk().trim());

                } else if (cell.getW() == 1) {

                    info.setWikiKey(cell.getT()
                            .trim().replaceAll(" ", "_"));
                }

                // Extras match on id equal to the year; pnj 6 applies whatever the flag,
                // otherwise pnj must equal the flag. When several match, the last one wins.
                if (cell.getEx() != null) {
                    for (CellExtra extra : cell.getEx()) {
                        if (extra.getId() == year) {
                            int pnj = extra.getPnj();
                            if (pnj == 6 || pnj == pnjFilter) {
                                info.setDescription(extra.getInf());
                            }
                        }
                    }
                }
            }

            return info;
        }

        /**
         * Exactly one listener method runs per load: onSelected for a result, clear for null.
         */
        protected void deliverResult(ItemInfo result) {
            if (listener != null && result != null) {
                listener.onSelected(result);
            }

            if (listener != null && result == null) {
                listener.clear();
            }

            this.context = null;
            this.database = null;
            this.listener = null;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Only the first id in the array is used.
            return loadCell((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            deliverResult((ItemInfo) o);
        }
    }

    public void setBdHoliday(boolean bdHoliday) {
        this.bdHoliday = bdHoliday;
    }

    public void setHolidayDateText(String holidayDateText) {
        this.holidayDateText = holidayDateText;
    }
}
