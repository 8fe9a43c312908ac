// Stand-in for the Google Mobile Ads AdListener: closed a(), failed a(int), loaded b(), and two other events.
package com.google.android.gms.ads;

public class a_2 {

    public void a() {
    }

    public void a(int errorCode) {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }
}
