package booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.progressview;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Indeterminate spinner centred over the activity's content frame.
 */
public class ProgressView {
    private Activity activity;
    private ProgressBar progressBar;

    public ProgressView(Activity activity) {
        this.activity = activity;
        progressBar = new ProgressBar(activity);
        progressBar.setIndeterminate(true);
    }

    public void setColor(int color) {
        progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public void run() {
        if (progressBar.getParent() == null) {
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            content.addView(progressBar, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }

    public void stop() {
        if (progressBar.getParent() != null) {
            ((ViewGroup) progressBar.getParent()).removeView(progressBar);
        }
    }
}
