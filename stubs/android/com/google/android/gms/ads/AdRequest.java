/*
 * Stand-in for the ad network's request: no ad network is reached here (see the README).
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
