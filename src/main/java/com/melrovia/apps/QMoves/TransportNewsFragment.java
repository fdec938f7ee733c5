/*
 * Builds one news page. onCreate reads from the fragment arguments which transport this page is
 * for. onCreateView inflates the page, fills its ListView from the NewsCollector singleton, and
 * switches to the empty message when there is nothing to show. A click on a row looks the news
 * item up again by position in the collector's current list and opens its link through
 * NetworkUtils. The list is filled once per view creation, and nothing here refreshes it
 * afterwards.
 */
package com.melrovia.apps.QMoves;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.common.FileLogger;
import app.common.FontUtils;
import app.common.NetworkUtils;
import app.news.NewsCollector;
import app.news.NewsItem;

import java.util.ArrayList;

/**
 * One page listing the NewsCollector news for transportId.
 */
public class TransportNewsFragment extends Fragment {
    /**
     * Set in onCreateView and null before that, which is why showEmptyState checks it.
     */
    private ListView listView = null;
    private int transportId;
    /**
     * Static and shared by all instances. It stays empty until the first onCreate.
     */
    private static String TAG = "";

    /**
     * The news list is fetched again at click time, so position indexes the current list. An
     * out-of-range index is logged, and only links passing isValidUrl are opened.
     */
    private void openNewsLink(int position, View v) {
        try {
            // getNews must return an ArrayList here; any other list type fails the cast with a
            // ClassCastException, which the catch below does not handle.
            NewsItem newsEntry = (NewsItem) ((ArrayList) NewsCollector.getInstance().getNews(transportId)).get(position);
            if (NetworkUtils.isValidUrl(newsEntry.getLink())) {
                NetworkUtils.openUrl(getActivity(), newsEntry.getLink());
            }
        } catch (IndexOutOfBoundsException e) {
            FileLogger.error(TAG, "Out of bounds except while getting the link of this index " + Integer.toString(position));
        }
    }

    /*
    @return True if the list was populated
    */
    private boolean populateList(ListView _list, Integer _transportId) {
        // Returns false for a null or empty news list, and the caller then shows the empty state.
        Context context = getActivity().getApplicationContext();
        // Same cast as in openNewsLink, so the same ArrayList requirement holds.
        ArrayList<NewsItem> news = (ArrayList<NewsItem>) NewsCollector.getInstance().getNews(_transportId);
        if ((news == null) || (news.isEmpty())) {
            return false;
        }

        // The adapter holds the list fetched here, while clicks fetch it again, so positions line
        // up only while the collector keeps the same items in the same order.
        NewsListAdapter listAdapter = new NewsListAdapter(context, R.layout.news_list_item, news);
        _list.setAdapter(listAdapter);
        _list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openNewsLink(position, view);
            }
        });

        return true;
    }

    private void showEmptyState(View _view)
    {
        if (listView != null) {
            // Hides the list so only the empty message shows; the message view may be absent from
            // the layout, hence its own null check.
            listView.setVisibility(View.GONE);
        }
        View emptyMessage = _view.findViewById(R.id.news_empty_message);
        if (emptyMessage != null) {
            emptyMessage.setVisibility(View.VISIBLE);
        }
    }

    private void applyStyle(Context _context, View _view) {
        FontUtils.applyFonts(_context, _view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every onCreate rewrites the shared static TAG with the same class name.
        TAG = this.getClass().getName();
        Bundle args = getArguments();
        // If getItem stored no id, Bundle.getInt yields 0. A null arguments bundle would throw
        // here.
        transportId = args.getInt(TransportPagerAdapter.PAGE_ID_ARG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FileLogger.debug(TAG, "onCreateView: Create fragment of transportId " + Integer.toString(transportId));

        // inflate layout of the news page
        View view = inflater.inflate(R.layout.news_page, null);
        // Fonts are applied to the inflated page before the list is filled; rows created later by
        // NewsListAdapter do not pass through this call.
        applyStyle(getActivity().getApplicationContext(), view);

        // do the actual work
        listView = view.findViewById(R.id.news_list);

        // populateList returns false when there is no news, so the flag is its negation.
        boolean isEmptyListView = !populateList(listView, transportId);
        if (isEmptyListView) {
            showEmptyState(view);
        }

        return view;
    }
}
