package booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.multitouch.PinchGesture;

/**
 * A canvas-sized view drawing one sticker bitmap under a matrix. In edit mode it shows a frame and
 * a delete handle; touching the bitmap selects it, one finger drags it, two fingers scale and rotate it.
 */
public class StickerView extends View {

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerView stickerView);
    }

    private final Matrix matrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleRadius;
    private Bitmap bitmap;
    private boolean inEdit, placed;
    private OperationListener operationListener;
    private final PinchGesture gesture = new PinchGesture();

    public StickerView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        handleRadius = 12 * density;
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        handlePaint.setStrokeWidth(2 * density);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        placed = false;
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || getWidth() == 0) return;
        if (!placed) {
            // Centred, and shrunk to at most half of the canvas.
            float scale = Math.min(1f, Math.min(getWidth(), getHeight()) / 2f
                    / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            matrix.setScale(scale, scale);
            matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2,
                    (getHeight() - bitmap.getHeight() * scale) / 2);
            placed = true;
        }
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (inEdit) {
            float[] p = corners();
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(p[i], p[i + 1], p[(i + 2) % 8], p[(i + 3) % 8], framePaint);
            }
            float r = handleRadius, x = handleRadius / 2;
            handlePaint.setStyle(Paint.Style.FILL);
            handlePaint.setColor(Color.RED);
            canvas.drawCircle(p[0], p[1], r, handlePaint);
            handlePaint.setColor(Color.WHITE);
            canvas.drawLine(p[0] - x, p[1] - x, p[0] + x, p[1] + x, handlePaint);
            canvas.drawLine(p[0] - x, p[1] + x, p[0] + x, p[1] - x, handlePaint);
        }
    }

    // Top-left, top-right, bottom-right, bottom-left corners on screen; the handle sits on the first.
    private float[] corners() {
        float[] p = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(p);
        return p;
    }

    private boolean onBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) return false;
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) return false;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (inEdit) {
                float[] p = corners();
                if (Math.hypot(event.getX() - p[0], event.getY() - p[1]) <= handleRadius) {
                    operationListener.onDeleteClick();
                    return true;
                }
            }
            if (!onBitmap(event.getX(), event.getY())) return false;
            operationListener.onEdit(this);
        }
        if (gesture.onEvent(event)) {
            matrix.postTranslate(gesture.dx, gesture.dy);
            matrix.postScale(gesture.scale, gesture.scale, gesture.x, gesture.y);
            matrix.postRotate(gesture.rotation, gesture.x, gesture.y);
            invalidate();
        }
        return true;
    }
}
