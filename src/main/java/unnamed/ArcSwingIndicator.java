/*
 * Draws five concentric half-circle arcs that each swing back and forth around the centre, each
 * driven by its own animator. prepare computes the stroke width and arc bounds and allocates the
 * animator array, so it must run before createAnimators fills that array and before drawIndicator
 * reads the bounds. The update listeners write into the shared angles array and invalidate the
 * view, and drawIndicator only reads that array.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.util.Arrays;
import java.util.List;

/**
 * 弧线摇摆指示器
 */
public class ArcSwingIndicator extends AnimatedIndicator {

    private RectF[] arcRects;
    private float strokeWidth;
    private int[] angles;
    private ValueAnimator[] animators;

    public ArcSwingIndicator(View target, int loadMode_library_ID) {
        super(target, loadMode_library_ID);
    }

    @Override
    protected void prepare() {
        float width = Math.min(getWidth(), getHeight());
        float radius = width / 2.0f;
        // The stroke is one twenty-fifth of the shorter side. Half of it is taken off each radius
        // so the outermost stroke stays inside the square.
        strokeWidth = width / 25f;
        arcRects = new RectF[5];
        angles = new int[5];
        for (int i = 0; i < 5; i++) {
            // Each step inward shrinks the radius by a sixth of the outer radius. For a 100-pixel
            // side, radius is 50 and stroke is 4, so the margins run 48, 39.7, 31.3, 23 and 14.7.
            float margin = radius - i * radius / 6.0f - strokeWidth / 2.0f;
            // The index is reversed so slot 0 holds the smallest arc and slot 4 the largest, which
            // means the inner arc, with no start delay, moves first.
            arcRects[Math.abs(i - 4)] = new RectF(radius - margin, radius - margin, radius + margin, radius + margin);
        }
        animators = new ValueAnimator[5];
    }

    @Override
    protected List<ValueAnimator> createAnimators() {
        for (int i = 0; i < 5; i++) {
            createAnimator(i);
        }
        return Arrays.asList(animators);
    }

    private void createAnimator(final int index) {
        animators[index] = ValueAnimator.ofInt(0, 360);
        // Delays of 0 to 400 ms in steps of 100 stagger the arcs. REVERSE with INFINITE makes each
        // arc sweep 0 to 360 and back forever.
        animators[index].setStartDelay(index * 100);
        animators[index].setDuration(1000);
        animators[index].setRepeatMode(ValueAnimator.REVERSE);
        animators[index].setRepeatCount(ValueAnimator.INFINITE);
        animators[index].setInterpolator(new SmoothInterpolator());
        animators[index].addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angles[index] = (int) animation.getAnimatedValue();
                getView().invalidate();
            }
        });
    }

    @Override
    protected void startAnimators() {
        for (int i = 0; i < 5; i++) {
            animators[i].start();
        }
    }

    @Override
    public void drawIndicator(Canvas canvas, Paint paint, Paint paint2, float width, float height, float center_x, float center_y) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        for (int i = 0; i < 5; i++) {
            canvas.save();
            canvas.rotate(angles[i], center_x, center_y);
            // Only the lower half circle, 0 to 180 degrees, is drawn, and the rotation just above
            // sets where it sits.
            canvas.drawArc(arcRects[i], 0, 180, false, paint);
            canvas.restore();
        }
    }
}
