package com.talmelio.v2.basecal.calendar;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talmelio.basecal.AppResourceIds;
import com.talmelio.basecal.c.LinkListener;
import com.talmelio.calendarcommonhelper.DisplayUtils;
import com.talmelio.v2.basecal.widget.DailySingleEvent;
import com.talmelio.v2.help.database.CalendarDatabase;
import com.talmelio.v2.help.database.cache.SparseTables;

import java.util.ArrayList;

/**
 * Shows dataSource events through positionMap, which maps each visible position to an index shared
 * by the names, aliases and offsets lists; those lists must line up by index.
 */
public class EventAdapter extends RecyclerView.Adapter {

	private SparseTables dataSource;
	private CalendarDatabase  database;
	private String[] types;
	private LinkListener settings;
	private int year;
	private LinearLayout.LayoutParams layoutParamsBig;
	private SparseIntArray positionMap;

	private int itemCount;

	public EventAdapter(
			final SparseTables source,
			Context context,
			CalendarDatabase database,
			LinkListener settings, int year) {
		dataSource = source;
		
		layoutParamsBig = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
		        LinearLayout.LayoutParams.WRAP_CONTENT);

		// 8 dp bottom margin, converted to pixels once and reused for every card.
		layoutParamsBig.setMargins(0, 0, 0, (int)DisplayUtils.dpToPx(context.getResources(), 8));
		this.database = database;
		types = context.getResources().getStringArray(
				AppResourceIds.array.special_event_type);
		this.settings = settings;
		this.year = year;
		itemCount = source.getNames().size();
        filterEvents(new ArrayList<Integer>());
	}

    /**
     * Builds a new map and swaps it in whole. Empty filters keep every entry in order; otherwise
     * only entries whose offset value is in filters stay, e.g. offsets {0:3, 1:5, 2:3} with
     * filters [3] give map {0:0, 1:2} and 2 items.
     */
    private void filterEvents(final ArrayList<Integer> filters) {
        SparseIntArray offsets = dataSource.getOffsets();
        SparseIntArray newPositionMap = new SparseIntArray();
        int nextIdx = 0;
        if(filters.isEmpty()) {
            for (int i = 0; i < offsets.size(); i ++) {
                newPositionMap.put(nextIdx, i);
                nextIdx++;
            }
        } else {
            int firstIdx = dataSource.getVersion();
            int firstIdxPos = -1;
            // offsets.get(i) looks up key i, not the i-th entry, so keys must run 0..size-1; a
            // missing key reads as 0.
            for (int i = 0; i < offsets.size(); i ++) {
                if(filters.contains(offsets.get(i))){
                    newPositionMap.put(nextIdx, i);
                    if(firstIdxPos == -1 && i>=firstIdx) {
                    	firstIdxPos = nextIdx;
					}
                    nextIdx++;
                }
            }
        }
        // itemCount follows the map, so it shrinks with the filter and is 0 when nothing matches.
        itemCount = newPositionMap.size();
        positionMap = newPositionMap;
    }

    public void updateFilter(final ArrayList<Integer> filters) {
        filterEvents(filters);
        // The whole mapping may change, so the full data set is invalidated rather than single
        // rows.
        notifyDataSetChanged();
    }

	@Override
	public int getItemCount() {
		return itemCount;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateHolder(parent, viewType);
	}

	public static class EventViewHolder
	extends RecyclerView.ViewHolder {
		public DailySingleEvent eventView;

		public EventViewHolder(CardView cardView) {
			super(cardView);
			eventView = (DailySingleEvent) cardView
					.findViewById(AppResourceIds.id.evt);
		}
	}

	public EventViewHolder inflateHolder(ViewGroup parent, int viewType) {
		// Inflated with no parent, so the root's XML layout params are not applied;
		// layoutParamsBig is set below instead.
		CardView eventCard = (CardView) LayoutInflater.from(
				parent.getContext()).inflate(
				AppResourceIds.layout.daily_single_event_v2,
				null);
		eventCard.setRadius(0);
		eventCard.setLayoutParams(layoutParamsBig);
		return new EventViewHolder(eventCard);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because onCreateViewHolder only ever creates EventViewHolder.
		bindHolder((EventViewHolder)holder, position);
	}

	public void bindHolder(EventViewHolder holder, int position) {
        // Turns the visible position into a dataSource index; every key below itemCount is present
        // in positionMap.
        position = positionMap.get(position);
		DailySingleEvent eventView = holder.eventView;
		eventView.hideDateInfo();
		eventView.setBdHoliday(true);
		// List entries are cast to String; any other type throws ClassCastException.
		eventView.setHolidayDateText((String) dataSource.getAliases().get(position));
		eventView.bindEvent(database, year, (String) dataSource.getNames().get(
				position), settings, types, null, null);
	}
}
