/*
 * Lays out a list of transport lines as a two-column grid: each ListView row holds two line items,
 * left and right. getCount folds the item count into half as many rows, rounded up. getView maps
 * row N to items 2N and 2N+1 and fills a shared row layout through cached holders. The colours
 * come from each line's overlay resources, with a night palette chosen once in the constructor.
 * Cells alternate light and dark so neighbouring cells differ. A click reports the item index, not
 * the row, to the IntCallback. setHighlight and clearHighlight only set flags, and rows pick them
 * up the next time they are bound.
 */
package com.melrovia.apps.QMoves;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.SpannableString;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.common.FileLogger;
import app.common.FontUtils;

import com.melrovia.apps.QMoves.datamodel.ILine;
import com.melrovia.apps.QMoves.datamodel.ITransportMng;
import com.melrovia.apps.QMoves.datamodel.TransportMngFactory;

import java.util.ArrayList;
import java.util.Iterator;

@SuppressWarnings("rawtypes")
class LineGridAdapter extends ArrayAdapter<ILine> {
	
	/**
	 * Static, so each constructor call overwrites the same tag for every instance.
	 */
	private static String logTag = "";
	private String highlightText = "";
	private boolean highlightActive = false;
	private ForegroundColorSpan highlightColorSpan = null;
	private StyleSpan boldSpan = null;

	/**
	 * The same list given to the ArrayAdapter superclass, so clear, add and remove on the adapter
	 * change this list too, and getView sees those changes.
	 */
	private ArrayList<ILine> items;
	private Context context;
	private int darkOverlayColor = 0;
	/**
	 * Recomputed by updateOverlayColors for each item just before its cell is bound, so these hold
	 * the colours of the last item bound.
	 */
	private int overlayColor = 0;
	boolean showDirection;
	private IntCallback listener = null;
	private boolean nightMode = false;
	
	public LineGridAdapter(Context context, int textViewResourceId,
			ArrayList<ILine> aitems, boolean showDirection, IntCallback _listener) {
		super(context, textViewResourceId, aitems);
		logTag = this.getClass().getName();
		this.items = aitems;
		this.context = context;
		this.showDirection = showDirection;
		listener = _listener;
		// nightMode comes from isNightLine on the first item's line id, so this one check picks
		// the overlay palette for every item. An empty list leaves it false.
		if (!aitems.isEmpty()) {
			ITransportMng transportMng = TransportMngFactory.createTransportMng(aitems.get(0).getTransportType(), context);	
			nightMode = transportMng.isNightLine(aitems.get(0).getLineId());
		}
	}
	
	/**
	 * With direction on, a line named "12" becomes "12 (" plus the towards or return string plus
	 * ")". Without it, the bare name is returned.
	 */
	private String buildLineLabel(ILine lineObject, boolean _showDirection) {
		String label;
		if (!_showDirection) {
			label = lineObject.getName();
		}
		else {
			label = lineObject.getName() + " (";
			if (lineObject.isTowards()) {
				label = label + context.getString(R.string.direction_towards);
			}
			else {
				label = label + context.getString(R.string.direction_return);
			}
			label = label + ")";
		}
		return label;
	}
	
	private static class RowHolder {
		ItemViewHolder leftHolder;
		ItemViewHolder rightHolder;
	}
	
	private static class ItemViewHolder {
		View rootView;
		TextView titleView;
		TextView detailView;
	}
	
	private ItemViewHolder createViewHolder(View _singleView, boolean _mainItemHolder) {
		
		ItemViewHolder viewHolder = new ItemViewHolder();
		viewHolder.rootView = _singleView;
		viewHolder.titleView = _singleView.findViewById(R.id.line_item_title);
		viewHolder.detailView = _singleView.findViewById(R.id.line_item_detail);
		return viewHolder;
	}
	
