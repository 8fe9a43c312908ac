/*
 * Records each stroke as a list of stamp centres together with the brush bitmap that was current
 * when the stroke began, so later brush changes don't alter earlier strokes. onTouchEvent adds
 * points, undo and clear drop strokes and invalidate, and onDraw stamps every point of every
 * stroke again on each redraw. Nothing is flattened into a bitmap, so drawing cost grows with the
 * total number of stamps.
 */
package booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.Brusheffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Transparent overlay for the magic brush: each finger stroke stamps the chosen brush bitmap along
 * its path. While brushLocked is set, touches pass through.
 */
public class OverlayBrushView extends View {

    private static class Stroke {
        final Bitmap brush;
        final List<PointF> points = new ArrayList<>();

        Stroke(Bitmap brush) {
            this.brush = brush;
        }
    }

    /**
     * Starts locked, so the view ignores touches until a caller clears this flag and sets a brush.
     */
    public boolean brushLocked = true;
    private final List<Stroke> strokes = new ArrayList<>();
    private Bitmap brush;

    public OverlayBrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBrush(Bitmap brush) {
        this.brush = brush;
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
            invalidate();
        }
    }

    public void clear() {
        strokes.clear();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch reach the views underneath.
        if (brushLocked || brush == null) return false;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            Stroke stroke = new Stroke(brush);
            stroke.points.add(new PointF(event.getX(), event.getY()));
            strokes.add(stroke);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !strokes.isEmpty()) {
            Stroke stroke = strokes.get(strokes.size() - 1);
            // One stamp every half brush width along the path.
            float step = Math.max(4, stroke.brush.getWidth() / 2f);
            // Walks the batched historical samples and then the current one; the inclusive bound
            // adds the current sample as the final step.
            for (int h = 0; h <= event.getHistorySize(); h++) {
                float x = h < event.getHistorySize() ? event.getHistoricalX(h) : event.getX();
                float y = h < event.getHistorySize() ? event.getHistoricalY(h) : event.getY();
                PointF last = stroke.points.get(stroke.points.size() - 1);
                float d = (float) Math.hypot(x - last.x, y - last.y);
                // Stamps go at whole steps measured from the last stamp, not from the raw sample,
                // so a remainder shorter than one step carries over. Example: with step 20, last
                // stamp at (0,0) and a sample at (50,0), stamps land at 20 and 40, and the next
                // sample is measured from 40. When d is 0 the loop does not run, so nothing is
                // divided by zero.
                for (float s = step; s <= d; s += step) {
                    stroke.points.add(new PointF(last.x + (x - last.x) * s / d, last.y + (y - last.y) * s / d));
                }
            }
            invalidate();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Stroke stroke : strokes) {
            for (PointF p : stroke.points) {
                // Each stamp is centred on its point.
                canvas.drawBitmap(stroke.brush, p.x - stroke.brush.getWidth() / 2f,
                        p.y - stroke.brush.getHeight() / 2f, null);
            }
        }
    }
}
