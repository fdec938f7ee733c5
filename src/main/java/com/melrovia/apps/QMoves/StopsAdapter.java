/*
 * Feeds a ListView with three fixed header rows (menu, news, banner) followed by one row per
 * StopLineEntry, so list position p maps to entry p − HEADER_COUNT. getItemViewType picks one of
 * five row types and getView dispatches to the builder for that type. Each builder inflates its
 * layout once, caches the child views in a holder stored under the view_holder tag, and refills
 * the row when it is reused. Bus rows show line, stop name, colour, icon and arrival minutes,
 * switching between a progress bar and the time depending on the loaded flag, and between
 * real-time and timetable icons. updateItems swaps the list that all of these read.
 */
package com.melrovia.apps.QMoves;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melrovia.apps.QMoves.datamodel.ILine;
import com.melrovia.apps.QMoves.datamodel.IStop;
import com.melrovia.apps.QMoves.datamodel.TimeCalculator;
import com.melrovia.apps.QMoves.datamodel.TransportMngFactory;

import app.common.FontUtils;

import java.util.ArrayList;

/**
 * Custom List adapter which holds stop-line related data.
 */
class StopsAdapter extends ArrayAdapter<StopLineEntry> 
{
	/**
	 * Number of rows before the first stop entry: menu, news and banner.
	 */
	public final static int HEADER_COUNT = 3;
	/**
	 * Same value as TYPE_BUS (1). getItemViewType returns it for bus entries, and getView routes
	 * those to getBusView.
	 */
	public final static int TYPE_BUS_STOP = 1;

	private static class BannerHolder
	{
		View image;
		View button;
	}
	
	private static class LineRowHolder
	{
		View transportColor;
		TextView lineName;
		TextView stopName;
		Button transportIcon;
		View arrivalDetails;
		TextView minutesText;
		View busIndicator;
		ProgressBar progress;
		TextView minutesLabel;
		ImageView realTimeIcon;
	}
	
	private static class NewsHolder
	{
		TextView text;
		View icon;
		View container;
	}
	
	private static class MenuHolder
	{
		View lines;
		View favorites;
		View searchStop;
		View news;
		View searchOrigin;
		View searchDestination;
	}

	private static class StopRowHolder
	{
		View layout;
		View transportColor;
		TextView stopName;
		TextView distance;
		Button transportIcon;
	}
	
	private ArrayList<StopLineEntry> stopsAround = null;
	private Context context = null;
	private int stopLayoutRes;
	private int menuLayoutRes;
	private int newsLayoutRes;
	private int busLayoutRes;
	private int bannerLayoutRes;
	private final boolean active = true;
	/**
	 * Types run from 0 to 4, matching the ListView rule that getItemViewType must return a value
	 * below getViewTypeCount.
	 */
	private final int VIEW_TYPE_COUNT = 5;
	private final int TYPE_MENU = 0;
	private final int TYPE_BUS = 1;
	private final int TYPE_NEWS = 2;
	private final int TYPE_BANNER = 3;
	private final int TYPE_STOP = 4;
	/**
	 * Position of the last animated row. Starting at -1 means the first animation, at position 0,
	 * picks list_enter_down.
	 */
	private int lastAnimatedPosition = -1;
	/**
	 * Cleared after the menu row's first animation, so it plays at most once per adapter.
	 */
	private boolean animationPending = true;
	private boolean animationEnabled = true;


	/**
	 * listViewResourceId is passed only to ArrayAdapter. Each row type uses its own fixed layout,
	 * set below.
	 */
	public StopsAdapter(Context context, int listViewResourceId, 
			ArrayList<StopLineEntry> stopsAround, boolean animationFlag) 
	{
		super(context, listViewResourceId, stopsAround);
		this.stopsAround = stopsAround;
		this.context = context;
		stopLayoutRes = R.layout.row_stop; 
		menuLayoutRes = R.layout.row_menu;
		newsLayoutRes = R.layout.row_news;
		busLayoutRes = R.layout.row_bus;
		bannerLayoutRes = R.layout.row_banner;
		animationEnabled = animationFlag;
		
	}

	@Override
	public int getCount() 
	{
		// Even an empty list yields 3 rows, the headers.
		return stopsAround.size() + HEADER_COUNT; 
	}

