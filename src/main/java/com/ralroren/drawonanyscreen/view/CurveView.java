/*
 * Draws a horizontal line across the middle of an ImageView using one shared Paint. The width,
 * color and alpha setters each change that Paint and call invalidate, so the next onDraw repaints
 * the line with the new settings.
 */
package com.ralroren.drawonanyscreen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

public class CurveView extends ImageView {
    float firstX = 100.0f;
    float firstY;
    float secondX;
    float secondY;
    Paint paint;
    Context context;

    public CurveView(Context context) {
        super(context);
        init(context);
    }

    public CurveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CurveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public CurveView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        this.firstX = 100.0f;
        this.firstY = getMeasuredHeight() / 2.0f;
        this.paint = new Paint();
        this.secondX = getMeasuredWidth() - 100.0f;
        this.secondY = getMeasuredHeight() / 2.0f;
        // The round cap extends each line end by half the stroke width.
        this.paint.setColor(Color.RED);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setAlpha(255);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.e("CHECK_CALL", "DRAW YES");
        // The endpoints are recomputed from the measured size on each draw and inset 100 pixels
        // from each side; for a 600x200 view, the line runs from (100,100) to (500,100).
        canvas.drawLine(100.0f, getMeasuredHeight() / 2.0f, getMeasuredWidth() - 100.0f, getMeasuredHeight() / 2.0f, this.paint);
    }

    public void setStrokeWidth(float width) {
        this.paint.setStrokeWidth(width);
        invalidate();
    }

    public void setPaintColor(int color) {
        Log.e("CHECK_CALL", "Set Color");
        // setColor also replaces the alpha with the color's own, so the current alpha is saved and
        // restored; with alpha 128, passing Color.BLUE would otherwise reset it to 255.
        int alpha = this.paint.getAlpha();
        this.paint.setColor(color);
        this.paint.setAlpha(alpha);
        invalidate();
    }

    public void setColorAlpha(int alpha) {
        Log.e("CHECK_CALL", "Set Alpha");
        this.paint.setAlpha(alpha);
        invalidate();
    }
}
