/*
 * Maps animation progress to two parabolic arcs, a tall drop and then a smaller bounce, each
 * starting and ending at zero.
 */
package com.mideria.view.waveSwipeRefreshLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

public class DropBounceInterpolator implements Interpolator {

    public DropBounceInterpolator() {}

    @SuppressWarnings("unused")
    public DropBounceInterpolator(Context context, AttributeSet attrs) {}

    @Override
    public float getInterpolation(float input) {
        // The drop peaks at 0.6 when input is 0.125, while at 0 and 0.25 the squared offset is
        // 0.015625, which gives zero.
        if (input < 0.25f) {
            return -38.4f * (float) Math.pow(input - 0.125, 2d) + 0.6f; // drop
        } else if (input >= 0.5 && input < 0.75f) {
            return -19.2f * (float) Math.pow(input - 0.625, 2d) + 0.3f; // bounce
        }
        // Inputs from 0.25 to 0.5, and from 0.75 onward, rest at zero.
        return 0;
    }

}
