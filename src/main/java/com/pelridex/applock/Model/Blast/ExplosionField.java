/*
 * Runs a one-shot ViewPropertyAnimator on the view passed in, taking it to 1.5 times its scale and
 * zero alpha over DURATION_MS, then sets it invisible.
 */
package com.pelridex.applock.Model.Blast;

import android.content.Context;
import android.view.View;

/**
 * Blows a view away: it grows, fades out and is then hidden.
 */
public class ExplosionField extends View {
    private static final long DURATION_MS = 400;

    public ExplosionField(Context context) {
        super(context);
    }

    /**
     * Scale and alpha stay changed after the end action runs, so a view that is shown again must
     * have them reset first.
     */
    public void explode(final View view) {
        view.animate().scaleX(1.5f).scaleY(1.5f).alpha(0f).setDuration(DURATION_MS)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.INVISIBLE);
                    }
                }).start();
    }
}
