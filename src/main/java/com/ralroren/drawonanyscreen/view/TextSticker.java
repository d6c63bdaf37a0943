/*
 * Stacks a PaintTextView under two small rounded labels inside a FrameLayout: Delete pinned
 * top-start and Edit pinned top-end. The text sits 26dp lower so the labels don't cover it. Its
 * layout params are RelativeLayout params centred in the parent. Touches on the sticker move it by
 * raw-coordinate deltas once they pass the touch slop, and a touch that never passes it counts as
 * a click. setBorderVisibility shows or hides the border and both labels together.
 */
package com.ralroren.drawonanyscreen.view;

// A text sticker built in code: the text with a border, a delete control at its top left and an
// edit control at its top right; dragged with one finger, a tap reaches its click listener.

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TextSticker extends FrameLayout {

    public interface TextStickerListener {
        void onEdit();

        void onDelete();
    }

    public PaintTextView textViewArt;
    private TextView delete, edit;
    private GradientDrawable border;
    private Typeface font;
    private TextStickerListener listener;
    /**
     * downX/downY are where the gesture began, for the slop test; lastX/lastY are the last point
     * already applied to the position.
     */
    private float downX, downY, lastX, lastY;
    private boolean moved;

    public TextSticker(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;

        border = new GradientDrawable();
        // A 2dp white outline, set as the text's background only while the border is visible.
        border.setStroke((int) (2 * density), Color.WHITE);

        textViewArt = new PaintTextView(context);
        // This setTextSize overload takes sp.
        textViewArt.setTextSize(30);
        textViewArt.setGravity(Gravity.CENTER);
        textViewArt.setMinWidth((int) (140 * density));
        textViewArt.setPadding((int) (8 * density), (int) (8 * density), (int) (8 * density), (int) (8 * density));
        FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Leaves room above the text for the two labels.
        textParams.topMargin = (int) (26 * density);
        addView(textViewArt, textParams);

        delete = control(context, "Delete", Color.RED, Gravity.TOP | Gravity.START);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click makes this sticker the one its listener acts on.
                TextSticker.this.performClick();
                ((ViewGroup) TextSticker.this.getParent()).removeView(TextSticker.this);
                // Runs after removal, so the listener sees the sticker already out of its parent.
                listener.onDelete();
            }
        });
        edit = control(context, "Edit", Color.BLUE, Gravity.TOP | Gravity.END);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with Delete, the sticker's own click listener runs before onEdit.
                TextSticker.this.performClick();
                listener.onEdit();
            }
        });

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(params);
        // A new sticker starts with its border and labels shown.
        setBorderVisibility(true);
    }

    private TextView control(Context context, String word, int color, int gravity) {
        float density = getResources().getDisplayMetrics().density;
        TextView control = new TextView(context);
        control.setText(word);
        control.setTextSize(12);
        control.setTextColor(Color.WHITE);
        control.setPadding((int) (6 * density), (int) (2 * density), (int) (6 * density), (int) (2 * density));
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(10 * density);
        control.setBackground(background);
        // Added after the text, so the FrameLayout draws the label over it.
        addView(control, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
        return control;
    }

    public void setOnEditListner(TextStickerListener listener) {
        this.listener = listener;
    }

    public void setText(String text) {
        textViewArt.setText(text);
    }

    public void setColorText(int color) {
        textViewArt.setTextColor(color);
    }

    public void setFont(Typeface font) {
        this.font = font;
        textViewArt.setTypeface(font);
    }

    public Typeface getFont() {
        return font;
    }

    public void setBorderVisibility(boolean visible) {
        // INVISIBLE labels keep their space, so the sticker's size stays the same when the border
        // is hidden.
        textViewArt.setBackground(visible ? border : null);
        delete.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        edit.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw coordinates, since moving the sticker moves its own coordinate system.
        float x = event.getRawX();
        float y = event.getRawY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                moved = false;
                // Any touch on the sticker shows the border and labels again.
                setBorderVisibility(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Once the distance passes the slop, moved stays true for the rest of the gesture,
                // so later small motions still move the sticker.
                if (Math.hypot(x - downX, y - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    moved = true;
                }
                if (moved) {
                    // lastX still equals the down point on the first real move, so the distance
                    // covered within the slop is applied too.
                    setX(getX() + x - lastX);
                    setY(getY() + y - lastY);
                    lastX = x;
                    lastY = y;
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Only a touch that never passed the slop counts as a tap. CANCEL falls to the
                // default and clicks nothing.
                if (!moved) {
                    performClick();
                }
                return true;
        }
        return true;
    }
}
