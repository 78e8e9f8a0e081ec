// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest (the SDK is not served):
// an empty request built through its Builder.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
