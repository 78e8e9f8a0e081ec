/*
 * Click listener that calls Navigator.open with its stored context and only then dismisses its
 * dialog. Navigation therefore starts before the dialog closes.
 */
package app.serverlist;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import app.navigation.Navigator;

public final class DismissAndOpenListener implements View.OnClickListener {
    private final Context context;
    private final AlertDialog dialog;

    @Override
    public final void onClick(View it) {
        Context ctx = context;
        AppCompatDialog dlg = dialog;

        Navigator.open(ctx);
        dlg.dismiss();
    }

    public DismissAndOpenListener(Context ctx, AlertDialog dlg) {
        context = ctx;
        dialog = dlg;
    }
}
