/*
 * Click listener that ignores the clicked view and passes its stored context to Navigator.open on
 * every click.
 */
package app.serverlist;

import android.content.Context;
import android.view.View;

import app.navigation.Navigator;

public final class ActivityOpenListener implements View.OnClickListener {
    private final Context context;

    @Override
    public final void onClick(View v) {
        Navigator.open(this.context);
    }

    public ActivityOpenListener(Context context) {
        this.context = context;
    }
}
