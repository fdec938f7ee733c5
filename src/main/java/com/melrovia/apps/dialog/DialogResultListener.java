package com.melrovia.apps.dialog;

/**
 * Implemented by the activity hosting the dialog fragments, which report their result through it.
 *
 * Result data is passed as a String under the given key.
 */
public interface DialogResultListener {
    /**
     * _extraKey and _extraData are null when the dialog was cancelled.
     */
    void onDialogResult(int _retCode, String _extraKey, String _extraData);
}
