package unnamed;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.List;

/**
 * A loading animation drawn into a host view: start prepares it for the view's current size,
 * creates and starts its animators, whose updates invalidate the view so that it is drawn again.
 */
public abstract class AnimatedIndicator {

    private final View target;
    private List<ValueAnimator> animators;

    public AnimatedIndicator(View target, int loadMode_library_ID) {
        this.target = target;
    }

    public View getView() {
        return target;
    }

    public int getWidth() {
        return target.getWidth();
    }

    public int getHeight() {
        return target.getHeight();
    }

    protected abstract void prepare();

    protected abstract List<ValueAnimator> createAnimators();

    protected abstract void startAnimators();

    public abstract void drawIndicator(Canvas canvas, Paint paint, Paint paint2, float width, float height, float center_x, float center_y);

    public void start() {
        stop();
        prepare();
        animators = createAnimators();
        startAnimators();
    }

    public void stop() {
        if (animators != null) {
            for (ValueAnimator animator : animators) {
                // Listeners go first, so that no end listener starts the cycle again.
                animator.removeAllListeners();
                animator.cancel();
            }
            animators = null;
        }
    }
}
