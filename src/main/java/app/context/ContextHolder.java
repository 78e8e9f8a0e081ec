/*
 * Wraps an Android Context in a final field so it can be passed around.
 */
package app.context;

import android.content.Context;

public class ContextHolder {
    public final Context context;
    public ContextHolder(final Context context) {
        this.context = context;
    }
}
