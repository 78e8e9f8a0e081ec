/*
 * Tests CertificateStore's cache. reload fills it from keyStores the first time and after an
 * invalidate, and invalidate notifies observers. A reader that finds the write lock held asks the
 * key stores directly instead of waiting. Both tests use the JVM's own trust store as the source
 * of certificates.
 */
package app.vpn.cert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CertificateStoreTest {

    static KeyStore jvmStore() throws Exception {
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with a null password reads the store without checking its integrity.
        try (InputStream in = new FileInputStream(System.getProperty("java.home") + "/lib/security/cacerts")) {
            store.load(in, null);
        }
        return store;
    }

    @Test
    public void reloadCachesCertificatesUntilInvalidated() throws Exception {
        CertificateStore store = new CertificateStore();
        KeyStore jvm = jvmStore();
        // Any alias works, so the first one the store lists is used.
        String alias = jvm.aliases().nextElement();
        store.keyStores.add(jvm);
        int[] notified = {0};
        store.addObserver((o, arg) -> notified[0]++);

        // Nothing is cached before the first reload.
        assertNull(store.getCertificate(alias));
        store.reload();
        assertEquals(jvm.getCertificate(alias), store.getCertificate(alias));
        // The first reload notifies observers once.
        assertEquals(1, notified[0]);

        // Without invalidate the cache stays as it was.
        store.keyStores.remove(jvm);
        store.reload();
        // The stores changed but no invalidate came, so this reload kept the old cache.
        assertNotNull(store.getCertificate(alias));

        store.invalidate();
        // invalidate itself notifies; the reload after it rebuilds from the now empty list and
        // notifies nobody.
        assertEquals(2, notified[0]);
        store.reload();
        assertNull(store.getCertificate(alias));
        assertEquals(2, notified[0]);
    }

    @Test
    public void duringARebuildGetCertificateAsksTheStores() throws Exception {
        CertificateStore store = new CertificateStore();
        KeyStore jvm = jvmStore();
        String alias = jvm.aliases().nextElement();
        store.keyStores.add(jvm);
        CountDownLatch locked = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(1);
        // Holds the write lock until done is counted down, as a rebuild in progress would.
        Thread rebuild = new Thread(() -> {
            store.lock.writeLock().lock();
            locked.countDown();
            try {
                done.await();
            } catch (InterruptedException ignore) {
            }
            store.lock.writeLock().unlock();
        });
        rebuild.start();
        // Without this wait the read could run before the lock is taken and find only the empty
        // cache.
        locked.await();
        try {
            assertEquals(jvm.getCertificate(alias), store.getCertificate(alias));
        } finally {
            // Releases the other thread and joins it even when the assertion fails, so no thread
            // is left holding the lock.
            done.countDown();
            rebuild.join();
        }
    }
}
