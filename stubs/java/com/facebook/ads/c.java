// Stand-in for the Facebook Audience Network AdError: carries the error message.
package com.facebook.ads;

public class c {

    private final String message;

    public c(String message) {
        this.message = message;
    }

    public String b() {
        return message;
    }
}
