/*
 * Holds one bitmap and a Matrix from bitmap to view coordinates. Drawing, hit tests and control
 * positions all go through that matrix, so dragging, scaling and rotating only post changes onto
 * it. place() fits the bitmap once, waiting until both a bitmap and a nonzero size exist, in
 * either order. A touch down picks a mode (delete, rotate-scale or drag), and moves apply it until
 * up or cancel. In edit status the frame and controls are drawn and can be hit.
 */
package com.ralroren.drawonanyscreen.view;

// An image sticker: the bitmap drawn through a Matrix, moved with one finger, scaled and rotated by
// its bottom-right handle and deleted by its top-left control while it is in edit status.

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class StickerView extends View {

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerView stickerView);

        void onTop(StickerView stickerView);
    }

    /**
     * The touch modes that ACTION_DOWN picks and ACTION_MOVE acts on.
     */
    private static final int NONE = 0, DRAG = 1, ROTATE_SCALE = 2;

    private Bitmap bitmap;
    private Matrix matrix = new Matrix();
    /**
     * Once set, later size changes keep the user's transform. setBitmap clears it so a new bitmap
     * is fitted afresh.
     */
    private boolean placed;
    private boolean inEdit;
    private OperationListener operationListener;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 14dp, used both as the controls' drawn radius and as their hit radius.
     */
    private float controlRadius;
    private int touchMode = NONE;
    private float lastX, lastY;

    public StickerView(Context context) {
        super(context);
        controlRadius = 14 * getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        placed = false;
        place();
        invalidate();
    }

    public void setOperaListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    public void setInEditStatus(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    // Fits the bitmap into half of the view, centred, once the view has a size.
    private void place() {
        if (placed || bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // A view of 1000×800 and a bitmap of 400×200 give min(1.25, 2.0) = 1.25. The bitmap is
        // drawn 500×250 and moved by (250, 275) to centre it.
        float scale = Math.min(getWidth() / 2f / bitmap.getWidth(), getHeight() / 2f / bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f, (getHeight() - bitmap.getHeight() * scale) / 2f);
        placed = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        place();
    }

    // The corners of the drawn bitmap: top-left, top-right, bottom-right, bottom-left.
    private float[] corners() {
        // Returned as x,y pairs: c[0],c[1] is top-left, where delete sits, and c[4],c[5] is
        // bottom-right, where the handle sits.
        float[] pts = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(pts);
        return pts;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, null);
        if (!inEdit) {
            return;
        }
        float[] c = corners();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        for (int i = 0; i < 4; i++) {
            // The modulo wraps the last edge back to the start: i = 3 joins bottom-left
            // (c[6],c[7]) to top-left (c[0],c[1]), closing the frame.
            canvas.drawLine(c[i * 2], c[i * 2 + 1], c[(i * 2 + 2) % 8], c[(i * 2 + 3) % 8], paint);
        }
        // The delete control: a red circle with a white cross.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);
        canvas.drawCircle(c[0], c[1], controlRadius, paint);
        paint.setColor(Color.WHITE);
        float d = controlRadius / 2;
        canvas.drawLine(c[0] - d, c[1] - d, c[0] + d, c[1] + d, paint);
        canvas.drawLine(c[0] - d, c[1] + d, c[0] + d, c[1] - d, paint);
        // The scale and rotate handle: a blue circle with a white ring.
        paint.setColor(Color.BLUE);
        canvas.drawCircle(c[4], c[5], controlRadius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(c[4], c[5], d, paint);
    }

    private boolean onBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        // Maps the touch back into bitmap space, so the bounds test still holds after rotation or
        // scaling.
        matrix.invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                // Delete is tested before anything else, so where it overlaps the bitmap the tap
                // deletes.
                if (inEdit && Math.hypot(x - c[0], y - c[1]) <= controlRadius) {
                    touchMode = NONE;
                    operationListener.onDeleteClick();
                    return true;
                }
                if (inEdit && Math.hypot(x - c[4], y - c[5]) <= controlRadius) {
                    touchMode = ROTATE_SCALE;
                } else if (onBitmap(x, y)) {
                    touchMode = DRAG;
                    bringToFront();
                    operationListener.onTop(this);
                    operationListener.onEdit(this);
                } else {
                    // Touches outside the bitmap and controls are declined, so this view gets no
                    // further events for that gesture.
                    return false;
                }
                // The first move is then measured from the down point.
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == DRAG) {
                    // Moves the sticker by the finger's change since the last event.
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (touchMode == ROTATE_SCALE) {
                    // Scale by the change of distance to the centre, turn by the change of angle.
                    float[] centre = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
                    matrix.mapPoints(centre);
                    float distance = (float) Math.hypot(x - centre[0], y - centre[1]);
                    float lastDistance = (float) Math.hypot(lastX - centre[0], lastY - centre[1]);
                    // A move across the ±180° line gives, say, −358°, which turns the same as +2°.
                    float degrees = (float) Math.toDegrees(Math.atan2(y - centre[1], x - centre[0]) - Math.atan2(lastY - centre[1], lastX - centre[0]));
                    // Near the centre the handle would shrink the sticker to nothing.
                    if (distance > controlRadius && lastDistance > controlRadius) {
                        // A distance of 150 after 100 scales by 1.5 about the current centre.
                        matrix.postScale(distance / lastDistance, distance / lastDistance, centre[0], centre[1]);
                    }
                    // The turn is applied even when the scale was skipped near the centre.
                    matrix.postRotate(degrees, centre[0], centre[1]);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchMode = NONE;
                return true;
        }
        // Other actions, such as extra pointers, are consumed without effect.
        return true;
    }
}
