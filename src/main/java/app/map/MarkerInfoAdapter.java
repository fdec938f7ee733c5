/*
 * Builds the map's info-window content for stop markers and refreshes it once a Street View image
 * for the marker arrives. getInfoContents matches the marker title to a stop and fills in the
 * title. It then asks the shared image broker for a Street View image of the stop or marker
 * position and records the marker in requests under that image URL. The broker calls
 * onRequestResult with the same URL. That method finds the marker and, on an OK status, hides and
 * reshows the window so the map redraws it with the image. The constructor can also prefetch
 * images for every stop through the same broker.
 */
package app.map;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.cache.BrokerProvider;
import app.cache.ImageRequest;
import app.cache.ImageRequestCallback;
import app.common.FileLogger;
import app.common.FontUtils;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.melrovia.apps.QMoves.R;
import com.melrovia.apps.QMoves.datamodel.IStop;
import com.melrovia.apps.QMoves.datamodel.ITransportMng;
import com.melrovia.apps.QMoves.datamodel.TransportMngFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarkerInfoAdapter implements GoogleMap.InfoWindowAdapter,ImageRequestCallback{

	/**
	 * Holds the fields decoded from a marker string by parseMarker.
	 */
	public static class StopMarkerData {
		
		public String stopCode;
		public int stopId;
		public TransportMngFactory.TransportType transportType;
		public boolean selected;
				
		public StopMarkerData(){}		
	}
	
	
	// Constants
	private static final int imageWidth=196;
	private static final int imageHeight=128;
	private static final String logTag = "MapPopupAdapter";
	
	private int counter=0;
	/**
	 * Markers waiting for an image, keyed by image URL and reached only through the synchronized
	 * helpers.
	 */
	private final Map<String,MarkerRequestData> requests = new HashMap<String,MarkerRequestData>();

	// Attributes
	private LayoutInflater inflater=null;
	private String typeLabel;
	private Drawable placeholder;
	private List<IStop> stops = null;
	private List<ITransportMng.TransfersInfo> transfers = null;
    
	private Context context=null;
	private ImageRequest imageBroker;
	
	// Methods
	
	private class MarkerRequestData {
		public Marker marker=null;
	}
	
	private synchronized void removeRequest(String _id){
		requests.remove(_id);
	}
	
	private synchronized MarkerRequestData getRequest(String _id){
		return requests.get(_id);
	}
	
	public MarkerInfoAdapter(LayoutInflater i, List<IStop> _stops, Context _context, boolean _prefetchStreetViewImages){
		inflater = i;
		stops = _stops;
		context=_context;
		imageBroker=BrokerProvider.getBroker();
		if (_prefetchStreetViewImages){
			// This runs before any updateStopInfo call, so placeholder is still null for these
			// requests.
			this.prefetchImages(_stops);
		}
	}

	public static StopMarkerData parseMarker(String _markerContent) {
		StopMarkerData data=null;
		
		try {
			
			// Exactly six ':'-separated fields are required: field 1 is the stop code, 3 a
			// TransportType name, 4 the numeric id and 5 the selected flag. Fields 0 and 2 are not
			// read. Any other count returns null.
			String chunks[]=_markerContent.split(":");
			if (chunks!=null){
				if (chunks.length==6){
					data=new StopMarkerData();
					data.stopCode=chunks[1];
					data.transportType=TransportMngFactory.TransportType.valueOf(chunks[3]);
					data.stopId=Integer.valueOf(chunks[4]);
					data.selected=Boolean.valueOf(chunks[5]);				
				}
			}
			
		}catch(Exception e) {
			e.printStackTrace();
			FileLogger.error(MarkerInfoAdapter.logTag, "getStopDataFromMarker: Exception not handled!!");
		}
		
		return data;
	}
	
	/**
	 * Finds the stop whose getCode() equals field 1 of the marker string, ignoring case. A string
	 * without ':' throws inside the try and yields null.
	 */
	private IStop findStop(String _markerContent) {
		IStop st=null;
		String stopCode="";
		try {
			String chunks[]=_markerContent.split(":");
			if (chunks!=null){
				stopCode = chunks[1];
				
				// This check comes after the split, so a missing stop list is reported only for
				// strings that have a second field.
				if (stops==null){
					FileLogger.error(logTag, "getStopDataFromMarker: The stoplist is null!!");
					return null;
				}
				
				for (final IStop _st : stops) {
					// The first stop whose code matches wins.
					if (_st.getCode().equalsIgnoreCase(stopCode)){
						st=_st;
						FileLogger.debug(logTag, "getStopDataFromMarker: Stop with code "+stopCode+" found!");
						break;
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			FileLogger.error(logTag, "getStopDataFromMarker: Exception not handled!!");
		}
		
		return st;
	}
	
	private void prefetchImages(List<IStop> _list){
		String url="";
		FileLogger.debug(logTag, "prefetchStopsStreetViewImages: Prefetching streetview images for "+_list.size()+"  stops");
		// One ImageView is shared by all prefetch requests, and forceShow is false. No entry goes
		// into requests, so their results find no marker unless getInfoContents registered the
		// same URL.
		ImageView imgView = new ImageView(context);
		for (IStop st : _list){
			url=StreetViewUrls.buildStreetViewUrl(StreetViewUrls.toLatLng(st), imageWidth, imageHeight);
			imageBroker.request(url, imgView, placeholder,st.getName(),context,false,this);
		}
	}
	
	private synchronized void putRequest(String _id,MarkerRequestData _h){
		requests.put(_id, _h);
	}
	
	private void updateStopInfo(IStop _st){
		
		// For a null stop, the defaults are the default icon and the bus label.
		int iconId=R.drawable.defaultStopIcon;
		int labelId=R.string.busStopLabel;
		TransportMngFactory.TransportType tt=TransportMngFactory.TransportType.BUS;
		
		if (_st!=null){
			iconId=_st.getResourceId(IStop.StopGraphicalResType.STOP_MENU,null);
			tt=_st.getTransportType();
		}
		
		// Sets the shared placeholder used by the next image request.
		placeholder = context.getResources().getDrawable(iconId);
		
		// SUBWAY and TRAM get their own labels; every other type keeps the bus label.
		if (tt==TransportMngFactory.TransportType.SUBWAY){
			labelId=R.string.subwayStopLabel;			
		} else if (tt==TransportMngFactory.TransportType.TRAM){
			labelId=R.string.tramStopLabel;
		}
		
		typeLabel=context.getString(labelId);
	}
	
	private void styleView(View _v){
		FontUtils.applyFonts(context, _v);
	}
	
	@Override
	public View getInfoContents(Marker marker) {

    	String url="";
    	
			FileLogger.debug(logTag, "getInfoContents: Showing content of marker: " + marker.getTitle());
			
			// Getting view from the layout file
			View v = inflater.inflate(R.layout.markerInfoLayout, null);
			this.styleView(v);
			
    		// Titles that match no stop, such as a user position, show the raw title and use the
    		// marker's own position for the image.
    		IStop st=findStop(marker.getTitle());    		
    		if (st==null){
    			
    			FileLogger.warning(logTag, "getInfoContents: Can't get data of stop "+marker.getTitle()+" maybe is a position of a user");
				TextView titleUi = v.findViewById(R.id.markerTitle);
				titleUi.setText(marker.getTitle());
    			url=StreetViewUrls.buildStreetViewUrl(marker.getPosition(), imageWidth, imageHeight);
    			
    		}else{
    			this.updateStopInfo(st);
    			
				TextView titleUi = v.findViewById(R.id.markerTitle);
				titleUi.setText(st.getCode()+": "+st.getName());
				
				url=StreetViewUrls.buildStreetViewUrl(StreetViewUrls.toLatLng(st), imageWidth, imageHeight);
    		}


		// The marker is registered under the URL because RequestBroker reports results by URL, not
		// by its request id.
		MarkerRequestData h=new MarkerRequestData();
		h.marker=marker;
		putRequest(url,h);
		ImageView imgView = v.findViewById(R.id.markerImage);
		// forceShow is true here, unlike in prefetch.
		imageBroker.request(url,imgView,placeholder,marker.getTitle(),context,true,this);       

        return v;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// Returning null keeps the default window frame, and Google Maps then calls
		// getInfoContents.
		return null;
	}

	@Override
	public void onRequestResult(String _callerContext,ImageRequestCallback.RequestStatus _status){
		MarkerRequestData h=getRequest(_callerContext);
		if (h==null) {
			FileLogger.error(logTag, "No marker data for request "+_callerContext);
			return;
		}
		
		if (h.marker==null) {
			FileLogger.error(logTag, "No marker was saved for "+_callerContext );
			return;
		}

		// Only OK triggers a redraw. The reshow runs getInfoContents again, which registers and
		// requests the URL afresh; any other status leaves the window as it is.
		if (_status==ImageRequestCallback.RequestStatus.OK){				
			h.marker.hideInfoWindow();
			h.marker.showInfoWindow();
		}
		// The entry is removed in every case that reaches here, including statuses other than OK.
		this.removeRequest(_callerContext);
	}
	
}
