/*
 * Click listener that cancels its dialog first and then forwards the same clicked view to the
 * wrapped listener. The inner action therefore runs after the cancel call.
 */
package app.serverlist;

import android.app.Dialog;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class ChainedCancelListener implements View.OnClickListener {
    private final AlertDialog dialog;
    private final View.OnClickListener delegate;

    @Override
    public final void onClick(View it) {
        Dialog alertDialog = dialog;
        View.OnClickListener wrapped = delegate;

        alertDialog.cancel();
        wrapped.onClick(it);
    }

    public ChainedCancelListener(AlertDialog alertDialog, View.OnClickListener inner) {
        dialog = alertDialog;
        delegate = inner;
    }
}
