// Stand-in for the Google Mobile Ads InterstitialAd: every load ends in no fill, show does nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class h {

    private a_2 listener;
    private boolean loading;

    public h(Context context) {
    }

    public void a(String adUnitId) {
    }

    public void a(a_2 listener) {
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
        return false;
    }

    public boolean b() {
        return loading;
    }

    public void c() {
    }
}
