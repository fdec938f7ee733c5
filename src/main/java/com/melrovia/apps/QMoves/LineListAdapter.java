/*
 * Lays out a list of lines as a first row holding one line, followed by rows of two lines side by
 * side. getView picks the single or double layout by row type, and each path reuses a view holder
 * stored in the view's tag. Both paths call updateColorOverlays before bindLine, because
 * updateColorOverlays writes the overlay colour fields that the background choice then reads. The
 * next-bus time, real-time icon and progress visibility come from the transfer list, indexed by
 * the same position as the lines list.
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

import com.melrovia.apps.QMoves.datamodel.ILine;
import com.melrovia.apps.QMoves.datamodel.ITransportMng;
import com.melrovia.apps.QMoves.datamodel.LineTransferInfo;
import com.melrovia.apps.QMoves.datamodel.TimeCalculator;
import com.melrovia.apps.QMoves.datamodel.TransportMngFactory;

import java.util.List;

class LineListAdapter extends ArrayAdapter<ILine> {
	
	private final Context context;
	private final List<ILine> lines;
	private final List<LineTransferInfo> transferTimes;
	private final boolean showNextBusInfo;
	private final boolean hideProgressBar;
	private final int selectedIndex = 0;
	/**
	 * Taken from the transfer list's size, not the lines list; it bounds both the right item of
	 * each double row and the row count.
	 */
	private int itemCount = 0;
	/**
	 * Fallback overlay resources, overwritten for each line by updateColorOverlays and read right
	 * after it.
	 */
	private int darkOverlayColor = R.color.lineListDarkOverlay;
	private int overlayColor = R.color.lineListOverlay;
	/**
	 * Created from the first line's transport type; it stays null for an empty list, for which
	 * getCount returns 0 and no view is bound.
	 */
	private ITransportMng transportMng;

	
	public LineListAdapter(Context context, int resource,
			List<ILine> linesList, List<LineTransferInfo> linesTransferTimes,
			boolean showTransferTimes, boolean showNextBusIcon, boolean hideProgressBar) {
		super(context, resource, linesList);
		this.lines = linesList;
		this.context = context;
		this.transferTimes = linesTransferTimes;
		this.showNextBusInfo = showNextBusIcon;
		this.hideProgressBar = hideProgressBar;

		this.itemCount = linesTransferTimes.size();
		if (linesList.size() > 0) {
			ILine line = linesList.get(0);
			transportMng = TransportMngFactory.createTransportMng(line.getTransportType(), context);
		}

	}

	public static final int VIEW_TYPE_FIRST = 0;

	/**
	 * Holds the left and right item holders of one double row, kept in the row view's tag.
	 */
	private static class RowHolder {
		
		LineItemHolder leftHolder;
		LineItemHolder rightHolder;
	}

	private static class LineItemHolder {
		
		View rowView;
		TextView nameView;
		ImageView lineIcon;
		TextView timeView;
		ImageView nextBusIcon;
		View timeContainer, emptyTimeView, noRealTimeMark;
	}

	/**
	 * With hideProgressBar set, the time container is hidden and the empty-time view shown;
	 * otherwise the reverse.
	 */
	private void applyProgressVisibility(LineItemHolder holder) {
		holder.timeContainer.setVisibility(hideProgressBar ? View.INVISIBLE : View.VISIBLE);
		holder.emptyTimeView.setVisibility(hideProgressBar ? View.VISIBLE : View.INVISIBLE);
	}

	private LineItemHolder createLineHolder(View view) {
		
		LineItemHolder holder = new LineItemHolder();
		holder.rowView = view;
		holder.nameView = view.findViewById(R.id.lineName);
		holder.lineIcon = (ImageView) view
				.findViewById(R.id.lineIcon);
		holder.timeView = view.findViewById(R.id.nextBusTime);
		holder.emptyTimeView = view.findViewById(R.id.emptyTime);
		holder.timeContainer = view.findViewById(R.id.timeContainer);
		holder.nextBusIcon = (ImageView) view
				.findViewById(R.id.nextBusIcon);
		holder.noRealTimeMark = view.findViewById(R.id.noRealTimeMark);
		return holder;
	}

	private LineItemHolder createSingleLineHolder(View view) {
		
		LineItemHolder holder = new LineItemHolder();
		holder.rowView = view;
		holder.nameView = view.findViewById(R.id.lineName);
		holder.lineIcon = (ImageView) view
				.findViewById(R.id.lineIcon);
		holder.timeView = view.findViewById(R.id.nextBusTime);
		holder.emptyTimeView = view.findViewById(R.id.emptyTime);
		holder.timeContainer = view.findViewById(R.id.timeContainer);
		holder.nextBusIcon = (ImageView) view
				.findViewById(R.id.nextBusIcon);
		holder.noRealTimeMark = view.findViewById(R.id.noRealTimeMark);
		
		
		return holder;
	}

	/**
	 * A null line returns before any view is touched, leaving whatever a recycled view showed. The
	 * night icon is used when transportMng.isNightLine is true for the line id.
	 */
	private void bindLine(int position, LineItemHolder holder, int lineColorBG) {
		
		boolean isNight;
		// The same position indexes transferTimes below, so both lists are read in step.
		ILine line = lines.get(position);
		if (line == null)
			return;

		isNight = transportMng.isNightLine(line.getLineId());
		applyProgressVisibility(holder);
		
		if (holder.rowView != null){
			holder.rowView.setBackgroundResource(lineColorBG);
		}

		if (holder.nameView != null) {
			holder.nameView.setText(line.getName());
		}
		
		if (holder.lineIcon != null) {
			holder.lineIcon.setImageResource(line.getGraphicalResId(isNight?
					ILine.LineGraphicalResType.TRANSPORT_ICON_NIGHT: ILine.LineGraphicalResType.TRANSPORT_ICON,
					line.getNumber()));
		}
		
		// Time details are bound only when next-bus info is on and transfer data exists;
		// transferTimes must then have an entry at every bound position.
		if (showNextBusInfo && !transferTimes.isEmpty()) {
			if (holder.timeView != null) {
				Integer minutes = transferTimes.get(position).getNextBusTime();
				String nextBusTimeText = TimeCalculator.formatMinutesForDisplay(
						context, minutes);
				Boolean isRealTime = transferTimes.get(position).getIsRealTime();
				holder.timeView.setText(nextBusTimeText);
				holder.nextBusIcon.setVisibility(isRealTime ? View.VISIBLE
						: View.INVISIBLE);
				// The no-real-time mark shows only in the hidden-progress layout, and only for a
				// time that is not real-time.
				holder.noRealTimeMark
						.setVisibility((hideProgressBar && !isRealTime) ? View.VISIBLE
								: View.INVISIBLE);
			}
			applyProgressVisibility(holder);
		}
	}

	private void updateColorOverlays(ILine line) {

		boolean isNight = false;
		if (context == null || line == null)
			return;

		isNight = transportMng.isNightLine(line.getLineId());
		// Night lines pick the night overlay pair; both resources come from the line for its
		// number.
		overlayColor = line.getGraphicalResId(isNight ?
				ILine.LineGraphicalResType.TRANSPORT_NIGHT_COLOR_OVERLAY : ILine.LineGraphicalResType.TRANSPORT_COLOR_OVERLAY, 
						line.getNumber());
		darkOverlayColor = line.getGraphicalResId(isNight ?
				ILine.LineGraphicalResType.TRANSPORT_NIGHT_COLOR_DARK_OVERLAY : ILine.LineGraphicalResType.TRANSPORT_COLOR_DARK_OVERLAY, 
						line.getNumber());
	}

	private void applyTypeface(final Context context, final View view) {
		
		FontUtils.applyFonts(context, view);
	}

	public View getDoubleRowView(int position, View convertView, ViewGroup parent) {

		RowHolder holder;
		final View rowView;
		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A new row is inflated with fonts applied once and its two holders cached; a recycled row
		// reuses its tag, so fonts and lookups are not repeated.
		if (convertView == null) {

			rowView = inflater.inflate(R.layout.lineListDoubleRow,
					parent, false);

			applyTypeface(context, rowView);
			
			holder = new RowHolder();
			View left = rowView.findViewById(R.id.leftLineItem);
			holder.leftHolder = createLineHolder(left);
			holder.leftHolder.rowView = left;
			
			View right = rowView.findViewById(R.id.rightLineItem);
			holder.rightHolder = createLineHolder(right);
			holder.rightHolder.rowView = right;
			
			rowView.setTag(holder);

		} else {
			rowView = convertView;
			holder = (RowHolder) rowView.getTag();
		}

		int currentIndex = position * 2 - 1;

		//Left row data
		ILine line = lines.get(currentIndex);
		updateColorOverlays(line);
		// Backgrounds alternate like a checkerboard: on even rows the left item takes the light
		// overlay and the right the dark one, and on odd rows the reverse.
		int lineBGResId = (position % 2 == 0)? overlayColor : darkOverlayColor;
		bindLine(currentIndex, holder.leftHolder, lineBGResId );
		
		// Right row data
		currentIndex++;
		// With 4 transfer entries, row 2's right index is 4, which is not below itemCount, so that
		// item is hidden rather than bound.
		if (currentIndex < itemCount) {
			line = lines.get(currentIndex);
			updateColorOverlays(line);
			lineBGResId = (position % 2 == 0) ? darkOverlayColor : overlayColor;
			bindLine(currentIndex, holder.rightHolder, lineBGResId);
			// A recycled row may have had its right item hidden
			holder.rightHolder.rowView.setVisibility(View.VISIBLE);
		} else {
			holder.rightHolder.rowView.setVisibility(View.INVISIBLE);
		}

		return rowView;
	}
	

	public View getSingleRowView(int position, View convertView, ViewGroup parent) {
		
		LineItemHolder holder;
		final View rowView;
		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {
			rowView = inflater.inflate(R.layout.lineListSingleRow, parent, false);
			applyTypeface(context, rowView);
			
			holder = createSingleLineHolder(rowView);
			rowView.setTag(holder);

		} else {
			rowView = convertView;
			holder = (LineItemHolder) rowView.getTag();
		}

		ILine line = lines.get(position);
		updateColorOverlays(line);
		// The single row always uses the light overlay of its line.
		bindLine(position, holder, overlayColor);

		return rowView;
	}	

	@Override
	public int getCount() {
		// One single row plus one double row per pair. Both 5 and 4 items give 3 rows; no lines
		// give none.
		return lines.isEmpty() ? 0 : itemCount / 2 + 1;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return (getItemViewType(position) == VIEW_TYPE_FIRST) ? 
				getSingleRowView(position, convertView, parent):
					getDoubleRowView(position, convertView, parent);
	}
	
	@Override
	public int getItemViewType(int position) {
		// Only position 0 is the single row; every other position is a double row.
		return position == selectedIndex ? VIEW_TYPE_FIRST : 1;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types keep recycling within one layout, so the holder casts on the tag match
		// the view.
		return 2;
	}
}
