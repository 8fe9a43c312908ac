package booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.zoom;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.multitouch.PinchGesture;

/**
 * Pinch zoom and drag for an ImageView. The view keeps its scale type until the first touch,
 * which takes over the fitted image matrix; resetZoom puts the scale type back.
 */
public class PhotoZoomHelper implements View.OnTouchListener {

    private final ImageView imageView;
    private final Matrix matrix = new Matrix();
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private final PinchGesture gesture = new PinchGesture();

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
        if (gesture.onEvent(event)) {
            matrix.postTranslate(gesture.dx, gesture.dy);
            matrix.postScale(gesture.scale, gesture.scale, gesture.x, gesture.y);
            imageView.setImageMatrix(matrix);
        }
        return true;
    }
}
