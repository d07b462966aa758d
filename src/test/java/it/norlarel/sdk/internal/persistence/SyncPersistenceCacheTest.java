/*
 * Tests SyncPersistenceCacheImpl over a chain of a disk store and a memory store. caching(key,
 * refresh, supplier) returns the stored value, or calls the supplier when there is none. It stores
 * only a successful result. With refresh set, it calls the supplier anyway and overwrites what is
 * stored.
 */
package it.norlarel.sdk.internal.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.annimon.stream.Exceptional;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.torvifen.norlarel.testing.BackendRule;

import it.norlarel.sdk.internal.persistence.sync.DiskSyncPersistence;
import it.norlarel.sdk.internal.persistence.sync.MemorySyncPersistence;
import it.norlarel.sdk.internal.persistence.sync.SyncChainedPersistence;
import it.norlarel.sdk.internal.persistence.sync.SyncPersistence;
import it.norlarel.sdk.internal.persistence.sync.SyncPersistenceCacheImpl;

/** The read-through cache that the SDK's "cache first" requests rest on. */
@RunWith(RobolectricTestRunner.class)
public class SyncPersistenceCacheTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    @Test
    public void cacheServesStoredValueRefreshesOnDemandAndKeepsNoFailure() {
        SyncPersistence<Serializable> disk = new DiskSyncPersistence<>(RuntimeEnvironment.getApplication(), "test.cache");
        MemorySyncPersistence<Serializable> memory = new MemorySyncPersistence<>();
        SyncPersistenceCacheImpl cache = new SyncPersistenceCacheImpl(new SyncChainedPersistence<>(disk, memory));
        // Counts the supplier calls, which shows when the cache answers without calling one.
        AtomicInteger calls = new AtomicInteger();

        // A supplier that fails gives an empty result, and nothing is written under the key.
        Exceptional<String> failed = cache.caching("##brand#list", false, () -> {
            calls.incrementAndGet();
            return Exceptional.of(new IllegalStateException("offline"));
        });
        assertFalse(failed.getOptional().isPresent());
        assertFalse(disk.exists("##brand#list"));

        assertEquals("v1", cache.caching("##brand#list", false, () -> {
            calls.incrementAndGet();
            return Exceptional.of(() -> "v1");
        }).get());
        // The key now holds v1, so this supplier never runs and v1 comes back.
        assertEquals("v1", cache.caching("##brand#list", false, () -> {
            calls.incrementAndGet();
            return Exceptional.of(() -> "v2");
        }).get());
        // Two calls: the failed one and the one that stored v1.
        assertEquals(2, calls.get());

        // The memory store is tried first; once it forgets the key the disk store answers.
        memory.clearAll();
        // The chained store still finds v1 on disk after the memory store forgets it.
        assertEquals("v1", cache.persistence().load("##brand#list").get());

        // With refresh on, the supplier runs even though v1 is stored, and v3 is written through
        // to the disk store.
        assertEquals("v3", cache.caching("##brand#list", true, () -> Exceptional.of(() -> "v3")).get());
        assertTrue(disk.exists("##brand#list"));
        assertEquals("v3", disk.load("##brand#list").get());
    }
}
