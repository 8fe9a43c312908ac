// Stand-in for GPUImage (setImage, setFilter, getBitmapWithFilterApplied) without OpenGL: the filter runs on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class a_2 {

    private Bitmap image;
    private c filter;

    public a_2(Context context) {
    }

    public void a(Bitmap image) {
        this.image = image;
    }

    public void a(c filter) {
        this.filter = filter;
    }

    public Bitmap b() {
        return filter == null || image == null ? image : filter.apply(image);
    }
}
