package com.melrovia.apps.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.common.AppUtils;
import app.common.FileLogger;
import app.common.FontUtils;

import app.map.MapHelper;
import app.map.SavedPlace;

import com.melrovia.apps.QMoves.AddressAdapter;
import com.melrovia.apps.QMoves.R;

import java.util.List;

/**
 * This is one of the modes allowed by a DialogFragment. A text is displayed with a search icon and a lookup is
 * expected to be performed
 *
 * We are launched as a child of DialogFragmentActivity, which receives the result.
 */
public class AddressSearchFragment extends Fragment {

    // Maximum suggestions we want to display for a query
    public static final int MAX_SUGGESTIONS = 5;

    // Minimum length of a query for which we perform a lookup
    public static final int MIN_QUERY_LENGTH = 2;

    // Amount of milliseconds to wait without changes in the query to consider the user wrote all text and perform a lookup
    public static final int DEBOUNCE_DELAY_MS = 1000;

    // Component "name" for logging
    private static String TAG = "";

    // Defaults for derivative classes:
    protected AddressAdapter addressAdapter = null;
    protected Context context = null;
    protected FragmentActivity activity = null;
    // Root view, used to retrieve child Views by ID
    protected View rootView = null;
    // Query to perform
    protected String query = "";
    // Address selected by the user
    protected SavedPlace selectedAddress = null;
    // Defaults for the Fragment: search icon and hint text
    protected int iconResId = R.drawable.ic_search;
    /**
     * Subclasses overwrite these before calling super.onCreateView, because setupViews and
     * setupSearchField read them there.
     */
    protected int hintResId = R.string.address_search_hint;

    // Incremented on each edit; only the latest scheduled lookup is performed
    private int searchVersion = 0;
    // Pending query to perform in case the user has stopped typing
    private String pendingQuery = "";
    // Progress bar is displayed when we are looking for addresses
    private ProgressBar progressBar = null;
    // Search icon shown if not performing a lookup
    private ImageView iconView = null;