	@SuppressLint("NewApi")
	private void bindViewHolder(final int position, ItemViewHolder viewHolder, StateListDrawable bgDrawable) {
		
		ILine item = items.get(position);
		
		if (item != null) {

			viewHolder.rootView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onResult(position);
					}					
				}
				
			});
					
			// A new drawable is passed for each cell, because the left and right cells get
			// different normal colours.
			viewHolder.rootView.setBackground(bgDrawable);
			
			if (viewHolder.titleView != null) {
				String text = buildLineLabel(item, showDirection);
				SpannableString sb = new SpannableString(text);
				// The highlight text is applied only while highlightActive is set, and a fresh
				// SpannableString is built each time so spans from an earlier bind do not carry
				// over.
				if (highlightActive) {
					sb = highlightMatches(sb, text, highlightText);
				}
				viewHolder.titleView.setText(sb, TextView.BufferType.SPANNABLE);
			}
			if (viewHolder.detailView != null) {
				viewHolder.detailView.setText(item.getShortName());
			}
		}
	}
	
	/**
	 * Finds every case-insensitive match of the filter, without overlaps, and marks each with
	 * colour and bold. For "aaa" with filter "aa", the first match is at 0 and the next search
	 * starts at 2, so only one span pair is added. An empty filter or no match returns sb
	 * unchanged.
	 */
	private SpannableString highlightMatches(SpannableString sb, String _text, String _filterText) {
		int highlightStartPos = 0;
		
		if (_filterText.length() == 0) {
			// Nothing to do
			return sb;
		}
		
		int filterTextLength = _filterText.length();
		
		highlightStartPos = _text.toLowerCase().indexOf(_filterText.toLowerCase(), highlightStartPos);

		if (highlightStartPos < 0) {
			// Nothing to highlight
			return sb;
		}
		
		// Both spans are created on the first match and reused afterwards, each match taking a
		// wrapped copy, since a span object set again on the same text moves there.
		if (highlightColorSpan == null) {
			highlightColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.highlight));
		}
		if (boldSpan == null) {
			boldSpan = new StyleSpan(Typeface.BOLD);
		}
		ArrayList<Integer>highlightPositions = new ArrayList<Integer>();
		
		while (highlightStartPos >= 0) {
			highlightPositions.add(highlightStartPos);
			highlightStartPos = _text.toLowerCase().indexOf(_filterText.toLowerCase(), highlightStartPos + filterTextLength);
		}

		// Spans are applied after all positions are collected, and setSpan is called with no extra
		// flags, so each span covers exactly the matched characters.
		Iterator i = highlightPositions.iterator();
		while (i.hasNext()) {
			highlightStartPos = (Integer) i.next();
			sb.setSpan(CharacterStyle.wrap(highlightColorSpan), highlightStartPos, highlightStartPos + filterTextLength,0);
			sb.setSpan(CharacterStyle.wrap(boldSpan), highlightStartPos, highlightStartPos + filterTextLength,0);
		}
		
		return sb;
	}
	
	public void clearHighlight() {
		highlightActive = false;
		highlightText = "";
	}
	
	public void setHighlight(String _filterText) {
		highlightActive = true;
		highlightText = _filterText;
	}
	
	// Two lines are shown per row
	@Override
	public int getCount() {
		int count = items.size();

		if (count <= 0) {
			return 0;
		}
		
		if (count > 1 && (count%2 == 0)) {
			count = count/2;
		}
		else if (count > 1 && (count%2 != 0)) {
			count = count/2 + 1;
		}
		else {
			count = 1;
		}
		
		return count;
	}
	
	@Override
	public View getView(int position, View _singleView, ViewGroup parent) {
		View rowView = _singleView;
		
		RowHolder rowHolder;
		
		// A new row is inflated and its two holders are cached in the view tag only when no
		// recycled view is given. Otherwise the cached holders are reused.
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
			rowView = inflater.inflate(R.layout.line_grid_row, parent, false);
			
			applyFonts(context, rowView);
			
			rowHolder = new RowHolder();

			// Setup left view holder
			View leftView = rowView.findViewById(R.id.line_item_left);
			rowHolder.leftHolder = createViewHolder(leftView, false);
			rowHolder.leftHolder.rootView = leftView;
			

			// Setup right view holder
			View rightView = rowView.findViewById(R.id.line_item_right);
			rowHolder.rightHolder = createViewHolder(rightView, false);
			rowHolder.rightHolder.rootView = rightView;
			
			rowView.setTag(rowHolder);
		}
		else {
			rowHolder = (RowHolder) rowView.getTag();
		}
		
		// Row 2 shows items 4 and 5.
		int itemIdx = (position * 2);
		ILine line = items.get(itemIdx);
		updateOverlayColors(line);
		
		// Even rows start with the light colour on the left and odd rows start with the dark one,
		// which gives a checkerboard.
		StateListDrawable bgDrawable = createRowBackground((position % 2) == 0 ? overlayColor : darkOverlayColor);
		bindViewHolder(itemIdx, rowHolder.leftHolder, bgDrawable);
		
		// Determine if right view contains item
		if ((itemIdx+1) < items.size()) {

			line = items.get(itemIdx + 1);
			updateOverlayColors(line);
			FileLogger.info(logTag, "getView: rightView index correct: " + itemIdx + ". Total: " + items.size() + " Position: " + position);
			rowHolder.rightHolder.rootView.setVisibility(View.VISIBLE);
			bgDrawable = createRowBackground((position % 2) == 0 ? darkOverlayColor : overlayColor);
			bindViewHolder(itemIdx + 1, rowHolder.rightHolder, bgDrawable);
		}
		else {
			FileLogger.error(logTag, "getView: rightView index incorrect: " + itemIdx + ". Total: " + items.size() + " Position: " + position);
			// Not having any data bound
			rowHolder.rightHolder.rootView.setVisibility(View.INVISIBLE);
		}
			
		return rowView;
	}
	
	/**
	 * The highlight colour is used while the cell is enabled and also pressed, focused or
	 * selected. The empty state set is added last because a StateListDrawable uses the first state
	 * that matches, and this entry matches every state.
	 */
	private StateListDrawable createRowBackground(int bgNormalColor) {
		StateListDrawable bgItemDrawable = new StateListDrawable();
		
		bgItemDrawable.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled}, new ColorDrawable(context.getResources().getColor(R.color.highlight)));
		bgItemDrawable.addState(new int[] { android.R.attr.state_focused, android.R.attr.state_enabled}, new ColorDrawable(context.getResources().getColor(R.color.highlight)));
		bgItemDrawable.addState(new int[] { android.R.attr.state_selected, android.R.attr.state_enabled}, new ColorDrawable(context.getResources().getColor(R.color.highlight)));
		bgItemDrawable.addState(new int[] { }, new ColorDrawable(bgNormalColor));
		
		return bgItemDrawable;
	}
		
	private void updateOverlayColors(ILine line) {

		// Returning early keeps the previous colours, so the cell is painted with the last line's
		// palette.
		if (context == null || line == null) {
			return;
		}
		overlayColor = context.getResources().getColor(line.getGraphicalResId(nightMode ? ILine.LineGraphicalResType.TRANSPORT_NIGHT_COLOR_OVERLAY : ILine.LineGraphicalResType.TRANSPORT_COLOR_OVERLAY, line.getNumber()));
		darkOverlayColor = context.getResources().getColor(line.getGraphicalResId(nightMode ? ILine.LineGraphicalResType.TRANSPORT_NIGHT_COLOR_DARK_OVERLAY : ILine.LineGraphicalResType.TRANSPORT_COLOR_DARK_OVERLAY, line.getNumber()));
	}
	
	private void applyFonts(Context _context, View _target) {
		FontUtils.applyFonts(_context, _target);		
	}
}
