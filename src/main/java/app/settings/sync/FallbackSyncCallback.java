/*
 * Adds one retry at the fallback address to the status post, and otherwise passes every end
 * through to the wrapped callback.
 */
package app.settings.sync;

import android.content.Context;

import app.settings.config.SyncRequest;

/**
 * Given to SettingsSyncClient.postStatusAsync for the first address. A failure there posts again
 * to request.fallbackUrl, once: useFallback marks that the second address is in use. Every end
 * reaches the wrapped callback.
 */
public class FallbackSyncCallback extends DefaultSyncCallback {

    public final SettingsSyncClient client;
    public final Context context;
    public final SyncRequest request;
    public final DefaultSyncCallback callback;

    public FallbackSyncCallback(SettingsSyncClient client, Context context, SyncRequest request,
                                DefaultSyncCallback callback) {
        this.client = client;
        this.context = context;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void onSuccess() {
        callback.onSuccess();
    }

    @Override
    public void onFailure(String message) {
        // The flag lives on the shared request, so a request that syncSettings already moved to
        // the fallback address reports at once.
        if (request.useFallback) {
            callback.onFailure(message);
            return;
        }
        // Set before the post so that a failure of the second attempt cannot start a third.
        request.useFallback = true;
        // The wrapped callback is passed as both the failure and the final callback, so the second
        // attempt ends there directly and nothing retries.
        client.postStatusAsync(context, request.fallbackUrl, request, callback, callback);
    }
}
