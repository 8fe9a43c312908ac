/*
 * Maps the thumb position to a colour by blending linearly between three stops, and draws the same
 * stops as a gradient along a rounded bar, so the thumb's fill matches the bar beneath it.
 * onSizeChanged lays out the bar and its shader from the view size, onTouchEvent turns the touch x
 * into a position, and setColorBarPosition clamps it, redraws and notifies. A listener must be set
 * before the first touch or setColorBarPosition call, because the notification is made without a
 * null check.
 */
package booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.colorSeekBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal colour bar (positions 0..100, cool blue through white to warm orange) with a thumb.
 * The listener hears the position, the alpha bar position (always 0: there is no alpha bar) and the colour.
 */
public class ColorSeekBar extends View {

    public interface OnColorChangeListener {
        void onColorChange(int colorBarPosition, int alphaBarPosition, int color);
    }

    /**
     * Evenly spaced stops: position 0 is the first colour, 50 the second and 100 the third.
     */
    private static final int[] COLORS = {0xFF6A9EFF, Color.WHITE, 0xFFFFA54F};

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();
    private final float thumbRadius;
    /**
     * Starts at the middle stop, white; setColorBarPosition keeps it within 0..100.
     */
    private int colorBarPosition = 50;
    private OnColorChangeListener onColorChangeListener;

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are given in dp and converted to pixels.
        thumbRadius = 10 * density;
        thumbPaint.setStrokeWidth(2 * density);
    }

    public void setOnColorChangeListener(OnColorChangeListener onColorChangeListener) {
        this.onColorChangeListener = onColorChangeListener;
    }

    public void setColorBarPosition(int position) {
        // Clamps out-of-range input; for example, a touch left of the bar that gives -12 becomes
        // 0.
        colorBarPosition = Math.max(0, Math.min(100, position));
        invalidate();
        onColorChangeListener.onColorChange(colorBarPosition, 0, getColor());
    }

    // The colour at the current position, blended between the two neighbouring bar colours.
    private int getColor() {
        // Example: position 75 gives f = 1.5, i = 1 and t = 0.5, halfway between white and orange.
        float f = colorBarPosition / 100f * (COLORS.length - 1);
        // At position 100, f = 2 would index past the last stop, so i is capped at 1 and t becomes
        // 1, giving exactly the last colour.
        int i = Math.min((int) f, COLORS.length - 2);
        float t = f - i;
        int a = COLORS[i], b = COLORS[i + 1];
        return Color.rgb(
                Math.round(Color.red(a) + (Color.red(b) - Color.red(a)) * t),
                Math.round(Color.green(a) + (Color.green(b) - Color.green(a)) * t),
                Math.round(Color.blue(a) + (Color.blue(b) - Color.blue(a)) * t));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height defaults to three thumb radii, which fits the thumb's diameter with some margin,
        // unless the parent sets it.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (thumbRadius * 3), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The bar is inset by 1.5 radii on each side so the thumb circle stays inside the view at
        // positions 0 and 100, and it is one radius tall, centred vertically.
        bar.set(thumbRadius * 1.5f, h / 2f - thumbRadius / 2, w - thumbRadius * 1.5f, h / 2f + thumbRadius / 2);
        // Null positions spread the stops evenly, matching how getColor blends them; CLAMP repeats
        // the end colours beyond the bar.
        barPaint.setShader(new LinearGradient(bar.left, 0, bar.right, 0, COLORS, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(bar, bar.height() / 2, bar.height() / 2, barPaint);
        // The inverse of the mapping in onTouchEvent.
        float x = bar.left + bar.width() * colorBarPosition / 100f;
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(getColor());
        canvas.drawCircle(x, bar.centerY(), thumbRadius, thumbPaint);
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setColor(Color.DKGRAY);
        canvas.drawCircle(x, bar.centerY(), thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // The bar.width() > 0 check avoids dividing by zero before layout. Example: a bar from 30
        // to 330 px and a touch at 105 give round(75 / 300 * 100) = 25.
        if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) && bar.width() > 0) {
            setColorBarPosition(Math.round((event.getX() - bar.left) / bar.width() * 100));
        }
        // Returns true for every action, so the view keeps receiving the rest of the gesture.
        return true;
    }
}
