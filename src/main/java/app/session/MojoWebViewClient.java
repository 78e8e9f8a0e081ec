package app.session;

import android.net.MailTo;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lantador.free.vpn.proxy.vpn365.activity.MojoWebPagesActivity;

/**
 * Custom WebViewClient for the MojoWebPagesActivity.
 * Handles web page loading, errors, and SSL certificate issues.
 */
public class MojoWebViewClient extends WebViewClient {
    public final MojoWebPagesActivity activity;

    /**
     * Constructor for MojoWebViewClient.
     *
     * @param activity The MojoWebPagesActivity instance
     */
    public MojoWebViewClient(MojoWebPagesActivity activity) {
        this.activity = activity;
    }

    /**
     * Injects JavaScript to hide header and footer elements.
     * 
     * @param view The WebView
     * @param url The URL that just finished loading
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        // This only defines the function. It runs on the next loadUrl call, so the two loads must
        // stay in this order.
        String script = "javascript:function hideHeaderAndFooter(){ document.querySelector('.super-header')" +
                ".style.display='none'; document.querySelector('footer').style.display='none';}";
        view.loadUrl(script);
        // Assumes both elements exist. If '.super-header' is missing, the script stops before it
        // hides the footer.
        view.loadUrl("javascript:hideHeaderAndFooter()");
        super.onPageFinished(view, url);
    }

    /**
     * Handles web page errors by showing a blank page.
     * 
     * @param view The WebView
     * @param errorCode The error code
     * @param description The error description
     * @param failingUrl The URL that failed to load
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Any main-frame load error replaces the content with the blank page.
        MojoWebPagesActivity.showBlankPage(activity);
    }

    /**
     * Handles SSL certificate errors by showing a blank page.
     * 
     * @param view The WebView
     * @param handler The SslErrorHandler
     * @param error The SslError
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The default WebViewClient implementation cancels the load, so the page with the
        // certificate error is not shown.
        super.onReceivedSslError(view, handler, error);
        MojoWebPagesActivity.showBlankPage(activity);
    }

    /**
     * Handles URL loading, with special handling for mailto: links.
     * 
     * @param view The WebView
     * @param url The URL to load
     * @return Always true; the URL is handled here
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // mailto links are parsed and passed on instead of being loaded. Subject and body fall
        // back to string resources when the link has none.
        if (url.startsWith("mailto:")) {
            MailTo mailTo = MailTo.parse(url);
            lib.device.info.helper.system.support.tools.DeviceUtils.composeMail(
                    activity,
                    new String[]{mailTo.getTo()},
                    mailTo.getSubject() != null ? mailTo.getSubject() : activity.getResources().getString(2131755085),
                    mailTo.getBody() != null ? mailTo.getBody() : activity.getResources().getString(2131755084));
            // Stays on the current page; returning true keeps the WebView from trying to open the
            // mailto URL.
            view.reload();
            return true;
        } else {
            // Other URLs load in this same WebView. Returning true stops the default handling from
            // loading them a second time.
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * Handles web resource errors (API level 23+): a main-page error shows the blank page.
     * 
     * @param view The WebView
     * @param request The WebResourceRequest
     * @param error The WebResourceError
     */
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // This overload is called for every resource, not only the main page. The super call
        // passes main-page errors on to the overload above, which shows the blank page; a failed
        // image or script leaves the page as it is.
        super.onReceivedError(view, request, error);
    }
}
