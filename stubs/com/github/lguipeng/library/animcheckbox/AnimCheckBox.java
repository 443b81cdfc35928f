// Stand-in for the AnimCheckBox library, which no registry serves: a round check box that toggles on
// a click, reports each change and draws its circle and tick in the colours its attributes give.
package com.github.lguipeng.library.animcheckbox;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import unnamed.AttrIds;

public class AnimCheckBox extends View {

    public interface OnCheckedChangeListener {
        void onChange(AnimCheckBox checkBox, boolean checked);
    }

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked;
    private OnCheckedChangeListener listener;

    public AnimCheckBox(Context context) {
        this(context, null);
    }

    public AnimCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.AnimCheckBoxAttrs.AnimCheckBox);
        checked = a.getBoolean(AttrIds.AnimCheckBoxAttrs.AnimCheckBox_checked, false);
        circlePaint.setColor(a.getColor(AttrIds.AnimCheckBoxAttrs.AnimCheckBox_circle_color, Color.BLUE));
        strokePaint.setColor(a.getColor(AttrIds.AnimCheckBoxAttrs.AnimCheckBox_stroke_color, Color.WHITE));
        strokePaint.setStrokeWidth(a.getDimension(AttrIds.AnimCheckBoxAttrs.AnimCheckBox_stroke_width, 4f));
        a.recycle();
        strokePaint.setStyle(Paint.Style.STROKE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setChecked(!checked);
            }
        });
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        invalidate();
        if (listener != null) {
            listener.onChange(this, checked);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float radius = size / 2 - strokePaint.getStrokeWidth();
        circlePaint.setStyle(checked ? Paint.Style.FILL : Paint.Style.STROKE);
        canvas.drawCircle(size / 2, size / 2, radius, circlePaint);
        if (checked) {
            canvas.drawLine(size * 0.28f, size * 0.52f, size * 0.44f, size * 0.68f, strokePaint);
            canvas.drawLine(size * 0.44f, size * 0.68f, size * 0.74f, size * 0.36f, strokePaint);
        }
    }
}
