/*
 * Subway transport manager. The constructor stores the context, the "subway_" id prefix and the
 * SUBWAY type in inherited fields. The overrides supply subway news, tab, list and name resources,
 * report no real-time data and reject every code.
 */
package com.melrovia.apps.QMoves.datamodel;

import android.content.Context;

import com.melrovia.apps.QMoves.R;

// Manages transport
public class SubwayMng extends GenericTransportMng {

    public SubwayMng(Context vContext){
        this.mContext = vContext;
        mTransportIdPrefix = "subway_";
        mTransportType = TransportMngFactory.TransportType.SUBWAY;
    }

    @Override
    public int getResourceId(TransportResourceType vResourceType) {
        int res = -1;
        // Each TransportResourceType constant has a case, so -1 is returned only for a constant
        // added without one. A null argument throws NullPointerException at the switch.
        switch(vResourceType){
            case NEWS_ICON:
                res = R.drawable.subway_news_icon;
                break;
            case TAB_SELECTOR:
                res = R.drawable.subway_tab_selector;
                break;
            case LINELIST_ICON:
                res = R.drawable.subway_list_icon;
                break;
            case LINESTOPS_ICON:
                res = R.drawable.subway_list_icon;
                break;
            case TRANSPORT_NAME:
                res = R.string.subway_name;
                break;
            case NEWS_COLOR:
                res = R.color.subway_news;
                break;
        }
        return res;
    }

    @Override
    public int getLineNumberByCode(String vCode) {
        return -1;
    }

    @Override
    public boolean isValidCode(String vCode) {
        return false;
    }

    @Override
    public boolean hasRealTime() {

        // The subway has no real-time source, whatever the line or stop.
        return false;
    }
 }
