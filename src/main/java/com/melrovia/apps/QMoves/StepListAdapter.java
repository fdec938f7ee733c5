/*
 * Adapter that binds route steps to list rows for display. Each row gets a background colour and
 * icon chosen by step type: fixed resources for start, destination and walk steps, and resources
 * supplied by the step's line for transport steps. The row's text comes from
 * RouteStepList.describeStep, and walk and transport rows also show a distance label built by
 * buildLabel. Rows are recycled through convertView, so every bound property is set on each call.
 * The metre unit text is captured from the first inflated layout so that a row reused after
 * showing kilometres can be switched back.
 */
package com.melrovia.apps.QMoves;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.FontUtils;

import com.melrovia.apps.QMoves.datamodel.ILine;
import com.melrovia.apps.QMoves.datamodel.ITransportMng;

import java.util.ArrayList;

class StepListAdapter extends ArrayAdapter {
    

    private ITransportMng transportMng = null;
    
    /**
     * Result of buildLabel: text holds the number to show, and inKm tells getView whether to pair
     * it with the km string or with the captured metre unit.
     */
    public class StepLabel {
        public String text;
        public boolean inKm;
    }
    
       
    private Context context;
    private ArrayList<RouteStepList.Step> steps;
    /**
     * Set once in the constructor, and only when more than five steps are passed in.
     */
    private boolean longList = false;
    private int layoutResourceId;
    /**
     * Null until getView inflates its first row.
     */
    private CharSequence metreUnit = null;
    
    public StepListAdapter(Context context, int textViewResourceId, ArrayList<RouteStepList.Step> items) {
        super(context, textViewResourceId, items);
        // Holds the same list that was handed to the superclass, so getView reads exactly the
        // items the adapter was built with.
        this.steps = items;
        this.context = context;
        this.layoutResourceId = textViewResourceId;
        if (items.size() > 5) {
            this.longList = true;
        }
    }
    
    // Distances below 1000 are shown as they are, larger ones in km with one decimal
     private StepLabel buildLabel(RouteStepList.Step step) {
                
        // Example: 850 gives "850" with inKm false, 1000 gives "1.0" and 2400 gives "2.4", both
        // with inKm true.
        StepLabel retVal = new StepLabel();
        
        int distance = step.distance;
        if (distance < 1000) {
            retVal.text = new Integer(step.distance).toString();
            retVal.inKm = false;
        } else {
            float float_distance = distance / 1000.0F;
            // String.format uses the default locale, so the decimal separator can be a comma, as
            // in "2,4".
            retVal.text = String.format("%.1f", float_distance);
            retVal.inKm = true;
        }
        
        
        return retVal;
    }
    
    private void styleView(Context context, View view) {
        FontUtils.applyFonts(context, view);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        View retVal = convertView;
        
        if (retVal == null) {
            
            // Inflates only when no recycled view is offered. The recycled branch skips both the
            // unit capture and the font styling, because that view already went through them.
            LayoutInflater vi = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            retVal = vi.inflate(this.layoutResourceId,parent,false);
            // The unit's text in the layout is the metre unit; it is kept to restore recycled rows.
            this.metreUnit = ((TextView) retVal.findViewById(R.id.distance_unit)).getText();
            
            styleView(this.context, retVal);
        }
            
        RouteStepList.Step step = this.steps.get(position);
        
        // A null step skips all binding and returns the view as it is.
        if (step != null) {
            ImageView imageView = retVal.findViewById(R.id.step_icon);
            View routeSection = retVal.findViewById(R.id.route_section);
            
            // Only the four cases below set a colour and icon. Any other type leaves whatever the
            // view already shows.
            switch (step.type) {
            case START:
                routeSection.setBackgroundColor(this.context.getResources().getColor(R.color.step_start));
                imageView.setImageResource(R.drawable.step_start_icon);
                break;
            case DESTINATION:
                routeSection.setBackgroundColor(this.context.getResources().getColor(R.color.step_destination));
                imageView.setImageResource(R.drawable.step_destination_icon);
                break;
            case WALK:
                routeSection.setBackgroundColor(this.context.getResources().getColor(R.color.step_walk));
                imageView.setImageResource(R.drawable.step_walk_icon);
                break;
            case TRANSPORT:
                // For transport steps, step.line must be set, because it provides both the colour
                // overlay and the icon resource ids, each looked up by the line's number.
                routeSection.setBackgroundColor(this.context.getResources().getColor(step.line.getGraphicalResId(ILine.LineGraphicalResType.TRANSPORT_COLOR_OVERLAY, step.line.getNumber())));
                imageView.setImageResource(step.line.getGraphicalResId(ILine.LineGraphicalResType.TRANSPORT_ICON, step.line.getNumber()));         
                break;
           
            }

            
            TextView stepText = retVal.findViewById(R.id.step_text);
            stepText.setText(RouteStepList.describeStep(this.context, this.steps, position));
            
            // distanceText, distanceUnit
            
            TextView distanceText = retVal.findViewById(R.id.distance_text);
            TextView distanceUnit = retVal.findViewById(R.id.distance_unit);
            
            // INVISIBLE, not GONE, so the row keeps its layout space and start and destination
            // rows line up with the others.
            if (step.type == RouteStepList.StepType.START || step.type == RouteStepList.StepType.DESTINATION) {
                distanceText.setVisibility(View.INVISIBLE);
                distanceUnit.setVisibility(View.INVISIBLE);
            } else {
                // A recycled row may have been hidden for a start or destination step
                distanceText.setVisibility(View.VISIBLE);
                distanceUnit.setVisibility(View.VISIBLE);
               
                StepLabel label = buildLabel(step);
                distanceText.setText(label.text);
                if (label.inKm == true) {
                    distanceUnit.setText(R.string.distance_unit_km);
                } else {
                    // Restores the metre text captured at inflation, because a recycled row may
                    // still show the km string from an earlier step.
                    distanceUnit.setText(this.metreUnit);
                }
            }
        }

        return retVal;
    }
   
}
