package com.melrovia.apps.QMoves;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.common.FontUtils;
import app.map.SavedPlace;

import java.util.List;

/**
 * Address suggestion rows: one line with the place's address.
 */
public class AddressAdapter extends ArrayAdapter<SavedPlace> {
	private Context context;
	private int itemLayoutRes;

	public AddressAdapter(Context context, int textViewResourceId, List<SavedPlace> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.itemLayoutRes = textViewResourceId;
	}
	/**
	 * Applies style configurations to the view elements
	 * @param context
	 * @param view
	 */
	private void applyStyle(Context context, View view){
		FontUtils.applyFonts(context, view);
	}
	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		View row = rowView;
		// Only a fresh row is inflated and styled. Recycled rows keep their fonts.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(this.itemLayoutRes, parent, false);
			applyStyle(context, row);
		}
		((TextView) row.findViewById(R.id.addressText)).setText(getItem(position).getAddress());
		return row;
	}
}
