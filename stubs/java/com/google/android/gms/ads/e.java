// Stand-in for the Google Mobile Ads AdView: an empty view whose every load ends in no fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class e extends FrameLayout {

    private a_2 listener;
    private boolean loading;

    public e(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(d_2 size) {
    }

    public void setAdListener(a_2 listener) {
        this.listener = listener;
    }

    public void a(c_2 request) {
        loading = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (listener != null) {
                    listener.a(c_2.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean a() {
        return loading;
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
        listener = null;
    }
}
