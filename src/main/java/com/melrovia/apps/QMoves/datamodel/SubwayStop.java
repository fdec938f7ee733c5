package com.melrovia.apps.QMoves.datamodel;

import com.melrovia.apps.QMoves.R;

import java.util.ArrayList;

public class SubwayStop extends GenericStop {

    public SubwayStop(){
        super();
        // LOG_TAG is static on GenericStop, so this value applies to every stop object until
        // another constructor sets it.
        GenericStop.LOG_TAG = "SubwayStop";
        // Gives the inherited lines field an empty list at construction, so a fresh stop holds a
        // list rather than null.
        lines = new ArrayList<String>();
    }

    /**
     * Plain per-line colour, with 1005's dark shade as the fallback. So "1005" gives
     * subway_line_1005, but "12", null or "M" give subway_line_1005_dark. The broad catch absorbs
     * the NumberFormatException from parseInt.
     */
    private int getLineTextRes(String vLineNumber){
        int res = R.color.subway_line_1005_dark;
        if(vLineNumber != null){
            try {
                switch(Integer.parseInt(vLineNumber)){
                    case 1001:
                        res = R.color.subway_line_1001;
                        break;
                    case 1002:
                        res = R.color.subway_line_1002;
                        break;
                    case 1003:
                        res = R.color.subway_line_1003;
                        break;
                    case 1004:
                        res = R.color.subway_line_1004;
                        break;
                    case 1005:
                        res = R.color.subway_line_1005;
                        break;
                    case 1006:
                        res = R.color.subway_line_1006;
                        break;
                }
            }catch (Exception ex){
                res = R.color.subway_line_1005_dark;
            }
        }
        return res;
    }

    /**
     * Dark per-line colour. Unknown, null or non-numeric input keeps subway_line_1005_dark.
     * Example: "1006" gives subway_line_1006_dark, while "abc" fails to parse and gives the 1005
     * shade.
     */
    private int getLineColorRes(String vLineNumber){
        int res = R.color.subway_line_1005_dark;
        if(vLineNumber != null){
            try {
                switch(Integer.parseInt(vLineNumber)){
                    case 1001:
                        res = R.color.subway_line_1001_dark;
                        break;
                    case 1002:
                        res = R.color.subway_line_1002_dark;
                        break;
                    case 1003:
                        res = R.color.subway_line_1003_dark;
                        break;
                    case 1004:
                        res = R.color.subway_line_1004_dark;
                        break;
                    case 1005:
                        res = R.color.subway_line_1005_dark;
                        break;
                    case 1006:
                        res = R.color.subway_line_1006_dark;
                        break;
                }
            }catch (Exception ex){
                res = R.color.subway_line_1005_dark;
            }
        }
        return res;
    }

    /**
     * Bottom stop-list drawable for the line, used for STOP_LIST_BOTTOM. The initial value, the
     * default branch and the catch all give the 1005 drawable. Example: "1002" gives
     * subway_stop_list_bottom_1002, and "abc" gives subway_stop_list_bottom_1005.
     */
    private int getLineFontColor(String vLineNumber) {
        int res = R.drawable.subway_stop_list_bottom_1005;
        if(vLineNumber != null){
            try {
                switch(Integer.parseInt(vLineNumber)){
                    case 1001:
                        res =  R.drawable.subway_stop_list_bottom_1001;
                        break;
                    case 1002:
                        res =  R.drawable.subway_stop_list_bottom_1002;
                        break;
                    case 1003:
                        res =  R.drawable.subway_stop_list_bottom_1003;
                        break;
                    case 1004:
                        res =  R.drawable.subway_stop_list_bottom_1004;
                        break;
                    case 1005:
                        res =  R.drawable.subway_stop_list_bottom_1005;
                        break;
                    case 1006:
                        res =  R.drawable.subway_stop_list_bottom_1006;
                        break;
                    default:
                        res = R.drawable.subway_stop_list_bottom_1005;
                        break;
                }
            }catch (Exception ex){
                res =  R.drawable.subway_stop_list_bottom_1005;
            }
        }
        return res;
    }

    /**
     * Middle stop-list drawable, used for STOP_LIST_MIDDLE. It has the same 1005 fallback for
     * null, unknown or unparseable numbers.
     */
    private int getLineOverlayColor(String vLineNumber) {
        int res = R.drawable.subway_stop_list_middle_1005;

        if(vLineNumber != null){
            try {
                switch(Integer.parseInt(vLineNumber)){
                    case 1001:
                        res =  R.drawable.subway_stop_list_middle_1001;
                        break;
                    case 1002:
                        res =  R.drawable.subway_stop_list_middle_1002;
                        break;
                    case 1003:
                        res =  R.drawable.subway_stop_list_middle_1003;
                        break;
                    case 1004:
                        res =  R.drawable.subway_stop_list_middle_1004;
                        break;
                    case 1005:
                        res =  R.drawable.subway_stop_list_middle_1005;
                        break;
                    case 1006:
                        res =  R.drawable.subway_stop_list_middle_1006;
                        break;
                    default:
                        res = R.drawable.subway_stop_list_middle_1005;
                        break;
                }
            }catch (Exception ex){
                res =  R.drawable.subway_stop_list_middle_1005;
            }
        }
        return res;
    }

