/*
 * Stateless dialog-button listener shared through one static instance. Any button dismisses the
 * dialog that reported the click.
 */
package app.serverlist;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnClickListener {
    public static final DialogDismissListener instance = new DialogDismissListener();

    @Override
    public final void onClick(DialogInterface it, int i) {
        it.dismiss();
    }

    private DialogDismissListener() {
    }
}
