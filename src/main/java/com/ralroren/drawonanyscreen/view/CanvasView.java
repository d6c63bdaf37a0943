/*
 * Records finger gestures as Path objects, each paired with a Paint that copies the current
 * settings at touch-down. onDraw replays these pairs up to historyPointer. onTouchEvent starts a
 * new stroke on down and drops any strokes past the pointer first. updatePath then reshapes the
 * newest stroke on each move or up, according to the current Drawer. undo and redo only move the
 * pointer, so hidden strokes survive until the next new stroke. Colour, width, opacity and mode
 * changes apply only to strokes begun after them, while setBaseColor repaints at once.
 */
package com.ralroren.drawonanyscreen.view;

// The transparent drawing surface of the overlay: strokes and shapes drawn with the finger, kept as a
// list of paths with their paints so undo/redo can step through them.

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class CanvasView extends View {

    public enum Mode {
        DRAW,
        ERASER
    }

    public enum Drawer {
        PEN,
        LINE,
        RECTANGLE,
        CIRCLE,
        ELLIPSE,
        QUADRATIC_BEZIER,
        QUBIC_BEZIER
    }

    public interface DrawListener {
        void onDraw();
    }

    /**
     * pathLists and paintLists are parallel: index i of each belongs to the same stroke, and
     * onTouchEvent always adds and removes them in pairs.
     */
    private ArrayList<Path> pathLists = new ArrayList<>();
    private ArrayList<Paint> paintLists = new ArrayList<>();
    // Number of strokes in pathLists that are shown; the ones after it can be redone.
    private int historyPointer = 0;

    private Mode mode = Mode.DRAW;
    private Drawer drawer = Drawer.PEN;
    /**
     * Colour 0 is fully transparent, so the screen below shows through until setBaseColor sets
     * something else.
     */
    private int baseColor = 0;
    private int paintStrokeColor = 0xFF000000;
    private float paintStrokeWidth = 3f;
    private int opacity = 255;

    /**
     * The touch-down point. The shape drawers rebuild their whole shape from it on every move.
     */
    private float startX, startY;
    // The points of the current gesture; the Bezier drawers take their control points from it.
    private ArrayList<PointF> points = new ArrayList<>();
    private DrawListener drawListener;

    public CanvasView(Context context) {
        super(context);
    }

    public CanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * An eraser paint gets CLEAR and no colour. A draw paint gets the stroke colour, then setAlpha
     * replaces that colour's own alpha. For example, 0xFF000000 with opacity 128 draws
     * half-transparent black.
     */
    private Paint createPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(paintStrokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        if (mode == Mode.ERASER) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            paint.setColor(paintStrokeColor);
            paint.setAlpha(opacity);
        }
        return paint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(baseColor);
        // The strokes go into their own layer so the eraser's CLEAR only wipes strokes.
        int layer = canvas.saveLayer(null, null);
        // Only the first historyPointer strokes are painted; undone strokes stay in the lists but
        // are skipped.
        for (int i = 0; i < historyPointer; i++) {
            canvas.drawPath(pathLists.get(i), paintLists.get(i));
        }
        canvas.restoreToCount(layer);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The listener hears of each gesture at its start, before the new stroke is added.
                if (drawListener != null) {
                    drawListener.onDraw();
                }
                startX = x;
                startY = y;
                points.clear();
                points.add(new PointF(x, y));
                // Drops the redo history. With 5 strokes and the pointer at 3 after two undos,
                // strokes 4 and 5 are removed; the new stroke becomes index 3 and the pointer
                // becomes 4.
                while (pathLists.size() > historyPointer) {
                    pathLists.remove(pathLists.size() - 1);
                    paintLists.remove(paintLists.size() - 1);
                }
                Path path = new Path();
                path.moveTo(x, y);
                pathLists.add(path);
                paintLists.add(createPaint());
                historyPointer++;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
            // MOVE and UP both add the point and reshape the stroke. Any other action, such as
            // CANCEL, returns false and leaves the stroke as it is.
            case MotionEvent.ACTION_UP:
                points.add(new PointF(x, y));
                updatePath(pathLists.get(historyPointer - 1), x, y);
                invalidate();
                return true;
        }
        return false;
    }

    private void updatePath(Path path, float x, float y) {
        // PEN extends its path point by point. Every other drawer resets the path and rebuilds it
        // from the start point to the current one, so only the last shape remains.
        if (drawer == Drawer.PEN) {
            path.lineTo(x, y);
            return;
        }
        path.reset();
        switch (drawer) {
            case LINE:
                path.moveTo(startX, startY);
                path.lineTo(x, y);
                break;
            case RECTANGLE:
                // min and max keep the rectangle valid when the finger moves up or left of the
                // start point.
                path.addRect(Math.min(startX, x), Math.min(startY, y), Math.max(startX, x), Math.max(startY, y), Path.Direction.CW);
                break;
            case CIRCLE:
                // Centred on the down point, with the finger's distance as radius: down at
                // (100,100) and finger at (130,140) give radius 50.
                path.addCircle(startX, startY, (float) Math.hypot(x - startX, y - startY), Path.Direction.CW);
                break;
            case ELLIPSE:
                path.addOval(new RectF(Math.min(startX, x), Math.min(startY, y), Math.max(startX, x), Math.max(startY, y)), Path.Direction.CW);
                break;
            case QUADRATIC_BEZIER:
                // The control point is the gesture's middle point.
                PointF c = points.get(points.size() / 2);
                // With 7 points the control is index 3. On the first move there are 2 points, so
                // index 1, the current point, is used.
                path.moveTo(startX, startY);
                path.quadTo(c.x, c.y, x, y);
                break;
            case QUBIC_BEZIER:
                // The control points are the gesture's points at one and two thirds.
                PointF c1 = points.get(points.size() / 3);
                PointF c2 = points.get(points.size() * 2 / 3);
                // With 9 points the controls are indices 3 and 6. With 2 points they are indices 0
                // and 1.
                path.moveTo(startX, startY);
                path.cubicTo(c1.x, c1.y, c2.x, c2.y, x, y);
                break;
        }
    }

    /**
     * Hides the newest shown stroke. It returns false at zero so the caller can tell there was
     * nothing to undo.
     */
    public boolean undo() {
        if (historyPointer > 0) {
            historyPointer--;
            invalidate();
            return true;
        }
        return false;
    }

    /**
     * Shows the next hidden stroke. It returns false once every stored stroke is shown.
     */
    public boolean redo() {
        if (historyPointer < pathLists.size()) {
            historyPointer++;
            invalidate();
            return true;
        }
        return false;
    }

    public void drawListener(DrawListener listener) {
        this.drawListener = listener;
    }

    /**
     * Takes effect at the next touch-down, since createPaint reads the mode there.
     */
    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setDrawer(Drawer drawer) {
        this.drawer = drawer;
    }

    public void setBaseColor(int color) {
        this.baseColor = color;
        invalidate();
    }

    public int getPaintStrokeColor() {
        return paintStrokeColor;
    }

    public void setPaintStrokeColor(int color) {
        this.paintStrokeColor = color;
    }

    public void setPaintStrokeWidth(float width) {
        this.paintStrokeWidth = width;
    }

    /**
     * Passed to Paint.setAlpha, so it is read in the 0–255 range.
     */
    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }
}
