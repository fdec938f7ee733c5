/*
 * Binds favorite stops to plain list rows showing only the name or alias, line name, line icon and
 * accent colour, with no timing, progress or removal controls. Rows are recycled through a holder
 * kept in each row's tag, as in the favorites adapter.
 */
package com.melrovia.apps.QMoves;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import app.common.FontUtils;

import java.util.ArrayList;

public class StopAdapter extends ArrayAdapter
{
    private ArrayList<FavoriteStop> stops;
    private Context context;
    private int itemLayoutRes;

    public StopAdapter(Context context, int itemViewLayoutResId,
                       ArrayList<FavoriteStop> lines)
    {
        super(context, itemViewLayoutResId, lines);
        // The same list the base adapter holds, so the inherited getCount and getItem agree with
        // the reads in getView.
        this.stops = lines;
        this.context = context;
        this.itemLayoutRes = itemViewLayoutResId;
    }

    private static class StopViewHolder
    {
        TextView nameView;
        TextView lineNameView;
        Button lineIconButton;
        View overlayView;
        View accentView;
    }

    private void applyStyle(Context _context, View _view)
    {
        FontUtils.applyFonts(_context, _view);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        StopViewHolder holder = null;

        // Inflation, fonts and view lookups run only for new rows; a recycled row brings its
        // holder in the tag.
        if (row == null)
        {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(itemLayoutRes, null);

            this.applyStyle(context, row);

            holder = new StopViewHolder();
            holder.nameView = row.findViewById(R.id.favoriteName);
            holder.lineNameView = (TextView) row
                    .findViewById(R.id.lineName);
            holder.lineIconButton = row.findViewById(R.id.lineIcon);
            holder.accentView = row.findViewById(R.id.lineAccent);

            row.setTag(holder);
        } else
        {
            holder = (StopViewHolder) row.getTag();
        }

        FavoriteStop stopItem = stops.get(position);
        if (stopItem != null)
        {
            if (holder.nameView != null)
            {
                // An empty alias, or one in the generated stopCode::stopName form, shows the stop
                // name. For example, "A7::Main Square" shows stopName, while "Work" shows "Work".
                if (stopItem.alias == null || stopItem.alias.length() <= 0 || stopItem.alias.contains("::"))
                    holder.nameView.setText(stopItem.stopName);
                else
                    holder.nameView.setText(stopItem.alias);
            }

            if (holder.overlayView != null)
                holder.overlayView.setBackgroundColor(this.context
                        .getResources().getColor(stopItem.lineColorOverlayRes));

            if (holder.lineNameView != null)
                holder.lineNameView.setText(stopItem.lineName);

            if (holder.accentView != null)
                holder.accentView.setBackgroundColor(this.context
                        .getResources().getColor(stopItem.lineColorOverlayRes));

            // The line icon resource becomes the button background; a resource id of 0 removes the
            // background.
            if (holder.lineIconButton != null)
                holder.lineIconButton.setBackgroundResource(stopItem.lineIconRes);
        }

        return row;
    }
}
