/*
 * Builds the single shared SDK core. The first getInstance(config, context) call records the
 * configuration and log flag, then creates the network layer, a deferred manager and three named
 * persistence stores. It wraps the stores in a storage service whose cache is picked by the
 * config's cache type, gives network and storage to each feature manager, and loads the session
 * token last. Later calls return the same object and ignore their arguments. The no-argument
 * getInstance returns null until a first call has succeeded.
 */
package it.norlarel.sdk.core;

import android.content.Context;

import it.norlarel.sdk.internal.deferred.AndroidDeferredManagerExt;
import it.norlarel.sdk.internal.persistence.sync.DiskSyncPersistence;
import it.norlarel.sdk.internal.persistence.sync.MemorySyncPersistence;
import it.norlarel.sdk.internal.persistence.sync.SharedPreferencesSyncPersistence;
import it.norlarel.sdk.internal.persistence.sync.SyncChainedPersistence;
import it.norlarel.sdk.managers.TFReceiptManager;
import it.norlarel.sdk.managers.TFRedeemManager;
import it.norlarel.sdk.managers.TFShopWindowManager;
import it.norlarel.sdk.managers.TFShoppingListManager;
import it.norlarel.sdk.managers.TFSupportManager;
import it.norlarel.sdk.managers.TFUserManager;
import it.norlarel.sdk.managers.TFUtilityManager;
import it.norlarel.sdk.managers.impl.TFReceiptManagerImpl;
import it.norlarel.sdk.managers.impl.TFRedeemManagerImpl;
import it.norlarel.sdk.managers.impl.TFShopWindowManagerImpl;
import it.norlarel.sdk.managers.impl.TFShoppingListManagerImpl;
import it.norlarel.sdk.managers.impl.TFSupportManagerImpl;
import it.norlarel.sdk.managers.impl.TFUserManagerImpl;
import it.norlarel.sdk.managers.impl.TFUtilityManagerImpl;
import it.norlarel.sdk.network.TFNetworkManagerImpl;
import it.norlarel.sdk.storage.StorageService;
import it.norlarel.sdk.storage.impl.StorageServiceImpl;
import it.norlarel.sdk.utils.TFCacheUtils;
import it.norlarel.sdk.utils.TFLogger;

/**
 * SDK core
 */
@SuppressWarnings({ "Convert2Diamond" })
public final class TFCore {

    private static final String TAG = "TFCore";
    // Set only by the two-argument getInstance. If the constructor throws, it stays null, and the
    // next call tries construction again.
    private static TFCore INSTANCE;
    // Static, so it can be read through isLogEnabled without an instance. Each construction
    // overwrites it from the config.
    protected static boolean logEnabled;
    private Context context;
    private TFCoreProperties.TFCoreConfig config;
    private TFNetworkManagerImpl networkManager;

    private TFShopWindowManager shopWindowManager;
    private TFUserManager userManager;
    private TFReceiptManager receiptManager;
    private TFRedeemManager redeemManager;
    private TFUtilityManager utilityManager;
    private TFSupportManager supportManager;
    private TFShoppingListManager shoppingListManager;


    /**
     * Interface to the Library.
     *
     * @param config Configuration object for TFCore.
     * @param context current application context
     * @return TFCore instance
     */
    public synchronized static TFCore getInstance(TFCoreProperties.TFCoreConfig config, Context context) throws Exception {
        // Only the first successful call uses its config and context. Any config or context passed
        // afterwards is silently ignored.
        if (INSTANCE == null) {
            INSTANCE = new TFCore(config, context);
        }
        return INSTANCE;
    }

    public synchronized static TFCore getInstance() {
        return INSTANCE;
    }

