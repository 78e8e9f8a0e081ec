/*
 * Caches the X509 certificates of up to two platform key stores in a table keyed by alias, shared
 * through a lazily created singleton. reload rebuilds the table under the write lock, but only
 * before the first load or after invalidate. invalidate marks the table stale and notifies
 * observers, which can then call reload. getCertificate reads the table under the read lock, and
 * asks the key stores directly when a rebuild holds the lock.
 */
package app.vpn.cert;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 证书存储器。
 */
public class CertificateStore extends Observable {

    public static final String TAG = CertificateStore.class.getSimpleName();

    public final ReentrantReadWriteLock lock;

    public final ArrayList<KeyStore> keyStores;

    public Hashtable<String, X509Certificate> certificates;

    public boolean loaded;

    public volatile boolean invalidated;

    public CertificateStore() {
        lock = new ReentrantReadWriteLock();
        certificates = new Hashtable<>();
        keyStores = new ArrayList<>();
        // A type that cannot be obtained or loaded is skipped silently, so keyStores may end up
        // with zero, one or two stores.
        final String[] types = {"LocalCertificateStore", "AndroidCAStore"};
        for (String type : types) {
            try {
                KeyStore keyStore = KeyStore.getInstance(type);
                keyStore.load(null, null);
                keyStores.add(keyStore);
            } catch (Exception ignore) {
            }
        }

    }

    public static CertificateStore getInstance() {
        return Holder.INSTANCE;
    }


    public CertificateStore reload() {
        lock.writeLock().lock();
        if (!loaded || invalidated) {
            invalidated = false;
            Hashtable<String, X509Certificate> newCertificates = new Hashtable<>();
            // For an alias present in both stores, the later store's certificate overwrites the
            // earlier one in the new table.
            for (KeyStore keyStore : keyStores) {
                try {
                    Enumeration<String> aliases = keyStore.aliases();
                    String alias;
                    Certificate certificate;
                    while (aliases.hasMoreElements()) {
                        alias = aliases.nextElement();
                        certificate = keyStore.getCertificate(alias);
                        if (certificate != null && (certificate instanceof X509Certificate)) {
                            newCertificates.put(alias, (X509Certificate) certificate);
                        }
                    }
                } catch (KeyStoreException e) {
                    e.printStackTrace();
                }
            }
            certificates = newCertificates;
            // Observers hear only about the first load; rebuilds after invalidate do not notify.
            if (!loaded) {
                setChanged();
                notifyObservers();
                loaded = true;
            }
        }
        lock.writeLock().unlock();
        return this;
    }


    public CertificateStore invalidate() {
        // volatile makes this flag, set without the lock, visible to a reload on another thread.
        invalidated = true;
        setChanged();
        notifyObservers();
        return this;
    }


    public X509Certificate getCertificate(String alias) {
        // Until reload has run, the table is empty and this returns null.
        if (lock.readLock().tryLock()) {
            X509Certificate certificate = certificates.get(alias);
            lock.readLock().unlock();
            return certificate;
        }
        // Cache is being rebuilt: query the key stores directly.
        Certificate certificate;
        // Here the first store holding the alias wins, the reverse of the table's precedence.
        for (KeyStore keyStore : keyStores) {
            try {
                certificate = keyStore.getCertificate(alias);
                if (certificate != null && (certificate instanceof X509Certificate)) {
                    return (X509Certificate) certificate;
                }
            } catch (KeyStoreException ignore) {
            }
        }
        return null;
    }


    public static class Holder {

        public static final CertificateStore INSTANCE = new CertificateStore();
    }

}
