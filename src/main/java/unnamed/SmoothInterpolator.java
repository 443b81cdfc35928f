package unnamed;

import android.view.animation.Interpolator;

/**
 * Eases in and out along a cosine curve, so a swing slows down at both ends.
 */
public class SmoothInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        return (float) (1 - Math.cos(input * Math.PI)) / 2f;
    }
}
