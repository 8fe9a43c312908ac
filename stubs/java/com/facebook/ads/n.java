// Stand-in for the Facebook Audience Network NativeAdScrollView: an empty view.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class n extends LinearLayout {

    public n(Context context, q manager, o.a type) {
        super(context);
    }
}
