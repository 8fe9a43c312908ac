// Stand-in for the Facebook Audience Network InterstitialAd: every load ends in no fill, show does nothing.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class h implements a_2 {

    private i listener;

    public h(Context context, String placementId) {
    }

    public void a(i listener) {
        this.listener = listener;
    }

    public void a() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a(h.this, new c("No fill"));
                }
            }
        });
    }

    public void b() {
        listener = null;
    }

    public void c() {
    }
}
