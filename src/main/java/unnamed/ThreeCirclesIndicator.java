/*
 * Draws three curved tails, each with a circle at its head, spaced 120 degrees apart and spinning
 * around the centre once every two seconds. prepare builds one shared Path from a head curve and a
 * tail curve, so it must run before drawIndicator. drawIndicator redraws that path and a circle
 * three times under different rotations. One linear, restarting animator writes the shared angle
 * and invalidates the view.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * 三个圆指示器
 */
public class ThreeCirclesIndicator extends AnimatedIndicator {

    private ValueAnimator animator;
    private Path path;
    private int angle;

    public ThreeCirclesIndicator(View target, int loadMode_library_ID) {
        super(target, loadMode_library_ID);
    }

    @Override
    protected void prepare() {
        path = new Path();
        addHead(path);
        addTail(path);
    }

    @Override
    protected List<ValueAnimator> createAnimators() {
        // Angles 0 and 360 give the same rotation, so a restart causes no jump.
        animator = ValueAnimator.ofInt(0, 360);
        animator.setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (int) animation.getAnimatedValue();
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
        canvas.save();
        canvas.rotate(angle, center_x, center_y);
        // For a width of 288, the circle radius is 144 - 100 = 44, and when getWidth() is also 288
        // its centre sits 60 above center_y.
        float circleRadius = width / 2 - width / 2.88f;
        float circleCenterY = center_y - getWidth() / 4.8f;
        canvas.drawPath(path, paint);
        canvas.drawCircle(center_x, circleCenterY, circleRadius, paint);
        canvas.restore();

        canvas.save();
        // The second and third copies are offset by 120 and 240 degrees so the three are evenly
        // spaced.
        canvas.rotate(angle + 120, center_x, center_y);
        canvas.drawPath(path, paint);
        canvas.drawCircle(center_x, circleCenterY, circleRadius, paint);
        canvas.restore();

        canvas.save();
        canvas.rotate(angle + 240, center_x, center_y);
        canvas.drawPath(path, paint);
        canvas.drawCircle(center_x, circleCenterY, circleRadius, paint);
        canvas.restore();
    }

    private void addHead(Path path) {
        // For a 300-pixel square, the head starts at (150, about 40.9) above the centre and ends
        // at about (64.3, 228.9) to the lower left. The control point x3 lies left of the square
        // at about -85.7.
        float x1 = getWidth() / 2, y1 = getHeight() / 2 - getHeight() / 2.75f;
        float x2 = getWidth() / 2 - getWidth() / 3.5f, y2 = getHeight() / 2 + getHeight() / 3.8f;
        float x3 = getWidth() * -1 / 3.5f, y3 = getHeight() / 25;
        path.moveTo(x1, y1);
        // The first control point equals the start point, so the curve leaves toward the second
        // control point.
        path.cubicTo(x1, y1, x3, y3, x2, y2);
    }

    private void addTail(Path path) {
        // The tail starts where the head ended. cubicTo continues from the path's current point,
        // so x1 and y1 only act as the first control point.
        float x1 = getWidth() / 2 - getWidth() / 3.5f, y1 = getHeight() / 2 + getHeight() / 3.8f;
        // For a 300-pixel square, the tail ends at about (150, 98.3), below where the head began.
        float x2 = getWidth() / 2, y2 = getHeight() / 2 - getHeight() / 5.8f;
        float x3 = getWidth() * -1 / 7, y3 = getHeight() / 5;
        path.cubicTo(x1, y1, x3, y3, x2, y2);
    }
}
