/*
 * Subway flavour of GenericLine: it reports the SUBWAY transport type and answers graphical
 * resource requests with subway icons and colours. The per-line colours come from two private
 * lookups that parse the line number as an integer and recognise 1001 to 1006. One lookup gives
 * dark shades and the other gives plain shades.
 */
package com.melrovia.apps.QMoves.datamodel;

import com.melrovia.apps.QMoves.R;

public class SubwayLine extends GenericLine {

    public SubwayLine(){
        super();
        // LOG_TAG is static on GenericLine, so this value stays in effect for every line object
        // until another constructor assigns it.
        GenericLine.LOG_TAG = "SubwayLine";
    }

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

    @Override
    public TransportMngFactory.TransportType getTransportType() {
        return TransportMngFactory.TransportType.SUBWAY;}

    @Override
    public int getGraphicalResId(LineGraphicalResType _resource, String vLineNumber) {
        // Stays -1 for ordinal 3 and for any ordinal above 10, since no case matches them.
        int res = -1;
        // cases are LineGraphicalResType ordinals
        switch(_resource.ordinal()){
            case 0:
                res = R.drawable.subway_line_icon;
                break;
            case 1:
                res = R.color.subway_color;
                break;
            case 2:
                res = R.drawable.subway_icon;
                break;
            // Ordinals 4, 7 and 9 take the plain per-line colour and 5, 6 and 8 take the dark one.
            // These six cases are the only ones that read vLineNumber.
            case 4:
                res = getLineTextRes(vLineNumber);
                break;
            case 5:
                res = getLineColorRes(vLineNumber);
                break;
            case 6:
                res = getLineColorRes(vLineNumber);
                break;
            case 7:
                res = getLineTextRes(vLineNumber);
                break;
            case 8:
                res = getLineColorRes(vLineNumber);
                break;
            case 9:
                res = getLineTextRes(vLineNumber);
                break;
            case 10:
                res = R.color.subway_font_low;
                break;
        }
        return res;
    }
}
