package com.melrovia.apps.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.FileLogger;

import com.melrovia.apps.QMoves.R;

import java.lang.ref.WeakReference;

/**
 * Shows a panel-themed progress dialog with a rotating button. The context is held weakly, so the
 * helper does not keep its Activity alive.
 */
public class ProgressDialogHelper {
    private static final String TAG = "ProgressDialog";

    private WeakReference<Context> contextRef = null;
    private String message = "";
    private Dialog dialog = null;

    private LinearLayout contentLayout;
    private ImageButton loadingButton = null;

    public ProgressDialogHelper(WeakReference<Context> _wContext, String _message) {
        this.contextRef = _wContext;
        this.message = _message;
    }

    private Context getContext() {
        return (contextRef != null) ? contextRef.get() : null;
    }

    /**
     * With a context, relies on show() having created the dialog, because dialog is still null
     * before the first show().
     */
    public void hide() {
        if (loadingButton != null) {
            loadingButton.setVisibility(View.INVISIBLE);
            loadingButton.clearAnimation();
        }

        Context context = getContext();
        // Without a context the dialog is dismissed at once, without the exit animation; show()
        // made none if the context was already gone then.
        if (context == null) {
            if (dialog != null) dialog.dismiss();
            FileLogger.error(TAG, "hide: Unable to get context");
            return;
        }

        DialogAnimator.hideWithAnimation(context, dialog, contentLayout);
    }

    /**
     * Affects only the next show(), since the text view is filled there.
     */
    public void setMessage(String _message) {
        this.message = _message;
    }

    public void show() {
        Context context = getContext();
        if (context == null) {
            FileLogger.error(TAG, "show: Unable to get context");
            return;
        }

        // Each show() builds a new Dialog and replaces the reference, so hide() acts only on the
        // latest one.
        dialog = new Dialog(context, android.R.style.Theme_Panel);
        dialog.setContentView(R.layout.progress_dialog);
        contentLayout = dialog.findViewById(R.id.progress_content);

        TextView tv = dialog.findViewById(R.id.progress_message);
        tv.setText(this.message);

        // Animated loading button
        loadingButton = dialog.findViewById(R.id.progress_button);
        loadingButton.setVisibility(View.VISIBLE);
        Animation rotation = AnimationUtils.loadAnimation(context, R.anim.progress_animation);
        rotation.setZAdjustment(Animation.ZORDER_TOP); // keep the animated view on top
        loadingButton.startAnimation(rotation);

        DialogAnimator.showWithAnimation(context, dialog, contentLayout);
    }
}
