/*
 * Click listener that cancels the dialog captured at construction, whatever view was clicked.
 */
package app.serverlist;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class CancelOnClickListener implements View.OnClickListener {
    private final AlertDialog dialog;

    @Override
    public final void onClick(View it) {
        dialog.cancel();
    }

    public CancelOnClickListener(AlertDialog alertDialog) {
        dialog = alertDialog;
    }
}
