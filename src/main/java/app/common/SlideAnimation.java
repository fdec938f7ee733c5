package app.common;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Slides a panel open or closed by animating its height. The direction is picked when the
 * animation is created: a VISIBLE panel slides closed and is then GONE; any other panel is made
 * VISIBLE at height 0 and slides open to its measured height. At the end the panel's height is
 * wrap_content again.
 */
public class SlideAnimation extends Animation {

	private final View panel;
	private final boolean opening;
	private final int targetHeight;

	public SlideAnimation(View panel, int durationMs) {
		this.panel = panel;
		this.opening = panel.getVisibility() != View.VISIBLE;

		if (opening) {
			targetHeight = measureHeight(panel);
			panel.getLayoutParams().height = 0;
			panel.setVisibility(View.VISIBLE);
			panel.requestLayout();
		}
		else {
			targetHeight = panel.getHeight();
		}

		setDuration(durationMs);
	}

	/**
	 * Height the panel wants at its parent's inner width (any width while the parent has none).
	 */
	private static int measureHeight(View panel) {
		int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		if (panel.getParent() instanceof View) {
			View parent = (View) panel.getParent();
			int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
			if (width > 0) {
				widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
			}
		}
		panel.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		return panel.getMeasuredHeight();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		ViewGroup.LayoutParams params = panel.getLayoutParams();
		if (interpolatedTime < 1f) {
			float shown = opening ? interpolatedTime : 1f - interpolatedTime;
			params.height = (int) (targetHeight * shown);
		}
		else {
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			if (!opening) {
				panel.setVisibility(View.GONE);
			}
		}
		panel.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
