package booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.multitouch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Receives every touch event a MultiTouchListener handles.
 */
public interface TouchCallback {
    void onTouchCallback(View view, MotionEvent event);
}
