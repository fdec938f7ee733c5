package com.melrovia.apps.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.common.FileLogger;
import app.common.StringStash;

import com.melrovia.apps.QMoves.R;

/**
 * This is the parent Activity for any dialog fragment we want to display.
 *
 * Whenever it's desired for the application to display a dialog it must launch this
 * Activity, passing as an intent string extra the name of the corresponding fragment
 * to display.
 */
public class DialogFragmentActivity extends FragmentActivity implements DialogResultListener {
    private static final String TAG = "DialogFragmentActivity";

    // Extras we pass to this Activity
    public static final String DIALOG_TYPE_EXTRA = "DialogFragmentActivity.dialogType";
    /**
     * Used both as the intent extra key and as the stash key, so the caller gets back the same
     * context value it passed in and can tell which request a result belongs to.
     */
    public static final String CALLER_CONTEXT_EXTRA = "DialogFragmentActivity.callerContext";

    // Valid dialog types we support
    public static final String SELECT_HOME_ADDRESS_DIALOG = "DialogFragmentActivity.SelectHomeAddressDialog";
    public static final String SELECT_WORK_ADDRESS_DIALOG = "DialogFragmentActivity.SelectWorkAddressDialog";
    public static final String SELECT_ADDRESS_DIALOG = "DialogFragmentActivity.SelectAddressDialog";
    public static final String SELECT_FAVORITE_DIALOG = "DialogFragmentActivity.SelectFavoriteDialog";
    public static final String SELECT_STOP_NAME_DIALOG = "DialogFragmentActivity.SelectStopName";
    // Two different results (in stashed object) for a dialog result:
    public static final String DIALOG_RESULT_ADDRESS = "DialogFragmentActivity.DialogResultAddress";
    public static final String DIALOG_RESULT_NAME = "DialogFragmentActivity.DialogResultName";

    /**
     * Overwritten in onCreate by the intent extra, which is null if the caller left it out; that
     * null is what gets stashed.
     */
    private String callerContext = "";

    // Show the desired fragment
    private void showFragment(Fragment _fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Uses replace rather than add, so the container only ever holds one dialog fragment.
        fragmentTransaction.replace(R.id.fragment_container, _fragment);
        fragmentTransaction.commit();
    }

    private void showHomeAddressDialog() {
        HomeAddressSearchFragment fragment = new HomeAddressSearchFragment();
        showFragment(fragment);
    }

    private void showAddressDialog() {
        AddressSearchFragment fragment = new AddressSearchFragment();
        showFragment(fragment);
    }

    private void showFavoriteDialog() {
        FavoriteSelectFragment fragment = new FavoriteSelectFragment();
        showFragment(fragment);
    }

    private void showStopNameDialog() {
        StopNameFragment fragment = new StopNameFragment();
        showFragment(fragment);
    }

    private void showWorkAddressDialog() {
        WorkAddressSearchFragment fragment = new WorkAddressSearchFragment();
        showFragment(fragment);
    }

    // We are called back by the dialog that uses this Activity with the result
    @Override
    public void onDialogResult(int _retCode, String _extraKey, String _extraData) {
        // Result data goes through the StringStash singleton. The result Intent below is always
        // empty.
        StringStash stringStash = StringStash.getInstance();

        // Store the information in the stash for the caller to pick up
        stringStash.put(CALLER_CONTEXT_EXTRA, callerContext);
        // Cancelled results arrive with a null key and null data, so only the caller context is
        // stashed for them.
        if (_extraKey != null && _extraData != null) {
            stringStash.put(_extraKey, _extraData);
        }

        // Return to caller
        Intent intent = new Intent();
        setResult(_retCode, intent);
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_dialog_fragment);

        Intent intent = getIntent();
        String dialogType = intent.getStringExtra(DIALOG_TYPE_EXTRA);
        callerContext = intent.getStringExtra(CALLER_CONTEXT_EXTRA);
        // Switching on a null String throws NullPointerException, so callers must always set
        // DIALOG_TYPE_EXTRA. An unknown type only logs and leaves the container empty.
        switch(dialogType) {
            case SELECT_HOME_ADDRESS_DIALOG:
                showHomeAddressDialog();
                break;
            case SELECT_WORK_ADDRESS_DIALOG:
                showWorkAddressDialog();
                break;
            case SELECT_FAVORITE_DIALOG:
                showFavoriteDialog();
                break;
            case SELECT_ADDRESS_DIALOG:
                showAddressDialog();
                break;
            case SELECT_STOP_NAME_DIALOG:
                showStopNameDialog();
                break;
            default:
                FileLogger.info(TAG, "invalid dialog");
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        FileLogger.info(TAG, "DialogFragmentActivity onDestroy()");
    }

    @Override
    public void onPause() {
        super.onPause();

        FileLogger.info(TAG, "DialogFragmentActivity onPause()");
    }

    @Override
    public void onStop() {
        super.onStop();

        FileLogger.info(TAG, "DialogFragmentActivity onStop()");
    }
}
