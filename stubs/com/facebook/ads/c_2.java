// Stand-in for Facebook Audience Network's AdError, which the code reaches under the obfuscated
// name com.facebook.ads.c_2 (the ad service is not rebuilt): an error code and message.
package com.facebook.ads;

public class c_2 {

    static final c_2 NO_FILL = new c_2(1001, "No fill");

    private final int code;
    private final String message;

    c_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "AdError " + code + ": " + message;
    }
}