    /**
     * Top stop-list drawable, used for STOP_LIST_TOP. Example: "1004" gives
     * subway_stop_list_top_1004, while "x" or null give the 1005 one.
     */
    private int getLineDarkOverlayColor(String vLineNumber) {
        int res = R.drawable.subway_stop_list_top_1005;

        if (vLineNumber != null) {
            try {
                switch (Integer.parseInt(vLineNumber)) {
                    case 1001:
                        res = R.drawable.subway_stop_list_top_1001;
                        break;
                    case 1002:
                        res = R.drawable.subway_stop_list_top_1002;
                        break;
                    case 1003:
                        res = R.drawable.subway_stop_list_top_1003;
                        break;
                    case 1004:
                        res = R.drawable.subway_stop_list_top_1004;
                        break;
                    case 1005:
                        res = R.drawable.subway_stop_list_top_1005;
                        break;
                    case 1006:
                        res = R.drawable.subway_stop_list_top_1006;
                        break;
                    default:
                        res = R.drawable.subway_stop_list_top_1005;
                        break;
                }
            } catch (Exception ex) {
                res = R.drawable.subway_stop_list_top_1005;
            }
        }
        return res;
    }

    @Override
    public TransportMngFactory.TransportType getTransportType() {
        return TransportMngFactory.TransportType.SUBWAY;
    }

    /**
     * Switching on the enum constant rather than its ordinal keeps each mapping correct if
     * StopGraphicalResType is reordered. A null _resource throws NullPointerException at the
     * switch. Only the per-line cases read vLineNumber.
     */
    @Override
    public int getResourceId(StopGraphicalResType _resource, String vLineNumber) {
        int res = -1;

        switch(_resource){
            case STOP:
                res = R.drawable.subway_stop;
                break;
            case STOP_MENU:
                res = R.drawable.subway_stop_menu;
                break;
            case STOP_FAVORITE:
                res = R.drawable.subway_stop_favorite;
                break;
            // The three list pieces vary by line, while STOP_LIST_SINGLE below is one shared
            // drawable.
            case STOP_LIST_TOP:
                res = getLineDarkOverlayColor(vLineNumber);
                break;
            case STOP_LIST_BOTTOM:
                res = getLineFontColor(vLineNumber);
                break;
            case STOP_LIST_MIDDLE:
                res = getLineOverlayColor(vLineNumber);
                break;
            case STOP_LIST_SINGLE:
                res = R.drawable.subway_stop_list_single;
                break;
            case STOP_TRANSFER_ICON:
                res = R.drawable.subway_stop_transfer;
                break;
            case STOP_FAVORITE_BIG:
                res = R.drawable.subway_stop_favorite_big;
                break;
            case STOP_BIG:
                res = R.drawable.subway_stop_big;
                break;
            case TRANSPORT_ICON:
                res = R.drawable.subway_icon;
                break;
            case TRANSPORT_COLOR_FONT_LOW:
                res = R.color.subway_font_low;
                break;
            // TRANSPORT_COLOR, TRANSPORT_COLOR_DARK_OVERLAY and TRANSPORT_NIGHT_COLOR_DARK_OVERLAY
            // take the plain colour. TRANSPORT_COLOR_OVERLAY, TRANSPORT_COLOR_DARK and
            // TRANSPORT_NIGHT_COLOR_OVERLAY take the dark one. Example: line "1004" with
            // TRANSPORT_COLOR_DARK gives subway_line_1004_dark.
            case TRANSPORT_COLOR:
                res = getLineTextRes(vLineNumber);
                break;
            case TRANSPORT_COLOR_OVERLAY:
                res = getLineColorRes(vLineNumber);
                break;
            case TRANSPORT_COLOR_DARK:
                res = getLineColorRes(vLineNumber);
                break;
            case TRANSPORT_COLOR_DARK_OVERLAY:
                res = getLineTextRes(vLineNumber);
                break;
            case TRANSPORT_NIGHT_COLOR_OVERLAY:
                res = getLineColorRes(vLineNumber);
                break;
            case TRANSPORT_NIGHT_COLOR_DARK_OVERLAY:
                res = getLineTextRes(vLineNumber);
                break;
            // All eighteen constants have a case, so -1 is returned only for a constant added to
            // the enum without one here.
            default:
                res = -1;
        }

        return res;
    }
}
