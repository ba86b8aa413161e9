/*
 * Binds a list of zones to rows that show the place name, its weekday and date, its clock time and
 * a favourite checkbox. Each row reads its zone's time zone when it binds, so the shown time is as
 * fresh as the last bind. A tap on the checkbox first updates the zone object, then passes the key
 * built from id and name to the listener. The listener must also supply the assets for the clock
 * font when the adapter is built.
 */
package com.talmelio.v2.basecal.calendar;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talmelio.basecal.AppResourceIds;
import com.talmelio.v2.help.database.model.ZoneData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One row per zone: its name, its current day and time (read at bind time, so re-binding a row
 * updates its clock) and a star that toggles the zone's favourite key "id_nm".
 */
public class ZoneAdapter extends RecyclerView.Adapter<ZoneAdapter.ZoneHolder> {

    /**
     * Supplied by the host screen; getAssets is called once, in the adapter's constructor, so it
     * must already work at that point.
     */
    public interface OnZoneListener {
        /**
         * Called with the favourite key "id_nm" of the zone whose star was tapped.
         */
        void toggleFavorite(String key);

        AssetManager getAssets();
    }

    private final List<ZoneData> zones;
    private final OnZoneListener listener;
    /**
     * Loaded once per adapter and shared by every holder, since the inner ZoneHolder reads it in
     * its own constructor.
     */
    private final Typeface clockFace;

    public ZoneAdapter(List<ZoneData> zones, OnZoneListener listener) {
        this.zones = zones;
        this.listener = listener;
        this.clockFace = Typeface.createFromAsset(listener.getAssets(), "fonts/Roboto-Thin.ttf");
    }

    @Override
    public ZoneHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(AppResourceIds.layout.zone_item, parent, false);
        return new ZoneHolder(view);
    }

    @Override
    public void onBindViewHolder(final ZoneHolder holder, int position) {
        final ZoneData zone = zones.get(position);
        // An unknown id makes TimeZone fall back to GMT, so a bad tz value shows GMT time instead
        // of failing.
        TimeZone timeZone = TimeZone.getTimeZone(zone.getTz());
        Date now = new Date();
        // Follows the device's 12- or 24-hour setting, while the day line below is always in
        // English.
        java.text.DateFormat timeFormat = DateFormat.getTimeFormat(holder.itemView.getContext());
        timeFormat.setTimeZone(timeZone);
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEE, d MMM", Locale.ENGLISH);
        dayFormat.setTimeZone(timeZone);
        holder.name.setText(zone.getNm());
        holder.day.setText(dayFormat.format(now));
        holder.time.setText(timeFormat.format(now));
        holder.favorite.setChecked(zone.isFavorite());
        holder.favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A CheckBox toggles itself before its click listener runs, so isChecked already
                // holds the new state; the listener is replaced on every bind because holders are
                // recycled across zones.
                zone.setFavorite(holder.favorite.isChecked());
                listener.toggleFavorite(zone.getId() + "_" + zone.getNm());
            }
        });
    }

    @Override
    public int getItemCount() {
        return zones.size();
    }

    class ZoneHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView day;
        final TextView time;
        final CheckBox favorite;

        ZoneHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(AppResourceIds.id.zone_name);
            day = (TextView) itemView.findViewById(AppResourceIds.id.zone_day);
            time = (TextView) itemView.findViewById(AppResourceIds.id.zone_time);
            time.setTypeface(clockFace);
            favorite = (CheckBox) itemView.findViewById(AppResourceIds.id.zone_fav);
        }
    }
}
