/*
 * Wraps a platform Dialog that holds a vertical layout with an IndicatorView spinner above a white
 * TextView label. The constructor builds the whole view tree. setStyle, setLabel and setDimAmount
 * return this, so calls can chain from create before show, and dismiss closes the same dialog.
 */
package com.renvemex.screencapture;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.IndicatorView;
import unnamed.SpinningLinesIndicator;

/**
 * A small dark dialog with an animated spinner above a label, shown while work runs.
 */
public class ProgressDialog {

    public enum ProgressStyle {
        SPIN_DETERMINATE
    }

    private final Dialog dialog;
    private final IndicatorView spinner;
    private final TextView label;

    public ProgressDialog(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so back or an outside tap cannot close it; only dismiss does.
        dialog.setCancelable(false);
        // The transparent window background lets the layout's translucent black be the dialog's
        // only backdrop.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Sizes are given in dp and scaled to pixels: 16 dp of padding on a density-2 screen is 32
        // px, and the spinner is 48 dp square.
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding((int) (16 * density), (int) (16 * density), (int) (16 * density), (int) (16 * density));
        layout.setBackgroundColor(0xCC000000);
        spinner = new IndicatorView(context);
        layout.addView(spinner, new LinearLayout.LayoutParams((int) (48 * density), (int) (48 * density)));
        label = new TextView(context);
        label.setTextColor(Color.WHITE);
        layout.addView(label);
        dialog.setContentView(layout);
    }

    public static ProgressDialog create(Context context) {
        return new ProgressDialog(context);
    }

    public ProgressDialog setStyle(ProgressStyle style) {
        if (style == ProgressStyle.SPIN_DETERMINATE) {
            // With a null style the spinner keeps no indicator, and IndicatorView then draws
            // nothing.
            spinner.setIndicator(new SpinningLinesIndicator(spinner, 0));
        }
        return this;
    }

    public ProgressDialog setLabel(String text) {
        label.setText(text);
        return this;
    }

    public ProgressDialog setDimAmount(float dimAmount) {
        dialog.getWindow().setDimAmount(dimAmount);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
