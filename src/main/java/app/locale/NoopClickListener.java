/*
 * One shared click listener that does nothing, so a dialog button using it only closes the dialog.
 */
package app.locale;

import android.content.DialogInterface;

public final class NoopClickListener implements DialogInterface.OnClickListener {
    public final static NoopClickListener INSTANCE = new NoopClickListener();

    private NoopClickListener() {

    }

    @Override public final void onClick(final DialogInterface dialog, final int which) {

    }
}
