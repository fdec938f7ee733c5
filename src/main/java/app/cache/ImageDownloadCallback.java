/*
 * Callback reporting, per caller tag, whether an image was downloaded, cached or failed.
 */
package app.cache;

public interface ImageDownloadCallback
{
    enum DownloadStatus
    {
        OK,
        REQUEST_CONTENT_IS_CACHED,
        ERROR_SERVER_ERROR
    }

    void onDownloadResult(String callerContext, DownloadStatus status);
}