    /**
     * Each message carries, in what, the searchVersion current when it was sent, and only a
     * message whose version still matches starts a lookup. For example, typing "ab" and then "abc"
     * within one second sends versions 1 and 2. Version 1 arrives stale and is dropped, and
     * version 2 looks up "abc".
     */
    private Handler debounceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int currentVersion = msg.what;
            if (currentVersion == searchVersion) {
                // We had no updates...
                lookupAddress(rootView, pendingQuery);
                FileLogger.debug(TAG, "Resolving address: " + pendingQuery);
            }
        }
    };


    /**
     * Returns true when this call created the adapter and false when it refilled an existing one.
     * The click listener is attached only on the first call and reads the adapter's current items.
     */
    private boolean populateSuggestions(final View _parentView, final List<SavedPlace> _addressList) {
        ListView list = _parentView.findViewById(R.id.suggestion_list);

        // First time we set the onClick() listener for the ListView
        if (addressAdapter == null) {
            addressAdapter = new AddressAdapter(this.context, R.layout.address_list_item, _addressList);
            list.setAdapter(addressAdapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    AddressSearchFragment.this.onSuggestionSelected(_parentView, position);
                }
            });

            return true;
        }

        // Update list
        addressAdapter.clear();
        for (int i = 0; i < _addressList.size(); i++) {
            addressAdapter.add(_addressList.get(i));
        }
        addressAdapter.notifyDataSetChanged();
        return false;
    }

    /**
     * The icon and the progress bar take turns in the same spot. Either may still be null before
     * setupViews has found them.
     */
    private void setProgressVisible(boolean _value) {
        if (iconView != null) {
           iconView.setVisibility(_value ? View.GONE : View.VISIBLE);
        }

        if (progressBar != null) {
            progressBar.setVisibility(_value ? View.VISIBLE : View.GONE);
            FileLogger.debug(TAG, "setProgressVisibility: displaying progress " + _value);
        }
    }

    private void setupViews(View _v) {
        // Configure our icon
        iconView = _v.findViewById(R.id.dialog_icon);
        iconView.setImageResource(iconResId);

        // And progress bar (replaces icon)
        progressBar = _v.findViewById(R.id.dialog_progress);
        // Starts idle, with the icon shown and the progress bar hidden.
        setProgressVisible(false);


        // OK and cancel buttons
        Button btnOK = _v.findViewById(R.id.button_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _v) {
                // OK with nothing selected still reports RESULT_CANCELED, because returnResult
                // needs selectedAddress to be set.
                returnResult(false);
            }
        });

        Button btnCancel = _v.findViewById(R.id.button_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _v) {
                returnResult(true);
            }
        });
    }

    //
    // Search field: when the user stops typing for a while we start a lookup
    //
    private void setupSearchField(final View _parentView) {
        EditText edit = _parentView.findViewById(R.id.dialog_edit_text);
        edit.setHint(hintResId);

        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence _charSeq, int _start, int _count, int _after) {
            }

            @Override
            public void onTextChanged(CharSequence _charSeq, int _start, int _before, int _count) {
            }

            @Override
            public void afterTextChanged(Editable _editable) {
                // If the user is typing we display the progress bar
                setProgressVisible(true);

                // User is writing a new query, increase the version and schedule an event
                pendingQuery = _editable.toString();

                // The increment must come before obtainMessage so the scheduled message carries
                // the new version.
                searchVersion++;
                debounceHandler.sendMessageDelayed(debounceHandler.obtainMessage(searchVersion), DEBOUNCE_DELAY_MS);
            }
        });
    }

    private void applyFonts(Context _context, View _view) {
        FontUtils.applyFonts(_context, _view);
    }

    // Attempt to resolve the address and add suggestions to the list that fits the query
    private void lookupAddress(View _parentView, String _addrText) {
        // Queries shorter than 2 characters, including an empty field after clearing, skip the
        // lookup but still hide the progress bar.
        if (_addrText.length() < MIN_QUERY_LENGTH) {
            // Too  short
            setProgressVisible(false);
            return;
        }
        List<SavedPlace> addressList = MapHelper.getSuggestionsForAddress(_addrText, context, MAX_SUGGESTIONS);
        // A null or empty result leaves the previous suggestions on screen.
        if (addressList != null && !addressList.isEmpty()) {
            populateSuggestions(_parentView, addressList);
        }
        setProgressVisible(false);
    }

    /**
     * Reports RESULT_OK with the serialized address under DIALOG_RESULT_ADDRESS only when not
     * cancelled and an address has been picked. Every other case reports RESULT_CANCELED with a
     * null key and null data.
     */
    private void returnResult(boolean _cancelled) {
        String data = null;
        String key = null;
        int retVal = Activity.RESULT_CANCELED;

        // If the user wants to return the selected address we must serialize it
        if (!_cancelled && selectedAddress != null) {
            data = selectedAddress.serialize();
            retVal = Activity.RESULT_OK;
            key = DialogFragmentActivity.DIALOG_RESULT_ADDRESS;
        }
        // Return value and selected address (if any) through the listener
        ((DialogResultListener)activity).onDialogResult(retVal, key, data);
    }

    // A new address has been selected from the list
    private void onSuggestionSelected(View _parentView, int _position) {
        // Check out of bounds
        if (_position >= addressAdapter.getCount()) {
            // A position past the end of the list is logged and ignored, leaving selectedAddress
            // as it was.
            FileLogger.warning(TAG, "onAddrSuggestionSelected: _position out of bounds");
            return;
        }
        // Update the address field to the selected value
        selectedAddress = addressAdapter.getItem(_position);
        EditText edit = _parentView.findViewById(R.id.dialog_edit_text);
        AppUtils.hideKeyboard(edit, context);
        edit.setText(selectedAddress.getAddress());

        // Close
        returnResult(false);
    }


    @Override
    public View onCreateView(LayoutInflater _inflater, ViewGroup _container, Bundle _savedInstanceState) {
        // TAG is static, so whichever fragment was created last names the log tag for all
        // instances.
        TAG = this.getClass().getName();

        // Before we can do anything we need to get our "Context"
        rootView = _inflater.inflate(R.layout.dialog_text_search, _container, false);
        // The fragment is attached by this point, so getActivity() returns its host
        // DialogFragmentActivity.
        context = getActivity().getApplicationContext();
        activity = getActivity();

        applyFonts(context, rootView);

        setupViews(rootView);

        setupSearchField(rootView);

        return rootView;
    }
}
