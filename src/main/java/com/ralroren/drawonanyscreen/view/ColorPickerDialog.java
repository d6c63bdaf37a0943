/*
 * Builds its whole layout in onCreate: a touch field, a preview strip and an OK button stacked
 * vertically with 16dp padding. Each touch on the field turns the point into a colour, using the
 * same blend the field draws. It stores that colour in color and updates the preview. The listener
 * is called only from OK, which also dismisses the dialog. Closing the dialog any other way leaves
 * the listener uncalled.
 */
package com.ralroren.drawonanyscreen.view;

// A small colour picker dialog built in code: a field of hues (left to right) from white through the
// hue to black (top to bottom), a preview of the picked colour, and OK, which hands it to the listener.

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class ColorPickerDialog extends Dialog {

    public interface OnColorChangedListener {
        void colorChanged(int color);
    }

    private OnColorChangedListener listener;
    private int color;

    public ColorPickerDialog(Context context, int initialColor, OnColorChangedListener listener) {
        super(context);
        this.listener = listener;
        this.color = initialColor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        // Converts dp to pixels: at density 2, the 16dp padding becomes 32px.
        float density = context.getResources().getDisplayMetrics().density;

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * density);
        layout.setPadding(padding, padding, padding, padding);

        final View preview = new View(context);
        // The preview starts with the initial colour, which OK returns if the field is never
        // touched.
        preview.setBackgroundColor(color);

        View field = new View(context) {
            private Paint paint = new Paint();

            @Override
            protected void onDraw(Canvas canvas) {
                // Hues spread evenly left to right, since the positions are null, from red back to
                // red.
                paint.setShader(new LinearGradient(0, 0, getWidth(), 0,
                        new int[]{Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED}, null, Shader.TileMode.CLAMP));
                canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
                // Over the hues: white fading to transparent down to the middle, then transparent
                // to black. Both stops at 0.5 are transparent, so the pure hue shows along the
                // middle line.
                paint.setShader(new LinearGradient(0, 0, 0, getHeight(),
                        new int[]{Color.WHITE, 0x00FFFFFF, 0x00000000, Color.BLACK}, new float[]{0f, 0.5f, 0.5f, 1f}, Shader.TileMode.CLAMP));
                canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
            }
        };
        field.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Clamped to 0..1, because a finger dragged past the field's edge reports
                // coordinates outside it.
                float x = Math.max(0f, Math.min(event.getX() / v.getWidth(), 1f));
                float y = Math.max(0f, Math.min(event.getY() / v.getHeight(), 1f));
                // The cap keeps the hue below 360. For example, x = 0.5 gives hue 180, pure cyan
                // (0,255,255).
                int pure = Color.HSVToColor(new float[]{Math.min(x * 360f, 359.9f), 1f, 1f});
                // The same blend the field shows: white to the hue in the upper half, the hue to
                // black in the lower half.
                if (y < 0.5f) {
                    // y = 0.25 gives f = 0.5, which turns cyan (0,255,255) into (127,255,255),
                    // halfway to white.
                    float f = y * 2f;
                    color = Color.rgb((int) (255 + (Color.red(pure) - 255) * f), (int) (255 + (Color.green(pure) - 255) * f), (int) (255 + (Color.blue(pure) - 255) * f));
                } else {
                    // y = 0.75 gives f = 0.5, which turns cyan into (0,127,127), halfway to black.
                    float f = 1f - (y - 0.5f) * 2f;
                    color = Color.rgb((int) (Color.red(pure) * f), (int) (Color.green(pure) * f), (int) (Color.blue(pure) * f));
                }
                preview.setBackgroundColor(color);
                return true;
            }
        });
        // The field fills the width and is 180dp tall.
        layout.addView(field, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (180 * density)));

        LinearLayout.LayoutParams previewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (40 * density));
        previewParams.topMargin = padding;
        layout.addView(preview, previewParams);

        Button ok = new Button(context);
        ok.setText("OK");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands over the last touched colour, or the initial one if the field was never
                // touched.
                listener.colorChanged(color);
                dismiss();
            }
        });
        layout.addView(ok, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(layout);
    }
}
