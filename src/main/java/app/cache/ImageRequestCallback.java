/*
 * Callback reporting each image request's outcome, including communication and parameter errors,
 * keyed by the caller's context string.
 */
package app.cache;

public interface ImageRequestCallback
{
    enum RequestStatus
    {
        OK,
        REQUEST_CONTENT_IS_CACHED,
        ERROR_COMMUNICATION_BREAKDOWN,
        ERROR_INVALID_PARAMS,
        ERROR_SERVER_ERROR

    }

    void onRequestResult(String callerContext, RequestStatus status);
}
