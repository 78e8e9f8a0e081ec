/*
 * Collects a ProxyEntry for each pinged host and holds the ping-detail DAO and the context that
 * PingManager uses at the end of a round. Listeners in a static set get the entry list once
 * notifyIfSuccessful sees its check return true.
 */
package net.galtator;

import android.content.Context;

import app.db.PingDetailDao;
import app.model.ProxyEntry;

import com.lantador.free.vpn.proxy.vpn365.data.db.AppDatabase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

public class PingResultCollector implements PingObserver {

    public final PingDetailDao dao;
    public final Context context;

    public interface ResultListener {
        void onResults(List<ProxyEntry> results);
    }

    /**
     * Static, so it is shared by every collector. Being a set, it keeps any one listener object
     * only once.
     */
    public static final HashSet<ResultListener> listeners = new HashSet<>();

    public final List<ProxyEntry> results = new ArrayList<>();

    public PingResultCollector(Context context) {
        dao = AppDatabase.getInstance(context).pingDetailDao();
        this.context = context;
    }

    /**
     * Exceptions from the check or from a listener are caught here; a listener that throws stops
     * the rest of that pass.
     */
    public void notifyIfSuccessful(Callable callable) {
        try {
            final boolean ok = (boolean) callable.call();
            if(ok) {
                for (final ResultListener l : listeners) l.onResults(results);
            }
        } catch (Exception ex) {
        }
    }

    public static Boolean checkEnabled() { return true; }
}
