/*
 * Supplies one TransportNewsFragment per transport id, storing the id in the fragment's arguments
 * under PAGE_ID_ARG. The constructor loads the page count from app config and the ordered ids from
 * TransportMngFactory, then builds one title per id. getPageTitle appends the current
 * NewsCollector count for that page's id. Returning POSITION_NONE from getItemPosition makes the
 * pager rebuild its pages on each data-set change, so titles and counts refresh.
 */
package com.melrovia.apps.QMoves;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.common.FileLogger;
import app.news.NewsCollector;

import com.melrovia.apps.QMoves.config.AppConfigReader;
import com.melrovia.apps.QMoves.datamodel.TransportMngFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TransportPagerAdapter extends FragmentPagerAdapter {
    /**
     * Read from the numberOfTransports config value, not from the size of transportTypes; stays
     * zero if no context was available during construction.
     */
    private int pageCount = 0;

    private ArrayList<String> pageTitles = new ArrayList<String>();

    private WeakReference<Context> contextRef = null;

    /**
     * Static, and set to the class name by each constructor before loadPageTitles runs, so that
     * method's warnings carry it.
     */
    private static String TAG = "";

    public static final String PAGE_ID_ARG = "NewsFragmentPagerAdapter.pageId";

    // pages order vector - determines which transport id comes first, second, etc.
    private ArrayList<Integer> transportTypes = null;

    private void loadPageTitles() {
        // Returning here leaves pageCount at zero and the title list empty, so the pager shows no
        // pages.
        if (contextRef == null) return;

        Context context = contextRef.get();
        if (null == context) {
            FileLogger.warning(TAG, "init: Cant get context!!");
            return;
        }

        String configValue = AppConfigReader.getConfigValue(context, AppConfigReader.numberOfTransports);
        // Integer.parseInt throws NumberFormatException if the config value is not a plain
        // integer.
        pageCount = Integer.parseInt(configValue);
        transportTypes = TransportMngFactory.getTransportIds(context);
        if (pageCount <= 0) {
            FileLogger.warning(TAG, "Number of pages is zero!!");
        } else {
            // Titles follow the id order, one per id: ids [2, 0] give title_2 then title_0, and an
            // id outside 0 to 3 gets an empty title.
            for (int idx = 0; idx < transportTypes.size(); idx++) {
                String pageTitle = "";
                int transportId = transportTypes.get(idx);
                if (transportId == 0) {
                    pageTitle = context.getResources().getString(R.string.transport_page_title_0);
                } else if (transportId == 1) {
                    pageTitle = context.getResources().getString(R.string.transport_page_title_1);
                } else if (transportId == 2) {
                    pageTitle = context.getResources().getString(R.string.transport_page_title_2);
                } else if (transportId == 3) {
                    pageTitle = context.getResources().getString(R.string.transport_page_title_3);
                }

                pageTitles.add(pageTitle);
            }
        }
    }

    public TransportPagerAdapter(FragmentManager fm, WeakReference<Context> _wcontext) {
        super(fm);
        TAG = this.getClass().getName();
        // avoid strong referencing the caller contact in Java
        contextRef = _wcontext;
        loadPageTitles();
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Fragment getItem(int i) {
        Fragment fragment = new TransportNewsFragment();
        Bundle args = new Bundle();

        // store the transport id argument within the instance of the fragment
        if ((transportTypes != null) && (transportTypes.size() > i)) {
            args.putInt(PAGE_ID_ARG, transportTypes.get(i));
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // append the number of news of the page
        String label = pageTitles.get(position);
        // The news count is requested by the page's transport id.
        int newsCount = NewsCollector.getInstance().getNewsCount(transportTypes.get(position));
        if (newsCount > 0) {
            label = label + " (" + Integer.toString(newsCount) + ")";
        }

        return label;
    }

    @Override
    public int getItemPosition(Object object) {
        // pages are always recreated when the data set changes
        return FragmentPagerAdapter.POSITION_NONE;
    }
}
