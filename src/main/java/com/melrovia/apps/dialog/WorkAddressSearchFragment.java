package com.melrovia.apps.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrovia.apps.QMoves.R;

/**
 * This is one of the modes allowed by a DialogFragment. A text is displayed with the work address icon
 * and hint, and a lookup is expected to be performed
 *
 * We are launched as a child of DialogFragmentActivity, which receives the result.
 */
public class WorkAddressSearchFragment extends AddressSearchFragment {

    // Component "name" for logging
    private static String fragmentName = "";

    @Override
    public View onCreateView(LayoutInflater _inflater, ViewGroup _container, Bundle _savedInstanceState) {
        // The icon and hint must be set before super.onCreateView, which reads them while building
        // the views. Setting them afterwards would leave the generic search icon and hint.
        iconResId = R.drawable.ic_work;
        hintResId = R.string.work_address_hint;
        super.onCreateView(_inflater, _container, _savedInstanceState);
        fragmentName = this.getClass().getName();

        // rootView was assigned by super.onCreateView.
        return rootView;
    }
}
