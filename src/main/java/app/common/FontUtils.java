package app.common;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Sets the app typeface on every TextView of a view tree. The app ships no font asset, so the
 * app typeface is the system default one. Each view keeps its own bold or italic style.
 */
public class FontUtils {

	/**
	 * Walks the whole tree under view, including view itself. Activities pass their decor view.
	 */
	public static void applyFonts(Context context, View view) {
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			Typeface current = textView.getTypeface();
			int style = (current != null) ? current.getStyle() : Typeface.NORMAL;
			textView.setTypeface(Typeface.DEFAULT, style);
		}
		else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				applyFonts(context, group.getChildAt(i));
			}
		}
	}

	/**
	 * Same as applyFonts.
	 */
	public static void applyFont(Context context, View view) {
		applyFonts(context, view);
	}
}