    private TFCore(TFCoreProperties.TFCoreConfig config, Context context) throws Exception {

        TFLogger.d(TAG,"TFCore initialization");

        this.context = context;
        this.config = config;

        // enable logging mode
        logEnabled = this.config.logEnabled;

        // log TFCore input configuration
        logInputConfiguration(config);

        TFLogger.d(TAG,"Network layer initialization");

        // new network manager
        networkManager = new TFNetworkManagerImpl(context, config);

        // new deferred manager
        AndroidDeferredManagerExt androidDeferredManager = new AndroidDeferredManagerExt();

        // various persistence implementation
        DiskSyncPersistence diskSyncPersistence = new DiskSyncPersistence<>(context, "TFDATA");
        // The two SharedPreferences stores are kept apart only by their names, "TFPREFS" and
        // "TFGLOBALPREFS". They are passed to StorageServiceImpl in this order, after the disk
        // store.
        SharedPreferencesSyncPersistence sharedPreferencesSyncPersistence = new SharedPreferencesSyncPersistence<>(context, "TFPREFS");
        SharedPreferencesSyncPersistence sharedPreferencesPersistence = new SharedPreferencesSyncPersistence<>(context, "TFGLOBALPREFS");

        // storage service and async cache instantiation
        StorageService storageService;
        // Only Volatile gives a memory-only cache. Any other value, including Persistent or a null
        // cacheType, takes the else branch with the disk-backed chain.
        if (config.cacheType == TFCoreProperties.CacheType.Volatile) {
            storageService = new StorageServiceImpl(diskSyncPersistence, sharedPreferencesSyncPersistence, sharedPreferencesPersistence, new MemorySyncPersistence<>(), androidDeferredManager);
        } else {
            // The same diskSyncPersistence instance is placed in the chain and also passed as the
            // first constructor argument, so both paths share one disk store.
            SyncChainedPersistence syncChainedPersistence = new SyncChainedPersistence<>(diskSyncPersistence, new MemorySyncPersistence<>());
            storageService = new StorageServiceImpl(diskSyncPersistence, sharedPreferencesSyncPersistence, sharedPreferencesPersistence, syncChainedPersistence, androidDeferredManager);
        }

        // Called here for its effect of registering the async cache; the returned object is
        // discarded. It runs before any manager is created.
        TFCacheUtils.getInstance(storageService.getAsyncCache());

        TFLogger.d(TAG,"Manager initialization");

        // managers instantiation
        shopWindowManager = new TFShopWindowManagerImpl(networkManager, storageService.getAsyncCache(), androidDeferredManager);
        // Managers get different dependencies. User, support, shopping-list and shop-window
        // managers receive only the async cache. Receipt, redeem and utility managers receive the
        // whole storage service. Only shop-window and receipt also get the deferred manager.
        userManager = new TFUserManagerImpl(networkManager, storageService.getAsyncCache());
        receiptManager = new TFReceiptManagerImpl(networkManager, storageService, androidDeferredManager);
        redeemManager = new TFRedeemManagerImpl(networkManager, storageService);
        utilityManager = new TFUtilityManagerImpl(networkManager, storageService);
        supportManager = new TFSupportManagerImpl(networkManager, storageService.getAsyncCache());
        shoppingListManager = new TFShoppingListManagerImpl(networkManager, storageService.getAsyncCache());

        // Runs after every manager has been assigned, as the last step of construction.
        networkManager.loadSessionToken();
    }

    /**
     * Log TFCore input configuration
     */
    private void logInputConfiguration(TFCoreProperties.TFCoreConfig config) {
        // Uses TFCoreConfig.toString, which replaces the API key and guest token with asterisks
        // when they are non-null.
        TFLogger.i(TAG,"Input TFCoreConfig -> " + config.toString());
    }

    public TFShopWindowManager getShopWindowManager() {
        return shopWindowManager;
    }

    public TFUserManager getUserManager() {
        return userManager;
    }

    public TFReceiptManager getReceiptManager() {
        return receiptManager;
    }

    public TFRedeemManager getRedeemManager() {
        return redeemManager;
    }

    public TFUtilityManager getUtilityManager() {
        return utilityManager;
    }

    public TFSupportManager getSupportManager() {
        return supportManager;
    }

    public TFShoppingListManager getShoppingListManager() {
        return shoppingListManager;
    }

    /**
     * Check if user is logged.
     *
     * @return true, if user is logged. False, else.
     */
    public boolean isLogged() {
        // Login state is owned by the network manager; the core only forwards the question.
        return networkManager.isLogged();
    }

    public static boolean isLogEnabled() {
        return logEnabled;
    }

    public Context getContext() {
        return this.context;
    }

}
