/*
 * Extends the map fragment so that its view hierarchy paints no opaque background. After the
 * parent builds the map view, a transparent FrameLayout filling it is added as its last child.
 * Then every SurfaceView found anywhere below is given a transparent background.
 */
package com.melrovia.apps.QMoves;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

public class TransparentMapFragment extends SupportMapFragment {

    /**
     * Depth-first walk: nested groups are descended into, and views that are neither groups nor
     * SurfaceViews are left alone.
     */
    private void makeSurfacesTransparent(ViewGroup group)
    {
        for (int i = 0; i < group.getChildCount(); i++)
        {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup)
            {
                makeSurfacesTransparent((ViewGroup)child);
            } 
            else if (child instanceof SurfaceView)
            {
                child.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, 
                             ViewGroup container,
                             Bundle savedInstance) 
    {
        // The parent's view is cast to ViewGroup below, so it must be one.
        View mapView = super.onCreateView(inflater, container, savedInstance);        
        
        FrameLayout frameLayout = new FrameLayout(getActivity());
        frameLayout.setBackgroundColor(this.getResources().getColor(android.R.color.transparent));
        ((ViewGroup)mapView).addView(frameLayout, 
                                  new ViewGroup.LayoutParams(
                                          ViewGroup.LayoutParams.MATCH_PARENT, 
                                          ViewGroup.LayoutParams.MATCH_PARENT));

        // Runs after the overlay is added. The overlay FrameLayout has no children, so the walk
        // passes through it without effect.
        makeSurfacesTransparent((ViewGroup)mapView);
        
        return mapView;
    }
    
    
}
