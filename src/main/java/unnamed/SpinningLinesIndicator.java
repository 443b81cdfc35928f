/*
 * Draws fifteen short lines spaced evenly around the centre and moves a highlight from one line to
 * the next, one round per second. A single repeating animator steps the shared highlightIndex and
 * invalidates the view. drawIndicator reads that index and gives the matching line a different
 * gradient. prepare does nothing because all geometry comes from the draw arguments.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * 旋转线指示器
 */
public class SpinningLinesIndicator extends AnimatedIndicator {

    private ValueAnimator animator;
    private int highlightIndex;

    public SpinningLinesIndicator(View target, int loadMode_library_ID) {
        super(target, loadMode_library_ID);
    }

    @Override
    protected List<ValueAnimator> createAnimators() {
        // Values run from 0 to 15 in one second with linear timing, so the highlight advances
        // about every 67 ms and then restarts from 0.
        animator = ValueAnimator.ofInt(0, 15);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                highlightIndex = (int) animation.getAnimatedValue();
                getView().invalidate();
            }
        });
        List<ValueAnimator> animators = new ArrayList<>();
        animators.add(animator);
        return animators;
    }

    @Override
    protected void startAnimators() {
        animator.start();
    }

    @Override
    public void drawIndicator(Canvas canvas, Paint paint, Paint paint2, float width, float height, float center_x, float center_y) {
        // The stroke width scales with size, for example 5 pixels for a 90-pixel width.
        paint.setStrokeWidth(width / 18);
        paint.setStrokeCap(Paint.Cap.ROUND);
        for (int i = 0; i < 15; i++) {
            canvas.save();
            // Fifteen steps of 24 degrees make one full turn.
            canvas.rotate(24f * i, center_x, center_y);
            if (i == highlightIndex) {
                // The highlighted line fades from gray into the second paint's colour, while the
                // others start from the first paint's own colour, so the highlight stands out.
                paint.setShader(new LinearGradient(center_x, center_y - center_x / 3.5f, width / 3f, 10f,
                        Color.GRAY, paint2.getColor(), Shader.TileMode.CLAMP));
            } else {
                paint.setShader(new LinearGradient(center_x, center_y - center_x / 3.5f, width / 3f, 10f,
                        paint.getColor(), paint2.getColor(), Shader.TileMode.CLAMP));
            }
            // Before rotation, each line runs from just above the centre out to (width/3, 10). For
            // a 90-pixel square centred at 45, that is from (45, 32.1) to (30, 10).
            canvas.drawLine(center_x, center_y - center_x / 3.5f, width / 3f, 10f, paint);
            canvas.restore();
        }
    }

    @Override
    protected void prepare() {
    }
}
