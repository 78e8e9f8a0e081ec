/*
 * Sends one connection failure report through AppUtils to a local backend, then checks that the
 * backend answered 200 and received the exact JSON.
 */
package app.serverlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import app.prefs.KVHelper;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.settings.sync.LocalBackend;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReportConnectionFailureTest {

    @Test
    public void theReportIsPostedToTheBackend() throws Exception {
        // The local backend starts before the call and is stopped in finally, even when an
        // assertion fails.
        LocalBackend.start();
        KVHelper.INSTANCE = new KVHelper(RuntimeEnvironment.getApplication()
                .getSharedPreferences("report-test", Context.MODE_PRIVATE));
        try {
            CountDownLatch answered = new CountDownLatch(1);
            // A one-element array lets the callback thread set the status; it stays 0 if the
            // request fails.
            int[] status = {0};
            AppUtils.reportConnectionFailure("{\"i\":\"10.0.0.1\",\"e\":5}", new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Counting down on failure too ends the wait at once, and the 200 check then
                    // fails on status 0.
                    answered.countDown();
                }

                @Override
                public void onResponse(Call call, Response response) {
                    status[0] = response.code();
                    // Closing the response releases its body and connection.
                    response.close();
                    answered.countDown();
                }
            });
            // Waits at most ten seconds for either callback before failing.
            assertTrue(answered.await(10, TimeUnit.SECONDS));
            assertEquals(200, status[0]);
            assertEquals(Collections.singletonList("{\"i\":\"10.0.0.1\",\"e\":5}"), LocalBackend.server.reports());
        } finally {
            LocalBackend.stop();
        }
    }
}
