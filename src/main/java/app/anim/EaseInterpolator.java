/*
 * Maps progress along half a cosine wave: 0 gives 0, 0.5 gives 0.5 and 1 gives 1.
 */
package app.anim;

import android.view.animation.Interpolator;

/**
 * Ease-in-out curve: starts and ends slowly, fastest in the middle.
 */
public class EaseInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        return (float) (Math.cos((input + 1) * Math.PI) / 2.0) + 0.5f;
    }
}
