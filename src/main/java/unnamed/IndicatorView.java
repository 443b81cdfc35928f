package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Hosts an AnimatedIndicator: it starts the indicator once the view has a size, draws it with a
 * white and a grey paint, and stops it when the view leaves the window.
 */
public class IndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
    private AnimatedIndicator indicator;

    public IndicatorView(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
        paint2.setColor(Color.GRAY);
    }

    public void setIndicator(AnimatedIndicator indicator) {
        if (this.indicator != null) {
            this.indicator.stop();
        }
        this.indicator = indicator;
        if (getWidth() > 0) {
            indicator.start();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (indicator != null && w > 0) {
            indicator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (indicator != null) {
            indicator.stop();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (indicator != null) {
            int w = getWidth();
            int h = getHeight();
            indicator.drawIndicator(canvas, paint, paint2, w, h, w / 2f, h / 2f);
        }
    }
}
