// Stand-in for Google Mobile Ads' com.google.android.gms.ads.LoadAdError (the SDK is not served).
package com.google.android.gms.ads;

import androidx.annotation.NonNull;

public class LoadAdError extends AdError {
    public LoadAdError(int code, @NonNull String message) {
        super(code, message);
    }
}