	@Override
	public int getViewTypeCount()
	{
		return VIEW_TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position)
	{
		int type = TYPE_BUS_STOP;

		if (position == 0)
		{
			type = TYPE_MENU;
		}
		else if (position == 1)
		{
			type = TYPE_NEWS;
		}
		else if (position == 2)
		{
			type = TYPE_BANNER;
		}
		else
		{
			// Entries are read at position − 3, so position 5 shows entry 2. A null entry falls
			// through to TYPE_STOP, while a non-null entry has its stop dereferenced.
			StopLineEntry stopLine = stopsAround.get(position - HEADER_COUNT);
			if (stopLine != null && stopLine.stop.getTransportType() == TransportMngFactory.TransportType.BUS)
			{
				type = TYPE_BUS_STOP;
			}
			else
			{
				type = TYPE_STOP;
			}
		}

		return type;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{

		// ListView hands back convertView only from rows of the same type, so each builder can
		// cast the tagged holder to its own holder class.
		int type = getItemViewType(position);

		if (type == TYPE_MENU)
			return getMenuView(position, convertView, parent);
		else if (type == TYPE_NEWS)
			return getNewsView(position, convertView, parent);
		else if (type == TYPE_BANNER)
			return getBannerView(position, convertView, parent);
		else if (type == TYPE_BUS_STOP)
			return getBusView(position, convertView, parent);
		else
			return getStopView(position, convertView, parent);

	}

	private View getBusView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		LineRowHolder lineRow = null;
		StopLineEntry stopLine;
		ILine line;
		int res;
		Resources resources = null;
		
		if (row != null)
		{
			lineRow = (LineRowHolder) row.getTag(R.id.view_holder);
		}
		else
		{
			
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(busLayoutRes, parent, false);
			lineRow = new LineRowHolder();
			lineRow.lineName = row.findViewById(R.id.line_name);
			lineRow.stopName = row.findViewById(R.id.stop_name);
			lineRow.transportIcon = row.findViewById(R.id.transport_icon);
			lineRow.transportColor = row.findViewById(R.id.transport_color);
			lineRow.arrivalDetails = row.findViewById(R.id.arrival_details);
			lineRow.minutesText = row.findViewById(R.id.arrival_minutes);
			lineRow.busIndicator = row.findViewById(R.id.bus_indicator);
			lineRow.progress = row.findViewById(R.id.arrival_progress);
			lineRow.minutesLabel = row.findViewById(R.id.minutes_label);
			lineRow.realTimeIcon = row.findViewById(R.id.real_time_icon);

			row.setTag(R.id.view_holder, lineRow);
			applyFonts(context, row);
		}

		stopLine = stopsAround.get(position - HEADER_COUNT);
		if (stopLine != null)
		{
			// line name
			if (lineRow.lineName != null && stopLine.line != null)
			{
				lineRow.lineName.setText(stopLine.line.getLocalizedName(context));
			}
			
			// display name, or the stop name when there is none
			if (lineRow.stopName != null) 
			{
				if (stopLine.displayName != null && stopLine.displayName.length() > 0)
				{
					lineRow.stopName.setText(stopLine.displayName);
				}
				else
				{
					lineRow.stopName.setText(stopLine.stop.getName());
				}
			}
			
			// transport color
			if (lineRow.transportColor != null)
			{
				resources = context.getResources();
				// The colour resource comes from the stop, keyed by the line number when the entry
				// has a line and by null otherwise.
				res = stopLine.stop.getResourceId(IStop.StopGraphicalResType.TRANSPORT_COLOR,
						stopLine.line != null ? stopLine.line.getNumber() : null);
				lineRow.transportColor.setBackgroundColor(resources.getColor(res));
			}

			// transport icon
			if (lineRow.transportIcon != null)
			{
				if (stopLine.stop.getTransportType() == TransportMngFactory.TransportType.BUS) {
					line = stopLine.line;
					if (line != null) {
						// With a line, the icon comes from the line keyed by its own number.
						// Without one, the stop's generic transport icon is used.
						res = line.getGraphicalResId(ILine.LineGraphicalResType.TRANSPORT_ICON, stopLine.line.getNumber());
						lineRow.transportIcon.setBackgroundResource(res);
					}
					else {
						res = stopLine.stop.getResourceId(IStop.StopGraphicalResType.TRANSPORT_ICON, null);
						lineRow.transportIcon.setBackgroundResource(res);
					}
				} else {
					res = stopLine.stop.getResourceId(IStop.StopGraphicalResType.TRANSPORT_ICON,
							stopLine.line != null ? stopLine.line.getNumber() : null);
					lineRow.transportIcon.setBackgroundResource(res);
				}
			}

			if (lineRow.busIndicator != null)
			{
				lineRow.busIndicator.setVisibility(stopLine.stop.getTransportType() == TransportMngFactory.TransportType.BUS ? View.VISIBLE : View.INVISIBLE);
			}

			// show arrival details once the minutes are known
			View arrivaldetails = lineRow.arrivalDetails;
			// A null arrivalMinutes hides the whole details block. Otherwise the formatted minutes
			// are written here.
			if ((stopLine.arrivalMinutes != null)) 
			{
				arrivaldetails.setVisibility(View.VISIBLE);
				if (lineRow.minutesText != null)
				{
					lineRow.minutesText.setText(TimeCalculator.formatMinutesForDisplay(context, stopLine.arrivalMinutes));
				}

			}
			else
			{
				arrivaldetails.setVisibility(View.GONE);
			}

			if (stopLine.stop.getTransportType() == TransportMngFactory.TransportType.BUS)
			{
				// Until the entry is loaded, the minutes, label and real-time icon are hidden
				// behind a progress bar.
				if (stopLine.loaded)
				{
					showTimeLayout(lineRow);
				}
				else
				{
					showProgressLayout(lineRow);
				}
				
				// With real-time data, the minutes text is rewritten and the real-time icon
				// replaces the timetable icon; without it the timetable icon is set back.
				if (stopLine.realTimeAvailable)
				{
					setMinutesText(lineRow, stopLine);
				}
				updateRealTimeIcon(lineRow, stopLine.realTimeAvailable);

			}
			else
			{
				showTimeLayout(lineRow);
				updateRealTimeIcon(lineRow, false);
			}

		}

		return row;
	}

