// Stand-in for SimpleCropView's CropImageView: shows the image with a centred crop frame of the chosen ratio.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.LoadCallback;

import java.io.InputStream;

/**
 * There is no touch handling, so the crop frame stays centred at its largest size for the ratio;
 * in the library the user drags and resizes it.
 */
public class CropImageView extends ImageView {

    public enum CropMode {
        FREE(0, 0), SQUARE(1, 1), RATIO_4_3(4, 3), RATIO_16_9(16, 9), RATIO_3_4(3, 4), RATIO_9_16(9, 16);

        final int ratioX;
        final int ratioY;

        CropMode(int ratioX, int ratioY) {
            this.ratioX = ratioX;
            this.ratioY = ratioY;
        }
    }

    public enum ShowMode {
        SHOW_ALWAYS, SHOW_ON_TOUCH
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    private CropMode cropMode = CropMode.SQUARE;
    private ShowMode handleShowMode = ShowMode.SHOW_ALWAYS;
    private ShowMode guideShowMode = ShowMode.SHOW_ALWAYS;
    private int frameColor = Color.WHITE;
    private int handleColor = Color.WHITE;
    private int guideColor = Color.WHITE;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        invalidate();
    }

    public void setHandleShowMode(ShowMode mode) {
        handleShowMode = mode;
        invalidate();
    }

    public void setGuideShowMode(ShowMode mode) {
        guideShowMode = mode;
        invalidate();
    }

    public void setFrameColor(int color) {
        frameColor = color;
        invalidate();
    }

    public void setHandleColor(int color) {
        handleColor = color;
        invalidate();
    }

    public void setGuideColor(int color) {
        guideColor = color;
        invalidate();
    }

    /** Decodes the Uri off the main thread; the image and the callback come back on the main thread. */
    public void startLoad(final Uri uri, final LoadCallback callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap decoded = null;
                try {
                    InputStream in = getContext().getContentResolver().openInputStream(uri);
                    try {
                        decoded = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } catch (Exception e) {
                    Log.w("CropImageView", "cannot load " + uri, e);
                }
                final Bitmap result = decoded;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            callback.onError();
                            return;
                        }
                        bitmap = result;
                        setImageBitmap(result);
                        callback.onSuccess();
                    }
                });
            }
        }).start();
    }

    /** The part of the bitmap inside the crop frame, or null before an image is loaded. */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null) {
            return null;
        }
        Rect frame = getFrame();
        return Bitmap.createBitmap(bitmap, frame.left, frame.top, frame.width(), frame.height());
    }

    /** The largest centred frame of the crop ratio inside the bitmap, in bitmap pixels. */
    private Rect getFrame() {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (cropMode != CropMode.FREE) {
            if ((long) w * cropMode.ratioY >= (long) h * cropMode.ratioX) {
                w = Math.max(1, (int) ((long) h * cropMode.ratioX / cropMode.ratioY));
            } else {
                h = Math.max(1, (int) ((long) w * cropMode.ratioY / cropMode.ratioX));
            }
        }
        int left = (bitmap.getWidth() - w) / 2;
        int top = (bitmap.getHeight() - h) / 2;
        return new Rect(left, top, left + w, top + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || getDrawable() == null) {
            return;
        }
        // Bitmap pixels -> drawable bounds (they differ when the drawable is density-scaled) -> view.
        RectF frame = new RectF(getFrame());
        Matrix matrix = new Matrix(getImageMatrix());
        matrix.preScale((float) getDrawable().getIntrinsicWidth() / bitmap.getWidth(),
                (float) getDrawable().getIntrinsicHeight() / bitmap.getHeight());
        matrix.mapRect(frame);
        frame.offset(getPaddingLeft(), getPaddingTop());
        float density = getResources().getDisplayMetrics().density;

        paint.setStyle(Paint.Style.STROKE);
        // With no touch ever handled, SHOW_ON_TOUCH hides the guides for good; the library shows
        // them while the frame is touched.
        if (guideShowMode == ShowMode.SHOW_ALWAYS) {
            paint.setColor(guideColor);
            paint.setStrokeWidth(density);
            for (int i = 1; i < 3; i++) {
                float x = frame.left + frame.width() * i / 3;
                float y = frame.top + frame.height() * i / 3;
                canvas.drawLine(x, frame.top, x, frame.bottom, paint);
                canvas.drawLine(frame.left, y, frame.right, y, paint);
            }
        }
        paint.setColor(frameColor);
        paint.setStrokeWidth(2 * density);
        // Only the frame outline is drawn; the library also dims the image outside the frame with
        // an overlay colour.
        canvas.drawRect(frame, paint);
        // As with the guides, SHOW_ON_TOUCH means the handles are never drawn here.
        if (handleShowMode == ShowMode.SHOW_ALWAYS) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(handleColor);
            float radius = 7 * density;
            canvas.drawCircle(frame.left, frame.top, radius, paint);
            canvas.drawCircle(frame.right, frame.top, radius, paint);
            canvas.drawCircle(frame.left, frame.bottom, radius, paint);
            canvas.drawCircle(frame.right, frame.bottom, radius, paint);
        }
    }
}
