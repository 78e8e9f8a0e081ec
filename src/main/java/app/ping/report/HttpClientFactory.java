/*
 * Builds the OkHttp client and the JSON media type that the settings sync uses for its POST
 * requests.
 */
package app.ping.report;

import app.serverlist.AppUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;

/**
 * Builds the HTTP client of the reports.
 */
public class HttpClientFactory {

    public static final MediaType JSON_MEDIA_TYPE = MediaType.get("application/json; charset=utf-8");

    /**
     * A new client on every call; its connect timeout is the stored one, in milliseconds.
     */
    public OkHttpClient buildClient() {
        // The timeout is read again on each build, so a newly stored value applies to the next
        // request.
        return new OkHttpClient.Builder()
                .connectTimeout(AppUtils.getConnectTimeout(), TimeUnit.MILLISECONDS)
                .build();
    }
}
