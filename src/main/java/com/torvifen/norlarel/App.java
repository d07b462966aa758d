/*
 * Builds the SDK core once per process in onCreate, from backend settings in string resources plus
 * the installed version name, and hands out its managers through instance getters. Static fields
 * hold the application instance and the analytics tracker, so code without a Context can reach
 * them; both stay null until onCreate has run. onCreate also creates the notification channel and
 * primes the preference manager with the utility manager, because pushes and background work can
 * start the process without any screen.
 */
package com.torvifen.norlarel;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.torvifen.norlarel.utility.NotificationUtils;
import com.torvifen.norlarel.utility.UserPreferenceManager;

import it.norlarel.sdk.core.TFCore;
import it.norlarel.sdk.core.TFCoreProperties;
import it.norlarel.sdk.managers.TFReceiptManager;
import it.norlarel.sdk.managers.TFRedeemManager;
import it.norlarel.sdk.managers.TFShopWindowManager;
import it.norlarel.sdk.managers.TFSupportManager;
import it.norlarel.sdk.managers.TFUserManager;
import it.norlarel.sdk.managers.TFUtilityManager;

/**
 * The application: builds the SDK core from the backend settings in the app's resources, before
 * any activity, service or receiver runs.
 */
public class App extends Application {

    private static App instance;
    private static FirebaseAnalytics tracker;

    private TFCore core;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else, since getContext reads it; any call to getContext before
        // this line throws a NullPointerException.
        instance = this;

        String appVersion;
        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup of this package fails, an empty version string goes to the SDK rather
            // than aborting startup.
            appVersion = "";
        }

        TFCoreProperties.TFCoreConfig config = new TFCoreProperties.TFCoreConfig(this,
                getString(R.string.backend_base_url),
                getString(R.string.backend_api_key),
                getString(R.string.backend_api_version),
                getString(R.string.backend_guest_token),
                getString(R.string.app_name),
                appVersion,
                false,
                TFCoreProperties.CacheType.Persistent);
        try {
            core = TFCore.getInstance(config, this);
        } catch (Exception e) {
            // Rethrown unchecked, so a failed SDK setup stops the app at launch instead of leaving
            // core null for every getter below.
            throw new IllegalStateException("SDK initialization failed", e);
        }

        tracker = FirebaseAnalytics.getInstance(this);

        // Pushes and the registration job may start the process without MainActivity.
        NotificationUtils.createNotificationChannel(this);
        // Called only to create the preference singleton with the utility manager; the returned
        // instance is discarded.
        UserPreferenceManager.getInstance(core.getUtilityManager());
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public static FirebaseAnalytics getTracker() {
        return tracker;
    }

    public static boolean isAuthenticated() {
        // Uses the SDK's static accessor rather than the core field, so it needs no App instance.
        return TFCore.getInstance().isLogged();
    }

    /**
     * Each getter delegates to the core built in onCreate and is reached through the App instance,
     * for example by casting getApplication().
     */
    public TFUserManager getTFUserManager() {
        return core.getUserManager();
    }

    public TFReceiptManager getTfReceiptManager() {
        return core.getReceiptManager();
    }

    public TFRedeemManager getTfRedeemManager() {
        return core.getRedeemManager();
    }

    public TFShopWindowManager getTfShopWindowManager() {
        return core.getShopWindowManager();
    }

    public TFSupportManager getTfSupportManager() {
        return core.getSupportManager();
    }

    public TFUtilityManager getTfUtilityManager() {
        return core.getUtilityManager();
    }
}
