/*
 * Binds a list of favorite stops to list rows, showing each stop's name or alias, line name, line
 * icon and accent colour. Each row also shows either a loading spinner or the next-arrival time,
 * depending on whether time data is present. Rows are recycled through a view holder stored in
 * each row's tag. Tapping a row's remove icon opens a confirmation dialog, and confirming hands
 * the favorite's line, stop, direction and transport type to the owning activity. Count, items and
 * rows all read this adapter's own list reference, which setFavorites can swap.
 */
package com.melrovia.apps.QMoves;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.common.FontUtils;

import java.util.ArrayList;

public class FavoritesAdapter extends ArrayAdapter
{
    private final boolean showArrow = false;
    private ArrayList<FavoriteStop> favorites;
    private Context context;
    private int itemLayoutRes;
    private int selectedPosition = -1; // no selected line
    /**
     * May be null; removal can then be confirmed in the dialog but nothing is forwarded.
     */
    FavoritesActivity activity = null;
    /**
     * Fixed at construction; false hides the time text and its container in every row.
     */
    private boolean showTimeNextBus = true;
    private boolean allowRemove = true;

    public FavoritesAdapter(Context _context, int itemViewLayoutResId,
                            ArrayList<FavoriteStop> _lines, FavoritesActivity _activity,
                            boolean _showTimeNextBus, boolean _allowRemoveFavorites,
                            boolean _showArrowDetails)
    {
        super(_context, itemViewLayoutResId, _lines);

        this.favorites = _lines;
        this.context = _context;
        this.itemLayoutRes = itemViewLayoutResId;
        this.activity = _activity;
        this.showTimeNextBus = _showTimeNextBus;
        this.allowRemove = _allowRemoveFavorites;
    }

    /**
     * Caches a row's child views; a field whose view is absent from the layout is null and its
     * binding step is skipped.
     */
    private static class FavoritesViewHolder
    {
        TextView nameView;
        TextView lineNameView;
        TextView timeView;
        ImageView removeIcon;
        LinearLayout realTimeContainer;
        View timeContainer;
        Button lineIconButton;
        View overlayView;
        ProgressBar progress;
        LinearLayout timeDataContainer;
        View accentView;
    }

    /**
     * Only the real-time icon can become visible: on true it is shown and the on-card icon and
     * placeholder text are hidden, and on false all three are hidden. _isRealTime is unboxed, so
     * it must not be null.
     */
    private void updateRealTimeIndicators(View _parentView, Boolean _isRealTime)
    {
        ImageView ivRealTime = _parentView.findViewById(R.id.realTimeIcon);
        ImageView ivOnCard = _parentView.findViewById(R.id.onCardIcon);
        TextView tvDummyTime = _parentView.findViewById(R.id.dummyTimeText);

        if (_isRealTime)
        {
            ivOnCard.setVisibility(View.GONE);
            tvDummyTime.setVisibility(View.GONE);
            ivRealTime.setVisibility(View.VISIBLE);
        } else
        {
            ivRealTime.setVisibility(View.GONE);
            ivOnCard.setVisibility(View.GONE);
            tvDummyTime.setVisibility(View.GONE);
        }
    }

    private void applyStyle(Context _context, View _view)
    {
        FontUtils.applyFonts(_context, _view);
    }

