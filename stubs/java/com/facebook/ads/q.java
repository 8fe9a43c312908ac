// Stand-in for the Facebook Audience Network NativeAdsManager: every load ends in no fill.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class q {

    public interface a {

        void a();

        void a(c error);
    }

    private a listener;

    public q(Context context, String placementId, int count) {
    }

    public void a(a listener) {
        this.listener = listener;
    }

    public void a(m.b cacheFlag) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a(new c("No fill"));
                }
            }
        });
    }
}
