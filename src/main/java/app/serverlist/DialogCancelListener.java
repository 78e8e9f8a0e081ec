/*
 * Click listener that cancels the dialog given at construction on any click. The clicked view is
 * not used.
 */
package app.serverlist;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class DialogCancelListener implements View.OnClickListener {
    private final AlertDialog dialog;

    @Override
    public final void onClick(View it) {
        dialog.cancel();
    }

    public DialogCancelListener(AlertDialog alertDialog) {
        dialog = alertDialog;
    }
}
