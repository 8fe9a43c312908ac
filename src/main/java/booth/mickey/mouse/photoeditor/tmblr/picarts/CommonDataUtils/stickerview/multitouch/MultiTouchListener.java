package booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.multitouch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Drags (one finger), pinch-scales and rotates (two fingers) the touched view, and reports every
 * event to the callback.
 */
public class MultiTouchListener implements View.OnTouchListener {

    private final TouchCallback callback;
    private final PinchGesture gesture = new PinchGesture();

    public MultiTouchListener(TouchCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Work in the parent's coordinates, which stay put while the view moves.
        MotionEvent e = MotionEvent.obtain(event);
        e.transform(view.getMatrix());
        if (gesture.onEvent(e)) {
            view.setTranslationX(view.getTranslationX() + gesture.dx);
            view.setTranslationY(view.getTranslationY() + gesture.dy);
            view.setScaleX(view.getScaleX() * gesture.scale);
            view.setScaleY(view.getScaleY() * gesture.scale);
            view.setRotation(view.getRotation() + gesture.rotation);
        }
        e.recycle();
        callback.onTouchCallback(view, event);
        return true;
    }
}
