/*
 * Binds a list of NewsItem objects to rows inflated from news_list_item, filling the uppercased
 * title, content, date, a type icon and an accent background. The icon and accent resources are
 * worked out once in the constructor and shared by every row, whatever each item's own type. Rows
 * handed back as convertView are reused as they are.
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
import app.news.NewsItem;

import java.util.ArrayList;

public class NewsListAdapter extends ArrayAdapter {
	private Context context;

	private ArrayList<NewsItem> newsItems;

	/**
	 * Stays zero when the list is null or empty at construction, and getView then passes zero to
	 * setBackgroundResource, which clears the background.
	 */
	private int iconBackground = 0;
    private int iconAccent = 0;

	public NewsListAdapter(Context _context, int textViewResourceId, ArrayList<NewsItem> _newsItems) {

		super(_context, textViewResourceId, _newsItems);
		// save main parameters
		newsItems = _newsItems;
		context = _context;

		// icon and accent are taken from the news type of the first item
		if ((_newsItems != null) && (_newsItems.size() > 0)) {
            iconBackground = NewsItem.getNewsIcon(_context, _newsItems.get(0).type);
            iconAccent = NewsItem.getNewsColor(_context, _newsItems.get(0).type);
        }
	}

	private void applyStyle(Context _context, View _view) {
		FontUtils.applyFonts(_context, _view);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi;

			vi = (LayoutInflater) context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);

			v = vi.inflate(R.layout.news_list_item, null);
            // Fonts are applied only to freshly inflated rows; a recycled row keeps the styling
            // from its first inflation.
            applyStyle(context, v);
		}

		// Indexes the same list reference handed to the constructor, so changes made to that list
		// are seen here.
		NewsItem newsItem = newsItems.get(position);
		if (newsItem != null) {
			// set news title
			TextView lineTitle = v.findViewById(R.id.news_title);
			if (lineTitle != null) {
				lineTitle.setText(newsItem.getTitle().toUpperCase());
			}

			// set news description
			TextView description = v.findViewById(R.id.news_content);
			if (description != null) {
				description.setText(newsItem.getContent());
			}

			// set news time label
			TextView timeLabel = v.findViewById(R.id.news_date);
			if (timeLabel != null) {
				timeLabel.setText(newsItem.getDate());
			}

			ImageView typeIcon = v.findViewById(R.id.news_type_icon);
			if (typeIcon != null) {
				typeIcon.setBackgroundResource(iconBackground);
			}

			View accentColor = v.findViewById(R.id.news_accent);
			if (accentColor != null) {
				accentColor.setBackgroundResource(iconAccent);
			}
        }

		return v;
	}
}
