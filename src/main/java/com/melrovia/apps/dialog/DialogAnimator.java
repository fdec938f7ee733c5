/*
 * Wraps a dialog's show and dismiss in a combined fade and scale of its content layout. One helper
 * builds both animations, so the two directions differ only in their start and end values. Showing
 * is immediate and the animation plays on top of it. Hiding defers dismiss to the animation's end
 * listener, so the dialog stays open until the animation finishes.
 */
package com.melrovia.apps.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

/**
 * Shows and hides a dialog with its content fading and growing in, or fading and shrinking out.
 * Both take the platform's short animation time.
 */
public class DialogAnimator {

    /**
     * Content starts at 80% size when shown and ends at 80% when hidden.
     */
    private static final float SMALL_SCALE = 0.8f;

    /**
     * Shows the dialog first, then animates the content in.
     */
    public static void showWithAnimation(Context context, Dialog dialog, LinearLayout content) {
        // The dialog must be showing for its content to be drawn, so the animation starts after
        // show.
        dialog.show();

        AnimationSet animation = buildAnimation(context, 0f, 1f, SMALL_SCALE, 1f);
        content.startAnimation(animation);
    }

    /**
     * Animates the content out and dismisses the dialog when the animation ends. The content stays
     * hidden until then.
     */
    public static void hideWithAnimation(Context context, final Dialog dialog, LinearLayout content) {
        AnimationSet animation = buildAnimation(context, 1f, 0f, 1f, SMALL_SCALE);
        // Keeps the end state (alpha 0, scale 0.8) until dismiss; without it the content would
        // jump back to full view for a moment before the dialog closes.
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dialog.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        content.startAnimation(animation);
    }

    /**
     * Alpha and scale (about the centre) together, over config_shortAnimTime.
     */
    private static AnimationSet buildAnimation(Context context, float fromAlpha, float toAlpha,
                                               float fromScale, float toScale) {
        // true makes the children share the set's interpolator.
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new AlphaAnimation(fromAlpha, toAlpha));
        set.addAnimation(new ScaleAnimation(fromScale, toScale, fromScale, toScale,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        // The duration set on the set applies to both child animations.
        set.setDuration(context.getResources().getInteger(android.R.integer.config_shortAnimTime));
        return set;
    }
}