	private View getMenuView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		MenuHolder menuRow = null;
		Animation animation;
		
		if (row == null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(menuLayoutRes, null);
			menuRow = new MenuHolder();
			menuRow.lines = row.findViewById(R.id.menu_lines);
			menuRow.favorites = row.findViewById(R.id.menu_favorites);
			menuRow.searchStop = row.findViewById(R.id.menu_search_stop);
			menuRow.news = row.findViewById(R.id.menu_news);
			menuRow.searchDestination = row.findViewById(R.id.menu_search_destination);
			menuRow.searchOrigin = row.findViewById(R.id.menu_search_origin);

			row.setTag(R.id.view_holder, menuRow);
			applyFonts(context, row);
		}
		else
		{
			menuRow = (MenuHolder) row.getTag(R.id.view_holder);
		}

		// Click listeners are set on every call, recycled row or not, and each starts its activity
		// through the adapter's context.
		menuRow.lines.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				final Intent intent = new Intent(context, LineListActivity.class);
				// The lines button opens the line list with the bus type's toString() value as its
				// transportType extra.
				intent.putExtra("com.melrovia.apps.QMoves.LineListActivity.transportType", TransportMngFactory.TransportType.BUS.toString());
				context.startActivity(intent);
			}
		});

		menuRow.news.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				final Intent intent = new Intent(context, NewsActivity.class);
				context.startActivity(intent);
			}
		});

		menuRow.favorites.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				final Intent intent = new Intent(context, FavoritesActivity.class);
				context.startActivity(intent);
			}
		});

		menuRow.searchOrigin.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				final Intent intent = new Intent(context, SearchMapActivity.class);
				// The three search buttons open the same SearchMapActivity and differ only in the
				// TypeOfDestination extra: origin sends 1, destination 2, stop search 3.
				intent.putExtra("com.melrovia.apps.QMoves.SearchActivity.TypeOfDestination", 1);
				context.startActivity(intent);
			}
		});

		menuRow.searchDestination.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				final Intent intent = new Intent(context, SearchMapActivity.class);
				intent.putExtra("com.melrovia.apps.QMoves.SearchActivity.TypeOfDestination", 2);
				context.startActivity(intent);
			}
		});

		menuRow.searchStop.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				final Intent intent = new Intent(context, SearchMapActivity.class);
				intent.putExtra("com.melrovia.apps.QMoves.SearchActivity.TypeOfDestination", 3);
				context.startActivity(intent);
			}
		});

		// the menu row is animated only once
		if (animationEnabled && animationPending) 
		{
			// The menu sits at position 0 and lastAnimatedPosition starts at -1, so 0 > -1 picks
			// list_enter_down on the single run.
			animation = AnimationUtils.loadAnimation(context, (position > lastAnimatedPosition) ? R.anim.list_enter_down : R.anim.list_enter_up);
			row.startAnimation(animation);

			lastAnimatedPosition = position;
			animationPending = false;
		}
		return row;

	}

	/**
	 * Precondition: the holder's minutesText must be non-null, since it is used without a check.
	 */
	private void setMinutesText(LineRowHolder holder, StopLineEntry monitorItem)
	{
		holder.minutesText.setText(TimeCalculator.formatMinutesForDisplay(context, monitorItem.arrivalMinutes));

	}

	private View getNewsView(int position, View convertView, ViewGroup parent) 
	{
		View row = convertView;
		NewsHolder newsRow = null;

		if (row == null) 
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The news row only gets its layout, holder and fonts; no content is bound here.
			row = inflater.inflate(newsLayoutRes, null);
			newsRow = new NewsHolder();
			newsRow.text = row.findViewById(R.id.news_text);
			newsRow.container = row.findViewById(R.id.news_container);

			row.setTag(R.id.view_holder, newsRow);
			applyFonts(context, row);

		}
		else 
		{
			newsRow = (NewsHolder) row.getTag(R.id.view_holder);
		}

		return row;

	}

	@SuppressLint("NewApi")
	private View getBannerView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		BannerHolder bannerRow = null;

		if (row != null)
		{
			bannerRow = (BannerHolder) row.getTag(R.id.view_holder);
		}
		else
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(bannerLayoutRes, parent, false);
			bannerRow = new BannerHolder();
			bannerRow.image = row.findViewById(R.id.banner_image);
			bannerRow.button = row.findViewById(R.id.banner_button);

			row.setTag(R.id.view_holder, bannerRow);
			applyFonts(context, row);
		}
		((ImageView) bannerRow.image).setAlpha(0.8f);
		
		bannerRow.button.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(final View v) 
			{
				// Precondition: the adapter's context must be a StartActivity, or the cast throws
				// ClassCastException when the button is tapped. On success the button switches
				// that activity to its map fragment.
				StartActivity activity = (StartActivity) context;
				if (activity != null)
				    activity.showFragment(StartActivity.FRAGMENT_MAP, false);
			}
		});
		
		return row;
	}



	/**
	 * Only swaps the drawable. Whether realTimeIcon is visible is decided by showTimeLayout and
	 * showProgressLayout.
	 */
	private void updateRealTimeIcon(LineRowHolder holder, boolean isRealTime)
	{

		if (isRealTime)
		{
			holder.realTimeIcon.setImageResource(R.drawable.ic_real_time);
			
		}
		else
		{
			holder.realTimeIcon.setImageResource(R.drawable.ic_timetable);
		}

	}
	
	/**
	 * Builds a non-bus stop row: the stop name, the entry's distance, the colour keyed by line
	 * number when a line is present, and the stop's transport icon looked up with no line.
	 */
	private View getStopView(int position, View convertView, ViewGroup parent) 
	{
		View row = convertView;
		StopRowHolder lineRow = null;
		StopLineEntry stopLine;
		Resources resources;

		if (row == null) 
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(stopLayoutRes, parent, false);
			lineRow = new StopRowHolder();
			lineRow.layout = row.findViewById(R.id.stop_layout);
			lineRow.stopName = row.findViewById(R.id.stop_name);
			lineRow.distance = row.findViewById(R.id.stop_distance);
			lineRow.transportIcon = row.findViewById(R.id.transport_icon);
			lineRow.transportColor = row.findViewById(R.id.transport_color);

			row.setTag(R.id.view_holder, lineRow);
			applyFonts(context, row);
		}
		else 
		{
			lineRow = (StopRowHolder) row.getTag(R.id.view_holder);
		}

		stopLine = stopsAround.get(position - HEADER_COUNT);
		if (stopLine != null) 
		{
			if (lineRow.stopName != null)
			{
				lineRow.stopName.setText(stopLine.stop.getName());
			}
			
			if (lineRow.distance != null) 
			{
				// Integer.toString prints the bare number, so a distance of 250 shows "250" with
				// no unit added here.
				lineRow.distance.setText(Integer.toString(stopLine.distance));
			}
			
			if (lineRow.transportColor != null) 
			{
				resources = context.getResources();
				int res = stopLine.stop.getResourceId(IStop.StopGraphicalResType.TRANSPORT_COLOR, (stopLine.line != null ? stopLine.line.getNumber() : null));
				lineRow.transportColor.setBackgroundColor(resources.getColor(res));
			}

			if (lineRow.transportIcon != null)
			{
				lineRow.transportIcon.setBackgroundResource(stopLine.stop.getResourceId(IStop.StopGraphicalResType.TRANSPORT_ICON, null));
			}
			
		}
		return row;
	}

	/**
	 * Loading state: of the four views, only the progress bar stays visible.
	 */
	private void showProgressLayout(LineRowHolder holder)
	{
		holder.minutesText.setVisibility(View.GONE);
		holder.progress.setVisibility(View.VISIBLE);
		holder.minutesLabel.setVisibility(View.GONE);
		holder.realTimeIcon.setVisibility(View.GONE);
		
	}
	
	/**
	 * Opposite of showProgressLayout. Neither method checks for null, so row_bus must provide all
	 * four views.
	 */
	private void showTimeLayout(LineRowHolder holder)
	{
		holder.minutesText.setVisibility(View.VISIBLE);
		holder.progress.setVisibility(View.GONE);
		holder.minutesLabel.setVisibility(View.VISIBLE);
		holder.realTimeIcon.setVisibility(View.VISIBLE);

	}

	private void applyFonts(Context _context, View _view)
	{

		FontUtils.applyFonts(_context, _view);

	}

	/**
	 * Replaces the list read by getCount, getItemViewType and the row builders. It calls no notify
	 * method itself, and ArrayAdapter's own list is left as it was.
	 */
	public void updateItems(final ArrayList<StopLineEntry> items)
	{
		this.stopsAround = items;

	}

}
