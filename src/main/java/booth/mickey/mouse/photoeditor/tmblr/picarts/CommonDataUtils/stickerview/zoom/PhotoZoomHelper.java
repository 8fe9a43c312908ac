package booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.zoom;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Pinch zoom and drag for an ImageView. The view keeps its scale type until the first touch,
 * which takes over the fitted image matrix; resetZoom puts the scale type back.
 */
public class PhotoZoomHelper implements View.OnTouchListener {

    private final ImageView imageView;
    private final Matrix matrix = new Matrix();
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private float lastX, lastY, lastSpan;

    public PhotoZoomHelper(ImageView imageView) {
        this.imageView = imageView;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        imageView.setScaleType(scaleType);
    }

    public void enableZoom() {
        imageView.setOnTouchListener(this);
    }

    public void resetZoom() {
        imageView.setScaleType(scaleType);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (imageView.getScaleType() != ImageView.ScaleType.MATRIX) {
            matrix.set(imageView.getImageMatrix());
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
            imageView.setImageMatrix(matrix);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                start(event, -1);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                start(event, event.getActionIndex());
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    float x = (event.getX(0) + event.getX(1)) / 2, y = (event.getY(0) + event.getY(1)) / 2;
                    float span = span(event, 0, 1);
                    matrix.postTranslate(x - lastX, y - lastY);
                    if (lastSpan > 0) matrix.postScale(span / lastSpan, span / lastSpan, x, y);
                    lastX = x;
                    lastY = y;
                    lastSpan = span;
                } else {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                imageView.setImageMatrix(matrix);
                break;
        }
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
        }
    }

    private static float span(MotionEvent e, int a, int b) {
        return (float) Math.hypot(e.getX(a) - e.getX(b), e.getY(a) - e.getY(b));
    }
}
