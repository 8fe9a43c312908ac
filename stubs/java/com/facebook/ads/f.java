// Stand-in for the Facebook Audience Network AdSize: the banner size the app asks for.
package com.facebook.ads;

public class f {

    public static final f c = new f();
}
