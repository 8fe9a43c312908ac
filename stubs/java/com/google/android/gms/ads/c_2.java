// Stand-in for the Google Mobile Ads AdRequest and its Builder (addTestDevice b, build a).
package com.google.android.gms.ads;

public class c_2 {

    /** The failure code of every load: AdRequest.ERROR_CODE_NO_FILL. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class a {

        public a b(String deviceId) {
            return this;
        }

        public c_2 a() {
            return new c_2();
        }
    }
}
