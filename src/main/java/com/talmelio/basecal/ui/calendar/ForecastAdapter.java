/*
 * Feeds a RecyclerView with one row per forecast item, followed by one credit row. getItemViewType
 * marks the credit row with type 6 and the rest with 12, and createItemView inflates the matching
 * layout. bindItem fills forecast rows with their condition text, and the credit row with the city
 * and the last item's stripe.
 */
package com.talmelio.basecal.ui.calendar;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.talmelio.basecal.AppResourceIds;
import com.talmelio.basecal.ui.calendar.custom.ForecastItemView;
import com.talmelio.calendarcommonhelper.model.Condition;
import com.talmelio.calendarcommonhelper.model.ForecastItem;
import com.talmelio.calendarcommonhelper.model.ForecastWrapper;

public class ForecastAdapter extends RecyclerView.Adapter {
	private boolean hideCity;
	private ForecastWrapper forecast;

	/**
	 * Maps condition id to local text. It is filled once in the constructor, where a repeated id
	 * keeps the later text.
	 */
	private SparseArray<String> conditionTexts = new SparseArray<>();

	public ForecastAdapter(ForecastWrapper forecast, boolean hideCity) {
		this.forecast = forecast;
		this.hideCity = hideCity;

		for (int i = 0; i < forecast.getConditions().size(); i++) {
			Condition cond = forecast.getConditions().get(i);
			conditionTexts.put(cond.getId(), cond.getTxtLocal());
		}
	}

	@Override
	public int getItemCount() {
		// An empty list still yields one row: the credit row at position 0.
		return forecast.getData().getList().size() + 1;
	}

	public ForecastAdapter.ForecastViewHolder createItemView(ViewGroup parent, int viewType) {

		if (viewType == 6) {
			ForecastItemView itemView = (ForecastItemView) LayoutInflater.from(parent.getContext())
					.inflate(AppResourceIds.layout.forecast_credit_item, parent, false);

			return new ForecastAdapter.ForecastViewHolder(itemView);
		} else {
			ForecastItemView itemView = (ForecastItemView) LayoutInflater.from(parent.getContext())
					.inflate(AppResourceIds.layout.forecast_item, parent, false);

			return new ForecastAdapter.ForecastViewHolder(itemView);
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindItem((ForecastAdapter.ForecastViewHolder) holder, position);
	}

	public void bindItem(ForecastAdapter.ForecastViewHolder holder, int i) {
		if (getItemViewType(i) == 12) {
			ForecastItem item = forecast.getData().getList().get(i);
			// The condition text is null when the item's weather id is not in conditionTexts.
			holder.forecastView.bind(item, conditionTexts.get(item.getWeatherId()), hideCity);
		}

		if (getItemViewType(i) == 6) {
			// The credit row sits at position size, so it takes its stripe from the last forecast
			// item, when there is one.
			if (i > 0) {
				ForecastItem item = forecast.getData().getList().get(i - 1);
				holder.forecastView.setStripeBackground(item.getDayId());
			}
			// With hideCity set, the credit shows an empty string instead of the city name.
			holder.forecastView.setCreditCity(hideCity ? "" : forecast.getData().getCityName());

		}

	}

	@Override
	public int getItemViewType(int position) {
		// With 5 items, positions 0 to 4 are forecast rows and position 5 is the credit row.
		if (position == forecast.getData().getList().size()) return 6;
		return 12;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemView(parent, viewType);
	}

	public static class ForecastViewHolder extends RecyclerView.ViewHolder {
		public ForecastItemView forecastView;

		public ForecastViewHolder(ForecastItemView itemView) {
			super(itemView);
			this.forecastView = itemView;
		}

	}
}
