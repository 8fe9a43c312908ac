package booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.multitouch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Drags (one finger), pinch-scales and rotates (two fingers) the touched view, and reports every
 * event to the callback.
 */
public class MultiTouchListener implements View.OnTouchListener {

    private final TouchCallback callback;
    private float lastX, lastY, lastSpan, lastAngle;

    public MultiTouchListener(TouchCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Work in the parent's coordinates, which stay put while the view moves.
        MotionEvent e = MotionEvent.obtain(event);
        e.transform(view.getMatrix());
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                start(e, -1);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                start(e, e.getActionIndex());
                break;
            case MotionEvent.ACTION_MOVE:
                if (e.getPointerCount() >= 2) {
                    float x = (e.getX(0) + e.getX(1)) / 2, y = (e.getY(0) + e.getY(1)) / 2;
                    float span = span(e, 0, 1), angle = angle(e, 0, 1);
                    view.setTranslationX(view.getTranslationX() + x - lastX);
                    view.setTranslationY(view.getTranslationY() + y - lastY);
                    if (lastSpan > 0) {
                        view.setScaleX(view.getScaleX() * span / lastSpan);
                        view.setScaleY(view.getScaleY() * span / lastSpan);
                    }
                    view.setRotation(view.getRotation() + angle - lastAngle);
                    lastX = x;
                    lastY = y;
                    lastSpan = span;
                    lastAngle = angle;
                } else {
                    view.setTranslationX(view.getTranslationX() + e.getX() - lastX);
                    view.setTranslationY(view.getTranslationY() + e.getY() - lastY);
                    lastX = e.getX();
                    lastY = e.getY();
                }
                break;
        }
        e.recycle();
        callback.onTouchCallback(view, event);
        return true;
    }

    // Takes the gesture's base from the pointers that stay down (skip = the one lifting, or -1).
    private void start(MotionEvent e, int skip) {
        int a = -1, b = -1;
        for (int i = 0; i < e.getPointerCount(); i++) {
            if (i == skip) continue;
            if (a < 0) a = i;
            else if (b < 0) b = i;
        }
        if (a < 0) return;
        if (b < 0) {
            lastX = e.getX(a);
            lastY = e.getY(a);
        } else {
            lastX = (e.getX(a) + e.getX(b)) / 2;
            lastY = (e.getY(a) + e.getY(b)) / 2;
            lastSpan = span(e, a, b);
            lastAngle = angle(e, a, b);
        }
    }

    private static float span(MotionEvent e, int a, int b) {
        return (float) Math.hypot(e.getX(a) - e.getX(b), e.getY(a) - e.getY(b));
    }

    private static float angle(MotionEvent e, int a, int b) {
        return (float) Math.toDegrees(Math.atan2(e.getY(a) - e.getY(b), e.getX(a) - e.getX(b)));
    }
}
