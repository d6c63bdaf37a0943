// Stand-in for Facebook Audience Network's AdError: why an ad did not load (here always: no fill).
package com.facebook.ads;

public class AdError {
    private final String message;

    AdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
