// Stand-in for the Facebook Audience Network AdView: an empty view whose every load ends in no fill.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class g extends FrameLayout implements a_2 {

    private d listener;

    public g(Context context, String placementId, f size) {
        super(context);
    }

    public void setAdListener(d listener) {
        this.listener = listener;
    }

    public void a() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a(g.this, new c("No fill"));
                }
            }
        });
    }

    public void b() {
        listener = null;
    }
}
