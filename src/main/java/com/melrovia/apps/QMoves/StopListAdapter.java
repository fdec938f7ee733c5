/*
 * Binds the stops of one line direction to list items showing a name, a position icon for the
 * first, middle or last stop, the transfer lines and a favourite toggle. Favourites live in a
 * FavoritesManager store. The adapter caches the loaded list and reloads it after every add or
 * remove, and isFavourite compares keys built from line number, stop code, direction and transport
 * type. Colours and icons come from each stop for the adapter's line number, in night variants
 * when the line is a night line. highlightMatches marks case-insensitive matches in a stop name.
 */
package com.melrovia.apps.QMoves;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.common.AppUtils;
import app.common.FontUtils;

import com.melrovia.apps.QMoves.datamodel.IStop;
import com.melrovia.apps.QMoves.datamodel.ITransportMng;
import com.melrovia.apps.QMoves.datamodel.TransportMngFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class StopListAdapter extends ArrayAdapter<IStop> {

	private final List<IStop> stops;
	private final Context context;
	private final boolean hideFavouriteButton = false;
	private boolean towards;
	private int highlightedIndex = -1;
	private String searchText = "";
	private int lineNumber = 0;
	private boolean highlightEnabled=false;
	private ForegroundColorSpan highlightColorSpan=null;
	private StyleSpan boldStyleSpan=null;
	/**
	 * Cached copy of the stored favourites, refreshed after each add or remove so later binds and
	 * clicks see the change.
	 */
	private ArrayList<FavoriteStop> favouriteStops=null;
	private ITransportMng transportMng=null;
	/**
	 * Maps transfer codes to the line numbers shown; when it is null or empty, transfer text is
	 * left as it is.
	 */
	HashMap<String, String> linesCodeMap;
	private boolean isNightMode=false;

	public StopListAdapter(Context context, int resource,
			List<IStop> objects, int lineNumber, boolean towards, 
			HashMap<String,String> linesCodeMap) {
		super(context, resource, objects);
		this.stops = objects;
		this.context = context;
		// Favourites load before any view is bound, so the first getView can already mark them.
		this.favouriteStops = loadFavourites(this.context);
		
		this.lineNumber = lineNumber;
		this.towards = towards;
		
		this.linesCodeMap = linesCodeMap;
		// For an empty list transportMng stays null and night mode stays off. Night mode follows
		// transportMng.isNightLine for the line number.
		if (objects.size()>0){
			IStop stop= objects.get(0);
			this.transportMng = TransportMngFactory.createTransportMng(stop.getTransportType(), this.context);
			this.isNightMode = this.transportMng.isNightLine(this.lineNumber);
		}
	}


	private static class StopItemHolder {
		
		View backgroundView;
		TextView nameView;
		TextView transfersView;
		ImageView positionIcon;
		ImageView transferIcon;
		Button    favouriteButton;
	}

	private void applyTypeface(final Context context, final View view) {
		
		FontUtils.applyFonts(context, view);
	}

	private void addFavourite(int position) {
		// The stop code comes from getCode(). isFavourite and removeFavourite use the same value,
		// so favourite keys match.
		String stopCode = this.stops.get(position).getCode();
		
		FavoritesManager favDb = new FavoritesManager(context);
		favDb.load(false);
		favDb.add(this.lineNumber, stopCode, this.towards,
				transportMng.getTransportType());
		
		this.favouriteStops = loadFavourites(this.context);
		Toast toast = Toast.makeText(context,
				this.context.getString(R.string.favouriteAdded), Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Each call builds and loads a new manager and returns its favourites list.
	 */
	private ArrayList<FavoriteStop> loadFavourites(Context context) {

		FavoritesManager favDb = new FavoritesManager(context);
		favDb.load(false);
		return favDb.getFavorites();
	}
	
	/**
	 * Expand transfer line codes with transfer line numbers
	 */
	private String expandTransferCodes(String linesList){
		// Expand Transferlines
		if ((this.linesCodeMap==null) || this.linesCodeMap.isEmpty()){
			return linesList;
		}
		
		// Tokens are split on single spaces; each token found in the map is replaced by its value
		// plus a space, and the others are dropped. With the map {"A": "12"}, "A B" gives "12 ".
		String [] lineTokens = linesList.split(" ");
		String transferLines = "";
		if (lineTokens.length>0){
			for (int i=0; i < lineTokens.length; i++){
				if (this.linesCodeMap.containsKey(lineTokens[i])){
					transferLines = transferLines + 
							linesCodeMap.get(lineTokens[i]);
					transferLines = transferLines + " ";
				}
			}
			linesList = transferLines;
		}
		
		return linesList;
	}
	
	private SpannableString highlightMatches(SpannableString originalText, String original, String textToMatch){
		
		// An empty search or no match returns the text untouched, before any span is created.
		if (textToMatch.length()==0)
			return originalText;
		
		ArrayList<Integer> highlightIndexes = new ArrayList<Integer>();
		int startIndex = original.toLowerCase().indexOf(textToMatch.toLowerCase(), 0);

		// Highlight search
		int textLength = textToMatch.length();
		if(startIndex<0)
			return originalText;

		// Spans are created on the first highlight and reused afterwards, each match taking a
		// wrapped copy, since a span object set again on the same text moves there.
		if (this.highlightColorSpan==null){
			this.highlightColorSpan = new ForegroundColorSpan(
					context.getResources().getColor(R.color.searchHighlight));
		}

		if (this.boldStyleSpan==null){
			this.boldStyleSpan = new android.text.style.StyleSpan(Typeface.BOLD);
		}

		// Each search resumes after the previous match, so matches do not overlap: "aaaa" searched
		// for "aa" gives starts 0 and 2, and "Plaza Mayor" searched for "A" gives 2, 4 and 7.
		while(startIndex>=0){
			//Store start index for later
			highlightIndexes.add(startIndex);
			//Set next search start index
			startIndex=original.toLowerCase().indexOf(textToMatch.toLowerCase(), startIndex+textLength);
		}

		//Highlight matches
		for (Integer t:highlightIndexes){
			// The colour and bold spans cover the same range, textLength characters from each
			// start.
			originalText.setSpan(CharacterStyle.wrap(highlightColorSpan), t, t + textLength, 0);
			originalText.setSpan(CharacterStyle.wrap(boldStyleSpan), t, t + textLength, 0);

		}
		return originalText;

	}

	/**
	 * Compares keys built by FavoritesManager.buildKey, ignoring case. A null favourites list counts
	 * as not favourite.
	 */
	private boolean isFavourite(String stopCode,int lineNumber, boolean towards){

		if (this.favouriteStops==null)
			return false;

		// Uses transportMng, which the constructor sets only for a non-empty stop list.
		String key = FavoritesManager.buildKey(lineNumber, stopCode, towards, this.transportMng.getTransportType());

		for (FavoriteStop fav :this.favouriteStops){
			if (key.equalsIgnoreCase(fav.favoriteCode)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Mirrors addFavourite: it removes the key for this line, stop code and direction, reloads the
	 * cache and shows a centred toast.
	 */
	private void removeFavourite(int position) {
		String stopCode = this.stops.get(position).getCode();

		FavoritesManager favDb = new FavoritesManager(context);
		favDb.load(false);
		favDb.remove(this.lineNumber, stopCode, this.towards, 
				transportMng.getTransportType());

		this.favouriteStops = loadFavourites(this.context);
		Toast toast = Toast.makeText(context,
				this.context.getString(R.string.favouriteRemoved), Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	
	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		StopItemHolder holder;
		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A new item is inflated with no parent, has fonts applied once and gets its views cached
		// in the tag; recycled items reuse the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.stopListItem, null);

			applyTypeface(context, convertView);
			
			holder = new StopItemHolder();

			holder.nameView = (TextView) convertView
					.findViewById(R.id.stopName);
			holder.positionIcon = (ImageView) convertView
					.findViewById(R.id.stopPositionIcon);
			holder.transfersView = (TextView) convertView
					.findViewById(R.id.stopTransfers);
			holder.transferIcon = (ImageView) convertView
					.findViewById(R.id.stopTransferIcon);
			holder.favouriteButton = (Button) convertView
					.findViewById(R.id.favouriteButton);
			holder.backgroundView = convertView.findViewById(R.id.stopBackground);
			convertView.setTag(holder);

		} else {
			holder = (StopItemHolder) convertView.getTag();
		}

		IStop stop = stops.get(position);
		// A null stop returns the view unchanged, so a recycled view keeps its previous contents.
		if (stop == null)
			return convertView;

		//Set background
		IStop.StopGraphicalResType bgType = (position % 2 == 0) ?
				(isNightMode ? IStop.StopGraphicalResType.TRANSPORT_NIGHT_COLOR_OVERLAY :
					IStop.StopGraphicalResType.TRANSPORT_COLOR_OVERLAY) :
						(isNightMode ? IStop.StopGraphicalResType.TRANSPORT_NIGHT_COLOR_DARK_OVERLAY :
							IStop.StopGraphicalResType.TRANSPORT_COLOR_DARK_OVERLAY);
		// Even positions take the light overlay and odd positions the dark one, in night variants
		// in night mode. The colour resource is looked up by the line number as text and turned
		// into a background by AppUtils.createButtonBackground.
		int resourceId = stop.getResourceId(bgType, 
				String.valueOf(this.lineNumber));
		int color = context.getResources().getColor(resourceId);
		holder.backgroundView.setBackground(AppUtils.createButtonBackground(context, color));

		//Set stop name
		if (holder.nameView != null) {
			String text = stop.getName();
			SpannableString spannable = new SpannableString(text);
			SpannableString highlightedSpannable=(this.highlightEnabled) ? this.highlightMatches(
					spannable, text, searchText):spannable;

			holder.nameView.setText(highlightedSpannable, TextView.BufferType.SPANNABLE);
		}

		IStop firstStop = stops.get(0);
		IStop lastStop = stops.get(stops.size() - 1);

		//Draw stop icon based on stop position in line
		int idRes=0;
		// First and last are matched by reference to the list's ends; a one-stop list gets the top
		// icon because that test runs first.
		if (stop == firstStop) {	
			idRes = stop.getResourceId(IStop.StopGraphicalResType.STOP_LIST_TOP, 
					String.valueOf(this.lineNumber));
			holder.positionIcon.setImageResource(idRes);
		} else if (stop == lastStop) {	
			idRes = stop.getResourceId(IStop.StopGraphicalResType.STOP_LIST_BOTTOM, 
					String.valueOf(this.lineNumber));
			holder.positionIcon.setImageResource(idRes);
		} else {
			idRes = stop.getResourceId(IStop.StopGraphicalResType.STOP_LIST_MIDDLE, 
					String.valueOf(this.lineNumber));
			holder.positionIcon.setImageResource(idRes);
		}
		
		// Cleared first so a recycled item shows no old transfers when this stop has none.
		holder.transfersView.setText("");
		idRes = stop.getResourceId(IStop.StopGraphicalResType.TRANSPORT_COLOR_FONT_LOW, 
						String.valueOf(this.lineNumber));
		int textColor = context.getResources().getColor(idRes);
		holder.transfersView.setTextColor(textColor);
		
		//Set stop transfer icon
		idRes = stop.getResourceId(IStop.StopGraphicalResType.STOP_TRANSFER_ICON, 
				String.valueOf(this.lineNumber));
		holder.transferIcon.setImageResource(idRes);
		
		// The stop turns its transfer codes into line numbers before the map expansion below.
		String linesList = stop.getTransferLineNumbers(stop.getTransferCodes());
		
		// The icon and the expanded text show only when the stop has transfer line numbers;
		// otherwise the icon is hidden and the text stays empty.
		if (linesList.length() > 0){
			
			linesList = this.expandTransferCodes(linesList);
			
			holder.transferIcon.setVisibility(View.VISIBLE);
			holder.transfersView.setText(linesList);
		}else{
			holder.transferIcon.setVisibility(View.INVISIBLE);
		}

		//Favourite selected
		holder.favouriteButton.setVisibility(this.hideFavouriteButton ? 
				View.INVISIBLE : View.VISIBLE);
		
		// hideFavouriteButton is final and false, so the favourite button is always visible. Its
		// image reflects the stored state.
		if(isFavourite(stop.getCode(), this.lineNumber, this.towards)){
			holder.favouriteButton.setBackgroundResource(R.drawable.favouriteOn);
		}else{
			holder.favouriteButton.setBackgroundResource(R.drawable.favouriteOff);
		}

		
		// Captured so the click can change the button image without rebinding.
		final Button button = holder.favouriteButton;
		// Favourite button listener
		button.setOnClickListener(new View.OnClickListener() {

			// Re-reads the stored state at click time and toggles it, using the stop at the
			// position captured when the item was bound.
			@Override
			public void onClick(View v) {
				// Update stop favorite status to database
				String stopCode =  stops.get(position).getCode();
				if (isFavourite(stopCode,lineNumber,towards)){
					removeFavourite(position);
					button.setBackgroundResource(R.drawable.favouriteOff);
				}else{
					addFavourite(position);
					button.setBackgroundResource(R.drawable.favouriteOn);
				}
			}
		});

		return convertView;
	}
}
