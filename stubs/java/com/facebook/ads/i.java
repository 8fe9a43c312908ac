// Stand-in for the Facebook Audience Network InterstitialAdListener: adds displayed and dismissed.
package com.facebook.ads;

public interface i extends d {

    void d(a_2 ad);

    void e(a_2 ad);
}
