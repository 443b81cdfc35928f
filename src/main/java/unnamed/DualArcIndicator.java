/*
 * Draws five concentric rings, each made of two opposite quarter arcs, that turn half a revolution
 * one after another and then turn back the other way. prepare sets the stroke, the arc bounds and
 * the direction flags, and allocates the animator array that createAnimator fills, so it must come
 * first. The animators do not repeat. Instead, the last one's end listener flips every direction
 * and restarts all five, which keeps the cycle going. The update listeners write into the shared
 * angles array that drawIndicator reads.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.Arrays;
import java.util.List;

/**
 * 双弧线指示器
 */
public class DualArcIndicator extends AnimatedIndicator {

    private RectF[] arcRects;
    private float strokeWidth;
    private int[] angles;
    /**
     * When true, a ring is rotated clockwise by its animated angle, and when false by the negative
     * of it. All five flags flip together.
     */
    private boolean[] directions;
    private ValueAnimator[] animators;

    public DualArcIndicator(View target, int loadMode_library_ID) {
        super(target, loadMode_library_ID);
    }

    @Override
    protected void prepare() {
        float width = Math.min(getWidth(), getHeight());
        float radius = width / 2.0f;
        strokeWidth = width / 25f;
        arcRects = new RectF[5];
        angles = new int[5];
        directions = new boolean[5];
        for (int i = 0; i < 5; i++) {
            float margin = radius - i * radius / 6.0f - strokeWidth / 2.0f;
            // The reversed index puts the smallest ring in slot 0 and the largest in slot 4, so
            // the inner ring, with no delay, starts first.
            arcRects[Math.abs(i - 4)] = new RectF(radius - margin, radius - margin, radius + margin, radius + margin);
            directions[i] = true;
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
        animators[index] = ValueAnimator.ofInt(0, 180);
        // Delays run from 0 to 320 ms, so animator 4 starts last and, with the same 800 ms
        // duration, also ends last at 1120 ms. That is why only it carries the end listener.
        animators[index].setStartDelay(index * 80);
        animators[index].setDuration(800);
        animators[index].setInterpolator(new DecelerateInterpolator());
        animators[index].addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angles[index] = (int) animation.getAnimatedValue();
                getView().invalidate();
            }
        });
        if (index == 4) {
            animators[index].addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The flip causes no jump: the rings have reached 180 degrees, and a rotation
                    // of -180 draws the same picture as +180.
                    for (int i = 0; i < 5; i++) {
                        directions[i] = !directions[i];
                    }
                    // Calling start again replays each animator from 0 with its delay, so the next
                    // round sweeps every ring from 0 to -180 (or back from 0 to +180).
                    startAnimators();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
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
            canvas.rotate(directions[i] ? angles[i] : -angles[i], center_x, center_y);
            // The two 90-degree arcs are centred on the left and right of the ring, opposite each
            // other, so a half turn maps the ring onto itself.
            canvas.drawArc(arcRects[i], 135, 90, false, paint);
            canvas.drawArc(arcRects[i], 315, 90, false, paint);
            canvas.restore();
        }
    }
}
