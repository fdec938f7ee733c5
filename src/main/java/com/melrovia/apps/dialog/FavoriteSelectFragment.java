package com.melrovia.apps.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.common.AppUtils;
import app.common.FileLogger;
import app.common.FontUtils;

import com.melrovia.apps.QMoves.FavoriteStop;
import com.melrovia.apps.QMoves.FavoritesManager;
import com.melrovia.apps.QMoves.R;
import com.melrovia.apps.QMoves.StopAdapter;

import java.util.ArrayList;

/**
 * This is one of the modes allowed by a DialogFragment. Selection of a favorite from the list
 * corresponds to selecting its address, which we return to the caller.
 *
 * We are launched as a child of DialogFragmentActivity, which receives the result.
 */
public class FavoriteSelectFragment extends Fragment {

    // Component "name" for logging
    private static String TAG = "";

    private ArrayList<FavoriteStop> favorites;
    private FavoritesManager favoriteStore;
    private StopAdapter favoritesAdapter;
    private Context context = null;
    private FragmentActivity activity = null;
    private View rootView = null;
    private FavoriteStop selectedFavorite = null;
    private String defaultText = "";

    /**
     * Favorites are loaded from FavoritesManager only once per fragment. With no favorites, no
     * adapter or click listener is attached, so nothing can be picked.
     */
    private void setupList(final View _parentView) {
        // Create the adapter on first use, then attach it and the listener
        ListView list = _parentView.findViewById(R.id.suggestion_list);
        if (favoritesAdapter == null) {
            if (favorites == null) {
                favoriteStore = new FavoritesManager(context);
                favoriteStore.load(false);

                // Initialize adapter with the values currently stored in FavoritesManager
                favorites = favoriteStore.getFavorites();
            }
            // No entries for the list yet
            if (favorites.isEmpty()) {
                return;
            }
            favoritesAdapter = new StopAdapter(this.context, R.layout.favorite_list_item, favorites);
        }

        list.setAdapter(favoritesAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onFavoriteSelected(_parentView, favorites, position);
                // The result is returned right after any pick, even one without an address;
                // returnResult then sends RESULT_CANCELED.
                returnResult(false);
            }
        });
    }


    private void returnResult(boolean _cancelled) {
        String data = null;
        String key = null;
        int retVal = Activity.RESULT_CANCELED;

        // If the user wants to return the selected address we must serialize it
        if (!_cancelled && selectedFavorite != null && selectedFavorite.address != null) {
            data = selectedFavorite.address.serialize();
            retVal = Activity.RESULT_OK;
            key = DialogFragmentActivity.DIALOG_RESULT_ADDRESS;
        }
        // Return value and selected address (if any) through the listener
        ((DialogResultListener)activity).onDialogResult(retVal, key, data);
    }


    // A favorite has been selected from the list; its associated address is what we return
    private void onFavoriteSelected(View _parentView, ArrayList<FavoriteStop> _list, int _position) {
        // Check out of bounds
        if (_position >= _list.size()) {
            FileLogger.warning(TAG, "onFavoriteSelected: _position out of bounds");
            return;
        }
        // Remember the selected favorite
        selectedFavorite = _list.get(_position);
        // The favorite stays recorded even without an address. The toast is the only notice the
        // user gets.
        if (selectedFavorite.address == null) {
            // Favorite doesn't have an associated address...
            FileLogger.error(TAG, "onFavoriteSelected: Favorite doesn't have an associated address!");
            AppUtils.showShortToast(getString(R.string.favorite_without_address), context);
        }
    }


    private void setupHeader(View _v) {
        ImageView icon = _v.findViewById(R.id.dialog_icon);
        icon.setImageResource(R.drawable.ic_favorite);

        TextView tv = _v.findViewById(R.id.dialog_title);
        tv.setText(context.getString(R.string.favorite_select_title));
    }

    private void applyFonts(Context _context, View _view) {
        FontUtils.applyFonts(_context, _view);
    }

    @Override
    public View onCreateView(LayoutInflater _inflater, ViewGroup _container, Bundle _savedInstanceState) {
        // TAG is static, so the most recent instance sets it for all of them.
        TAG = this.getClass().getName();

        // Before we can do anything we need to get our "Context"
        rootView = _inflater.inflate(R.layout.dialog_favorite_select, _container, false);
        context = getActivity().getApplicationContext();
        activity = getActivity();

        applyFonts(context, rootView);
        setupHeader(rootView);

        setupList(rootView);

        return rootView;
    }
}
