/*
 * Shows one list row per well-known address, with a title, icon and detail text. Each row is
 * inflated once, has its fonts applied, and gets a ViewHolder stored as its tag. Recycled rows
 * reuse that holder, so getView only refills the texts and the icon. The title and icon depend on
 * whether the item's type equals DESTINATION_HOME. The detail shows the address name, or a "not
 * set" string when no address is stored.
 */
package com.melrovia.apps.QMoves;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.FontUtils;

import java.util.List;

public class SettingsAdapter extends ArrayAdapter {
	private List<SettingsActivity.WellKnownAddress> items;
	private Context context;
	private int itemLayoutRes;
	private SettingsActivity provider;

	public SettingsAdapter(Context context, SettingsActivity _settingProvider, int textViewResourceId, List<SettingsActivity.WellKnownAddress> objects) {
		super(context, textViewResourceId, objects);
		this.items = objects;
		this.context = context;
		this.itemLayoutRes = textViewResourceId;
		this.provider = _settingProvider;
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
		// Find elements of the view
		View row = rowView;
		// A null rowView means there is no row to recycle. Only then is the layout inflated,
		// styled and given a holder, so a recycled row keeps the styling and holder from its first
		// use.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(this.itemLayoutRes, parent, false);
			applyStyle(context, row);
			ViewHolder holder = new ViewHolder();
			holder.titleView = row.findViewById(R.id.settingTitle);
			holder.detailView = row.findViewById(R.id.settingDetail);
			holder.iconView = row.findViewById(R.id.settingIcon);
			holder.secondIconView = row.findViewById(R.id.settingSecondIcon);
			row.setTag(holder);
		}
		// Use holder pattern
		ViewHolder holder = (ViewHolder) row.getTag();
		// Get the address item
		SettingsActivity.WellKnownAddress myItem = items.get(position);
		// A null item leaves the recycled row showing the texts and icon it had before.
		if (myItem != null) {
			// Fill the address title
			if (holder.titleView != null) {
				// Any type other than DESTINATION_HOME gets the "other" title, and the icon line
				// below does the same for the icon.
				holder.titleView.setText(myItem.type == SettingsActivity.DESTINATION_HOME ? R.string.homeAddressTitle : R.string.otherAddressTitle);
			}
			if (holder.iconView != null) {
				holder.iconView.setImageResource(myItem.type == SettingsActivity.DESTINATION_HOME ? R.drawable.homeIcon : R.drawable.otherIcon);
			}
			if (holder.detailView != null) {
				// A null address shows the addressNotSet string instead of a name.
				holder.detailView.setText((myItem.address != null)
						? myItem.address.getName()
						: this.context.getResources().getString(R.string.addressNotSet));
			}
		}
		return row;
	}
	private static class ViewHolder {
		TextView titleView;
		TextView detailView;
		ImageView iconView;
		ImageView secondIconView;
	}
}
