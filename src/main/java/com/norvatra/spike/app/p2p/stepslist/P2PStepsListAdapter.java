/*
 * Fills a ListView with rows of different kinds, where each row object decides its own view type
 * and builds its own view, so the adapter only delegates to the item at each position. There are
 * three row kinds: a section header, a label/value pair, and a measurement row showing two step
 * labels, a distance and two thumbnails. View types are the ordinals of RowType, and the view type
 * count is the number of RowType constants, so every type lies in the range the ListView expects.
 * The ListView hands a recycled view only to rows of the same type, and each row decides whether
 * to reuse it.
 */
package com.norvatra.spike.app.p2p.stepslist;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.utils.UnitHelper;
import com.norvatra.spike.app.widgets.DetailHeaderRow;
import com.norvatra.spike.app.widgets.DetailItemRow;

public class P2PStepsListAdapter extends ArrayAdapter<P2PStepsListAdapter.P2PStepsListRow> {

	private LayoutInflater layoutInflater;

	public P2PStepsListAdapter(Context context) {
		// Resource id 0 is passed because getView is overridden, so ArrayAdapter's own TextView
		// inflation is never used.
		super(context, 0);
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getViewTypeCount() {
		// Each row returns a RowType ordinal, so adding a constant raises this count to match
		// automatically.
		return RowType.values().length;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).getViewType();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItem(position).getView(layoutInflater, convertView);
	}

	/**
	 * Declaration order fixes the view type numbers: HEADER_ITEM is 0, VALUE_ITEM is 1 and
	 * MEASUREMENT_ITEM is 2.
	 */
	enum RowType {
		HEADER_ITEM,
		VALUE_ITEM,
		MEASUREMENT_ITEM
	}

	/**
	 * Contract every row kind implements so the adapter can ask an item for its view type and view
	 * without knowing its class.
	 */
	interface P2PStepsListRow {
		int getViewType();
		View getView(LayoutInflater layoutInflater, View convertView);
	}

	public static class HeaderRow implements P2PStepsListRow {
		private final String name;

		public HeaderRow(String name) {
			this.name = name;
		}

		@Override
		public int getViewType() {
			return RowType.HEADER_ITEM.ordinal();
		}

		@Override
		public View getView(LayoutInflater layoutInflater, View convertView) {
			// A new DetailHeaderRow is created on each call and given the header text.
			DetailHeaderRow rowView = new DetailHeaderRow(layoutInflater.getContext());
			rowView.setHeaderText(name);
			return rowView;
		}
	}

	public static class ValueRow implements P2PStepsListRow {
		private final String label;
		private final String value;

		public ValueRow(String label, String value) {
			this.label = label;
			this.value = value;
		}

		@Override
		public int getViewType() {
			return RowType.VALUE_ITEM.ordinal();
		}

		@Override
		public View getView(LayoutInflater layoutInflater, View convertView) {
			// Build a simple value row.
			DetailItemRow rowView = new DetailItemRow(layoutInflater.getContext());
			rowView.setLabelText(label);
			rowView.setValueText(value);
			return rowView;
		}
	}

	/**
	 * Fields are public so the fragment's click listener can read measurementIndex from the
	 * clicked row.
	 */
	public static class MeasurementRow implements P2PStepsListRow {
		public final int measurementIndex;
		public final String step1Label;
		public final String step2Label;
		public final double distance;
		public final String step1ImagePath;
		public final String step2ImagePath;

		public MeasurementRow(int measurementIndex, String step1Label, String step2Label, double distance, String step1ImagePath, String step2ImagePath) {
			this.measurementIndex = measurementIndex;
			this.step1Label = step1Label;
			this.step2Label = step2Label;
			this.distance = distance;
			this.step1ImagePath = step1ImagePath;
			this.step2ImagePath = step2ImagePath;
		}

		@Override
		public int getViewType() {
			return RowType.MEASUREMENT_ITEM.ordinal();
		}

		@Override
		public View getView(LayoutInflater layoutInflater, View convertView) {

			// A recycled view comes only from another MEASUREMENT_ITEM row, so it already has the
			// ids looked up below.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.row_p2p_capture_measurement, null);
			}
			// Inflate measurement row, set labels, distance and thumbnails.

			TextView label = (TextView) convertView.findViewById(R.id.steps_label);
			TextView distance = (TextView) convertView.findViewById(R.id.distance);
			ImageView step1Thumb = (ImageView) convertView.findViewById(R.id.step1_thumb);
			ImageView step2Thumb = (ImageView) convertView.findViewById(R.id.step2_thumb);


			// The format string receives the two step labels in order, first step then second.
			label.setText(String.format(layoutInflater.getContext().getString(R.string.activity_p2p_steps_steps_label), step1Label, step2Label));
			// The raw distance is turned into display text by UnitHelper, which sets the units
			// shown.
			distance.setText(UnitHelper.getLengthForDisplay(this.distance));
			// BitmapFactory.decodeFile reads the thumbnail file on the calling thread and returns
			// null if the path cannot be decoded.
			step1Thumb.setImageBitmap(BitmapFactory.decodeFile(step1ImagePath));
			step2Thumb.setImageBitmap(BitmapFactory.decodeFile(step2ImagePath));

			return convertView;
		}
	}
}
