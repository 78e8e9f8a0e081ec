// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdError (the SDK is not served):
// an error code and message.
package com.google.android.gms.ads;

import androidx.annotation.NonNull;

public class AdError {
    public final int code;
    public final String message;

    public AdError(int code, @NonNull String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    @NonNull
    @Override
    public String toString() {
        // Unlike the SDK's, this omits Domain and Cause.
        return "{ \"Code\": " + code + ", \"Message\": \"" + message + "\" }";
    }
}
