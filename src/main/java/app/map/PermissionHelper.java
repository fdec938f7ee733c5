package app.map;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

import com.melrovia.apps.QMoves.R;

/**
 * Holds static permission helpers and two dialog fragments.
 */
public abstract class PermissionHelper {

    /**
     * Checks if the result contains a {@link PackageManager#PERMISSION_GRANTED} result for a
     * permission from a runtime permissions request.
     *
     * <strong>Note:</strong> It is possible that the permissions request interaction with the user
     * was interrupted. In this case you will receive empty permissions and results arrays which
     * should be treated as a cancellation.
     *
     * @param grantPermissions The requested permissions.
     * @param grantResults     The grant results for the permission request.
     * @param permission       The permission to look for. Must me a single permission.
     * @return {@code true} if the permission has been granted, {@code false} otherwise.
     */
    public static boolean isPermissionGranted(String[] grantPermissions, int[] grantResults,
                                       String permission) {

        // The arrays are read as parallel, and the first matching permission decides. A shorter
        // grantResults throws.
        for (int i = 0; i < grantPermissions.length; i++) {
            if (permission.equals(grantPermissions[i])) {
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        return false;
    }

    /**
     * Requests the given permission.
     * If the permission has been denied previously, a dialog will prompt the user to grant the
     * permission, otherwise it is requested directly.
     */
    public static void requestPermission(AppCompatActivity _activity, int _requestCode,String _permissionId, boolean _finishActivity) {
        // The rationale dialog's OK button requests _permissionId.
        if (ActivityCompat.shouldShowRequestPermissionRationale(_activity,
                _permissionId)) {
            // Provide an additional rationale to the user. This would happen if the user denied the
            // request previously, but didn't check the "Don't ask again" checkbox.
            PermissionRationaleDialog.newInstance(_requestCode,_permissionId,_finishActivity).show(_activity.getSupportFragmentManager(),
                    "dialog");

        } else {
            // The permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(_activity, new String[]{_permissionId},
                    _requestCode);
        }
    }

    /**
     * Dialog to explain to the user why we need this permission
     */
    public static class PermissionRationaleDialog extends DialogFragment {

        /**
         * Values travel in the arguments Bundle so they survive fragment recreation.
         */
        private static final String REQUEST_CODE_ARG = "requestCode";
        private static final String PERMISSION_ARG = "permission";
        private static final String FINISH_ARG = "finish";
        private boolean finishActivity = false;

        public static PermissionRationaleDialog newInstance(int requestCode, String _permissionId, boolean _finishActivity) {

            final Bundle arguments = new Bundle();
            arguments.putInt(REQUEST_CODE_ARG, requestCode);
            arguments.putString(PERMISSION_ARG, _permissionId);
            arguments.putBoolean(FINISH_ARG,_finishActivity);

            final PermissionRationaleDialog dialog = new PermissionRationaleDialog();
            dialog.setArguments(arguments);

            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            final Bundle arguments = getArguments();
            final int requestCode = arguments.getInt(REQUEST_CODE_ARG);
            final String permission = arguments.getString(PERMISSION_ARG);
            // The flag is reloaded from the arguments each time the dialog is built.
            finishActivity = arguments.getBoolean(FINISH_ARG);

            return new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.permission_location_rationale)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            ActivityCompat.requestPermissions(getActivity(),
                                    new String[]{permission},
                                    requestCode);
                            // Cleared in the click handler, which runs before the dismissal, so
                            // onDismiss does not finish the activity while the system prompt is
                            // shown. Cancel, back or an outside touch leaves it set.
                            finishActivity = false;
                        }
                    })
                    .setNegativeButton(android.R.string.cancel,null)
                    .create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // Finishes the activity on any dismissal that still has the flag set.
            if (finishActivity){
                Toast.makeText(getActivity(), R.string.permission_required_exit,Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        }
    }

    /**
     * Dialog that informs the user and optionally finishes the activity when dismissed
     */
    public static class FinishDialog extends DialogFragment {
        private static final String FINISH_ARG = "finish";
        private boolean finishActivity = false;
        public static FinishDialog newInstance(boolean finishActivity) {
            final Bundle arguments = new Bundle();
            arguments.putBoolean(FINISH_ARG,finishActivity);
            final FinishDialog dialog = new FinishDialog();
            dialog.setArguments(arguments);
            return dialog;
        }
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Bundle arguments = getArguments();
            finishActivity = arguments.getBoolean(FINISH_ARG);
            return new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.permission_not_granted)
                    .setPositiveButton(android.R.string.ok, null).create();
        }
        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // There is no click handler to clear the flag, so any dismissal finishes the activity
            // when it was requested.
            if (finishActivity){
                Toast.makeText(getActivity(), R.string.permission_required_exit,Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        }
    }
}
