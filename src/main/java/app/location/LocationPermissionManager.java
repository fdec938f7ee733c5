/*
 * Checks and requests fine-location permission for an activity and reports the outcome through a
 * PermissionCallback. requestPermission reports a grant at once when the permission is already
 * held; otherwise it starts a request tagged with REQUEST_CODE. onRequestPermissionsResult matches
 * that code and either re-runs requestPermission, which now sees the grant and calls
 * onPermissionGranted, or calls onPermissionDenied.
 */
package app.location;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.map.PermissionHelper;

public class LocationPermissionManager implements ActivityCompat.OnRequestPermissionsResultCallback {

    //region public types
    public interface PermissionCallback{
        void onPermissionGranted();
        void onPermissionDenied();
    }
    //endregion public types

    //region private constants
    private static final int REQUEST_CODE = 1;
    //endregion private constants

    //region private vars
    private boolean requestPending = false;
    private AppCompatActivity activity;
    private PermissionCallback callback;
    //endregion private vars


    public LocationPermissionManager(@NonNull final AppCompatActivity _activity, @NonNull final PermissionCallback _callback){
        activity = _activity;
        callback = _callback;
    }


    //region public methods
    public boolean hasPermission() {
        int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
        return (result == PackageManager.PERMISSION_GRANTED);
    }

    public void requestPermission() {
        int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);

        if (result != PackageManager.PERMISSION_GRANTED) {
            String permission = Manifest.permission.ACCESS_FINE_LOCATION;
            PermissionHelper.requestPermission(activity, REQUEST_CODE, permission, true);
        }
        else{
            callback.onPermissionGranted();
        }
    }
    //endregion public methods


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE:
                if(PermissionHelper.isPermissionGranted(permissions, grantResults, Manifest.permission.ACCESS_FINE_LOCATION)){
                    // Going back through requestPermission rechecks the live permission state, so
                    // a grant is reported only when that check really passes.
                    requestPermission();
                }
                else{
                    callback.onPermissionDenied();
                }
                break;
            default:
                // Results with other request codes produce no callback from this class.
                break;
        }
    }
}
