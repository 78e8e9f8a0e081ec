package app.session;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.lantador.free.vpn.proxy.vpn365.R;
import com.lantador.free.vpn.proxy.vpn365.activity.MojoWebPagesActivity;

/**
 * Custom WebChromeClient for the MojoWebPagesActivity.
 * Handles progress updates and detects 404 errors.
 */
public class WebProgressClient extends WebChromeClient {
    public final MojoWebPagesActivity activity;

    /**
     * Constructor for WebProgressClient.
     *
     * @param activity The MojoWebPagesActivity instance
     */
    public WebProgressClient(MojoWebPagesActivity activity) {
        this.activity = activity;
    }

    /**
     * Updates the progress bar based on page loading progress.
     * 
     * @param view The WebView
     * @param newProgress The current progress (0-100)
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // The bar is looked up on every progress update.
        ProgressBar progressBar = (ProgressBar) activity.findViewById(R.id.progressBar);
        // At 100 the bar is hidden. Nothing here makes it visible again, so later loads show no
        // progress.
        if (newProgress == 100) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setProgress(newProgress);
        }
    }

    /**
     * Checks for 404 errors in the page title and shows a blank page if found.
     * 
     * @param view The WebView
     * @param title The page title
     */
    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // Any title that contains "404", anywhere in its text, triggers the blank page.
        if (title.contains("404")) {
            MojoWebPagesActivity.showBlankPage(activity);
        }
    }


}
