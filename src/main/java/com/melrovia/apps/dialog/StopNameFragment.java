package com.melrovia.apps.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.common.AppUtils;
import app.common.FileLogger;
import app.common.FontUtils;

import com.melrovia.apps.QMoves.R;

import java.util.ArrayList;

/**
 * This is one of the modes allowed by a DialogFragment. A name field is displayed along with
 * a few suggested names to pick from.
 *
 * We are launched as a child of DialogFragmentActivity, which receives the result.
 */
public class StopNameFragment extends Fragment {

    // Component "name" for logging
    private static String TAG = "";

    // Defaults for derivative classes:
    protected ArrayAdapter<String> suggestionAdapter = null;
    // Application context, used for resources
    protected Context context = null;
    protected FragmentActivity activity = null;
    // Root view, used to retrieve child Views by ID
    protected View rootView = null;
    // Query to perform
    protected String query = "";
    // Name selected by the user
    protected String selectedName = null;

    /**
     * OK always sends a non-null name, so an empty field still returns RESULT_OK with "" under
     * DIALOG_RESULT_NAME.
     */
    private void returnResult(boolean _cancelled) {
        String data = null;
        String key = null;
        int retVal = Activity.RESULT_CANCELED;

        // If the user wants to return the selected name
        if (!_cancelled && selectedName != null) {
            retVal = Activity.RESULT_OK;
            key = DialogFragmentActivity.DIALOG_RESULT_NAME;
            data = selectedName;
        }
        // Return value and selected name (if any) through the listener
        ((DialogResultListener)activity).onDialogResult(retVal, key, data);
    }

    /**
     * Three fixed suggestions from string resources, kept in that order.
     */
    private ArrayList<String> buildSuggestions() {
        ArrayList<String> list = new ArrayList<>(3);
        list.add(context.getString(R.string.stop_name_suggestion_first));
        list.add(context.getString(R.string.stop_name_suggestion_second));
        list.add(context.getString(R.string.stop_name_suggestion_third));

        return list;
    }

    // A new suggestion has been selected from the list
    private void onSuggestionSelected(View _parentView, ArrayList<String> _suggestedList, int _position) {
        // Check out of bounds
        if (_position >= _suggestedList.size()) {
            FileLogger.warning(TAG, "onAddrSuggestionSelected: _position out of bounds");
            return;
        }
        // Update the name field to the selected value
        selectedName = _suggestedList.get(_position);
        EditText edit = _parentView.findViewById(R.id.dialog_edit_text);
        AppUtils.hideKeyboard(edit, context);
        edit.setText(selectedName);
    }

    /**
     * Always returns true and builds a new adapter on every call.
     */
    private boolean setupSuggestions(final View _parentView, final ArrayList<String> _suggestedList) {

        suggestionAdapter = new ArrayAdapter<>(this.context, R.layout.suggestion_list_item, _suggestedList);
        ListView list = _parentView.findViewById(R.id.suggestion_list);

        list.setAdapter(suggestionAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onSuggestionSelected(_parentView, _suggestedList, position);
            }
        });

        return true;
    }

    private void setupViews(View _v) {

        final EditText edit = _v.findViewById(R.id.dialog_edit_text);
        Resources res = context.getResources();
        edit.setHint(res.getString(R.string.stop_name_hint));

        ImageView icon = _v.findViewById(R.id.dialog_icon);
        icon.setImageResource(R.drawable.ic_stop);

        // OK and cancel buttons
        Button btnOK = _v.findViewById(R.id.button_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _v) {
                // The field text is what gets returned, so any edit made after picking a
                // suggestion wins.
                selectedName = edit.getText().toString();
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

        // Passes the rootView field rather than _v. The two are the same view only because
        // onCreateView assigns rootView before calling setupViews.
        setupSuggestions(rootView, buildSuggestions());
    }

    private void applyFonts(Context _context, View _view) {
        FontUtils.applyFonts(_context, _view);
    }

    @Override
    public View onCreateView(LayoutInflater _inflater, ViewGroup _container, Bundle _savedInstanceState) {
        TAG = this.getClass().getName();

        // Before we can do anything we need to get our "Context"
        rootView = _inflater.inflate(R.layout.dialog_text_search, _container, false);
        context = getActivity().getApplicationContext();
        activity = getActivity();

        applyFonts(context, rootView);

        setupViews(rootView);

        return rootView;
    }
}