    // Dialog asking to remove the elem
    public void showRemoveDialog(final int position)
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                this.getContext());
        alertDialogBuilder
                .setMessage(
                        this.context.getString(R.string.removeFromFavoritesMessage))
                .setCancelable(false)
                .setPositiveButton(this.context.getString(R.string.removeFromFavorites),
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                // if this button is clicked, remove the item
                                // from favorites
                                if (activity != null)
                                {
                                    // The four values passed are exactly the parts
                                    // FavoritesManager.buildKey combines into the favorite key.
                                    activity.removeFavorite(FavoritesAdapter.this.favorites
                                                    .get(position).stopCode,
                                            FavoritesAdapter.this.favorites.get(position).lineNumber,
                                            FavoritesAdapter.this.favorites.get(position).towards,
                                            FavoritesAdapter.this.favorites.get(position).transportType);
                                }
                            }
                        })
                .setNegativeButton(this.context.getString(R.string.cancelFromFavorites),
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                // if this button is clicked, just close
                                // the dialog box and do nothing
                                dialog.cancel();
                            }
                        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Replaces only this adapter's reference, which getCount, getItem and getView read; the base
     * ArrayAdapter keeps the list given to the constructor.
     */
    public void setFavorites(final ArrayList<FavoriteStop> _favoriteList)
    {
        this.favorites = _favoriteList;
    }

    /**
     * Overridden, together with getItem, so the row count follows the list set by setFavorites
     * rather than the list given to the base constructor.
     */
    @Override
    public int getCount()
    {
        return this.favorites.size();
    }

    @Override
    public Object getItem(int position)
    {
        return this.favorites.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // A non-null convertView is a recycled row that already carries its holder in the tag, so
        // inflation, font styling and view lookups happen once per row view, not on every bind.
        View row = convertView;
        FavoritesViewHolder holder;
        if (row == null)
        {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(itemLayoutRes, null);

            this.applyStyle(context, row);

            holder = new FavoritesViewHolder();

            holder.realTimeContainer = (LinearLayout) row
                    .findViewById(R.id.realTimeContainer);
            holder.nameView = row.findViewById(R.id.favoriteName);
            holder.lineNameView = (TextView) row
                    .findViewById(R.id.lineName);
            holder.timeView = row.findViewById(R.id.nextTime);
            holder.timeContainer = row.findViewById(R.id.nextTimeContainer);
            holder.removeIcon = row.findViewById(R.id.removeIcon);
            holder.progress = row.findViewById(R.id.loadingProgress);
            holder.timeDataContainer = row.findViewById(R.id.timeDataContainer);
            holder.lineIconButton = row.findViewById(R.id.lineIcon);
            holder.accentView = row.findViewById(R.id.lineAccent);

            row.setTag(holder);
        } else
        {
            holder = (FavoritesViewHolder) row.getTag();
        }

        FavoriteStop favItem = this.favorites.get(position);
        if (favItem != null)
        {
            if (holder.nameView != null)
            {
                // An alias that is empty or contains "::" is the generated stopCode::stopName form
                // set by FavoritesManager.add, so the plain stop name is shown. For example, alias
                // "A7::Main Square" shows stopName, while alias "Home" shows "Home".
                if (favItem.alias == null || favItem.alias.length() <= 0 || favItem.alias.contains("::"))
                    holder.nameView.setText(favItem.stopName);
                else
                    holder.nameView.setText(favItem.alias);
            }

            if (holder.overlayView != null)
                holder.overlayView.setBackgroundColor(context.getResources()
                        .getColor(favItem.lineColorOverlayRes));

            if (holder.lineNameView != null)
                holder.lineNameView.setText(favItem.lineName);

            if (holder.accentView != null)
                holder.accentView.setBackgroundColor(context.getResources()
                        .getColor(favItem.lineColorOverlayRes));

            if (holder.lineIconButton != null)
                holder.lineIconButton.setBackgroundResource(favItem.lineIconRes);

            if (holder.timeView != null)
            {
                // INVISIBLE keeps the space of the time views, so rows keep the same layout
                // whether or not times are shown.
                if (this.showTimeNextBus)
                    holder.timeView.setText(favItem.nextTimeText);
                else
                {
                    holder.timeView.setVisibility(View.INVISIBLE);
                    if (holder.timeContainer != null)
                        holder.timeContainer.setVisibility(View.INVISIBLE);
                }
            }

            if (holder.progress != null)
            {
                // hasTimeData is unboxed, and FavoritesManager.add and load both set it to false,
                // so entries fresh from them show the spinner. In that state the remove icon is
                // hidden, so removal is reachable only once time data is marked present.
                if (favItem.hasTimeData)
                {
                    this.updateRealTimeIndicators(row, favItem.isRealTime); // update if the cell
                    // has realtime or not

                    holder.removeIcon.setVisibility(View.VISIBLE); // success
                    holder.progress.setVisibility(View.INVISIBLE);
                    holder.realTimeContainer.setVisibility(View.VISIBLE);
                    holder.timeDataContainer.setVisibility(View.VISIBLE);
                } else
                {
                    holder.removeIcon.setVisibility(View.INVISIBLE); // loading
                    holder.progress.setVisibility(View.VISIBLE);
                    holder.realTimeContainer.setVisibility(View.INVISIBLE);
                    holder.timeDataContainer.setVisibility(View.INVISIBLE);
                }
            }

            // Remove a line if its icon is pressed
            if (holder.removeIcon != null && this.allowRemove)
            {
                holder.removeIcon.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View _v)
                    {
                        FavoritesAdapter.this.showRemoveDialog(position);
                    }
                });
            }
        }

        return row;
    }
}
