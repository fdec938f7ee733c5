/*
 * Hands image requests to an AsyncDrawableLoader and routes each completion back to the caller's
 * callback. Each request gets an id such as REQ_1 and is stored in pendingRequests with its URL
 * and a weak reference to the callback. The loader reports back by that id through
 * onDownloadResult. That method looks up the entry, translates the download status, calls the
 * callback with the URL and removes the entry. The map and the counter are touched only through
 * synchronized helpers.
 */
package app.cache;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import app.common.FileLogger;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class RequestBroker implements
		ImageRequest,
		ImageDownloadCallback {

	// Attributes
	protected static String logTag = "ServerBroker";
	private AsyncDrawableLoader imageLoader=null;
	private final Map<String,RequestData> pendingRequests = new HashMap<String,RequestData>();
	private int requestCounter=0;
	//////////////////////////////////////////////////////////////////
	// Interfaces implementation
	//////////////////////////////////////////////////////////////////
	
	@Override
	public void request(String url, 
							ImageView _imageView, 
							Drawable _placeholder,
							String customTag,
							Context _context,
							boolean _forceShow,
							ImageRequestCallback _listener) {
		// The loader is created once, with the Context of the first request; later contexts are
		// not passed to it.
		if (imageLoader==null){
			imageLoader=new AsyncDrawableLoader(new WeakReference<Context>(_context),this);
		}
		String requestId=nextRequestId();
		RequestData rd=new RequestData();
		// The callback is held weakly so a pending request does not keep the caller alive. A null
		// listener stays null, and its entry is dropped on completion without a callback.
		rd.listener=(_listener != null) ? new WeakReference<ImageRequestCallback>(_listener) : null;
		rd.url=url;
		// The entry is registered before display, so a result reported during display still finds
		// it.
		putRequest(requestId,rd);
		imageLoader.display(url, _imageView, _placeholder,customTag,_forceShow, requestId);
	}
	@Override
	public void onDownloadResult(String _callerContext, ImageDownloadCallback.DownloadStatus _result) {
		RequestData rd=getRequest(_callerContext);
		if (rd==null) {
			FileLogger.error(logTag, "No data for request "+_callerContext);
			return;
		}
		
		if (rd.listener==null) {
			cancelRequest(_callerContext);
			FileLogger.error(logTag, "handleRequestItemListResponse: No listener for request Id = "+ _callerContext);
			return;
		}
		
		ImageRequestCallback listener=rd.listener.get();
		if (listener==null) {
			cancelRequest(_callerContext);
			FileLogger.error(logTag,"handleRequestItemListResponse: Listener for request Id = "+ _callerContext +" recycled!!");
			return;
		}

		
		// Cached and server-error results map to their own statuses; any other download status is
		// reported as OK.
		ImageRequestCallback.RequestStatus res=ImageRequestCallback.RequestStatus.OK;
		
			if (_result==ImageDownloadCallback.DownloadStatus.REQUEST_CONTENT_IS_CACHED){
				res=ImageRequestCallback.RequestStatus.REQUEST_CONTENT_IS_CACHED;
			}else if (_result==ImageDownloadCallback.DownloadStatus.ERROR_SERVER_ERROR){
				res=ImageRequestCallback.RequestStatus.ERROR_SERVER_ERROR;
			}
		// The callback receives the URL, not the request id, so callers key their own state by
		// URL.
		listener.onRequestResult(rd.url, res);
		
		cancelRequest(_callerContext);
	}
	
	//////////////////////////////////////////////////////////////////
	// Private methods
	//////////////////////////////////////////////////////////////////
	
	private synchronized void cancelRequest(String _id){
		RequestData rd=pendingRequests.get(_id);
		if (rd!=null){
			if (rd.listener!=null)
				rd.listener.clear();
		}
		pendingRequests.remove(_id);
	}
	
	private synchronized RequestData getRequest(String _id){
		return pendingRequests.get(_id);
	}
	
	/**
	 * The counter starts at 0, so the first id is REQ_1.
	 */
	private synchronized String nextRequestId(){
		requestCounter++;
		return "REQ_"+requestCounter;
	}
	
	private synchronized void putRequest(String _id, RequestData _requestData){
		pendingRequests.put(_id, _requestData);
	}
	
	//////////////////////////////////////////////////////////////////
	// Inner Class
	//////////////////////////////////////////////////////////////////
	private class RequestData {
		public WeakReference<ImageRequestCallback> listener=null;
		public String url=null;
	}

}
