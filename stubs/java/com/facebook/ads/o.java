// Stand-in for the Facebook Audience Network NativeAdView: only its view type is used.
package com.facebook.ads;

public class o {

    public enum a {
        HEIGHT_120
    }
}
