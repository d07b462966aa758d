/*
 * Keeps app settings in two SharedPreferences files: a global one for tutorial, badge, token and
 * login flags, and a per-user one for payout details, whose file name is built from the session
 * user id read from a third file. One instance is created by getInstance(TFUtilityManager), which
 * also clears a badge reset time stored before the last reboot; the no-argument getInstance only
 * returns that instance. Every accessor reopens its preference file through App's Context, and
 * every write goes through apply(). A store list is fetched through the utility manager and held
 * in a static list that all callers share.
 */
package com.torvifen.norlarel.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.torvifen.norlarel.App;

import it.norlarel.sdk.internal.deferred.AndroidDeferredManagerExt;
import it.norlarel.sdk.internal.persistence.sync.SharedPreferencesSyncPersistence;
import it.norlarel.sdk.internal.persistence.sync.SyncPersistence;
import it.norlarel.sdk.managers.TFUtilityManager;
import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.network.TFError;
import it.norlarel.sdk.model.utility.TFStore;

import java.util.ArrayList;
import java.util.List;

public class UserPreferenceManager {

    private static UserPreferenceManager instance = null;

    private TFUtilityManager utilityManager = null;
    /**
     * Static and replaced wholesale by the success callback in initializeGDStoreList; it stays
     * empty until that callback runs, so getGDStoreListNames gives no ids before then.
     */
    private static List<TFStore> tfgdStoreList = new ArrayList<>();

    private static final String PREF_SHARED_DATAMODEL_NORLAREL = "DATAMODEL_NORLAREL";
    /**
     * Prefix only: getUserPreferences appends the session user id, so each user id maps to its own
     * preference file.
     */
    private static final String PREF_SHARED_DATAMODEL_USER_NORLAREL = "DATAMODEL_NORLAREL-USER-";
    /**
     * Name of the preference file that holds the session user id under KEY_SESS_USER; this class
     * only reads it.
     */
    private static final String KEY_SHARED_NAME = "TF-SERVICEFACTORY" ;
    private static final String KEY_SESS_USER = "KEY-SESS-USER";

    private static final String PREF_KEY_HELP_FOTO = "HELP_FOTO";
    private static final String PREF_KEY_TUTO_AUTOMATICO = "TUTO_AUTOMATICO";
    private static final String PREF_KEY_TUTO_MULTISCATTO = "TUTO_MULTISCATTO";
    private static final String PREF_KEY_TUTO_PANORAMICA = "TUTO_PANORAMICA";
    private static final String PREF_KEY_IBAN = "IBAN";
    private static final String PREF_KEY_PAYPAL = "PAYPAL";
    private static final String PREF_KEY_IBAN_BP = "IBAN_BP";
    private static final String PREF_KEY_BADGE_PUSH_COUNT = "BADGE_PUSH_COUNT";
    /**
     * Holds SystemClock.elapsedRealtime() at the last badge reset, which counts from boot, so the
     * value only means something until the device restarts.
     */
    private static final String PREF_KEY_BADGE_LAST_RESET = "BADGE_LAST_RESET";
    private static final String PREF_KEY_GCM_TOKEN = "GCM_TOKEN";
    private static final String PREF_KEY_TUTORIAL_COLLABORATION = "TUTO_LISTA_COLLABORATION_SHOWN";
    private static final String PREF_KEY_COMM_BELL_VISIBILE = "COMM_BELL_VISIBILE";
    private static final String PREF_KEY_SHOW_FUX = "FUX_SHOW";
    private static final String PREF_KEY_USER_LOGGED_IN = "USER_LOGGED_IN";

    private UserPreferenceManager(TFUtilityManager utilityManager) {

        this.utilityManager = utilityManager;
        Context context = App.getContext();
        AndroidDeferredManagerExt deferredManager = new AndroidDeferredManagerExt();
    }

    /**
     * Returns null until getInstance(TFUtilityManager) has run once; it never creates the
     * instance.
     */
    public static synchronized UserPreferenceManager getInstance() {
        return instance;
    }

    /**
     * The manager passed on the first call is kept; later calls ignore their argument and return
     * the same instance.
     */
    public static synchronized UserPreferenceManager getInstance(TFUtilityManager utilityManager) {
        if (instance == null) {
            instance = new UserPreferenceManager(utilityManager);
            // Uptime restarts from zero on boot, so a stored reset time larger than the current
            // uptime must predate a reboot, and removing it makes getBadgeLastReset report 0.
            // Example: reset stored at 500000 ms, device rebooted, uptime now 120000 ms, so the
            // key is dropped.
            SharedPreferences preferenceGlobali = instance.getGlobalPreferences();

            // handle reboot
            if (SystemClock.elapsedRealtime() < preferenceGlobali.getLong(PREF_KEY_BADGE_LAST_RESET, 0))
                preferenceGlobali.edit()
                        .remove(PREF_KEY_BADGE_LAST_RESET)
                        .apply();
        }

        return instance;
    }

    // region user preferences
    private SharedPreferences getGlobalPreferences() {
        Context context = App.getContext();
        return context.getSharedPreferences(PREF_SHARED_DATAMODEL_NORLAREL, Context.MODE_PRIVATE);
    }

    /**
     * Resolves the user id on every call, so once the session user changes, the next read or write
     * goes to the new user's file.
     */
    private SharedPreferences getUserPreferences() {
        String userId = getUserId();
        Context context = App.getContext();
        return context.getSharedPreferences(PREF_SHARED_DATAMODEL_USER_NORLAREL + userId, Context.MODE_PRIVATE);
    }

    public String getUserId() {
        String userId = "";
        Context context = App.getContext();
        SharedPreferences prefs = context.getSharedPreferences(KEY_SHARED_NAME, Context.MODE_PRIVATE);
        userId = prefs.getString(KEY_SESS_USER, "");
        return userId;
    }
    //endregion

    public void initializeGDStoreList(){
        // Asynchronous: returns before the stores arrive. On success the static list is replaced
        // by the callback's list; on failure the previous list stays as it was.
        utilityManager.getStores(ServiceRequestMode.FetchNewDataOrCache, new TFCallback<List<TFStore>>() {
            @Override
            public void onSuccess(List<TFStore> np_stores) {
                tfgdStoreList = np_stores;
            }

            @Override
            public void onFail(TFError error) {}
        });
    }

    public List<String> getGDStoreListNames(){
        // Maps each store to its id, in list order; an empty list gives an empty result.
        return Stream.of(tfgdStoreList).map(s -> s.getId()).collect(Collectors.toList());
    }

    public void setHelpVisto(boolean isVisto) {
        getGlobalPreferences().edit().putBoolean(PREF_KEY_HELP_FOTO, isVisto).apply();
    }

    public void setTutorialAutomaticoVisto(boolean isVisto) {
        getGlobalPreferences().edit().putBoolean(PREF_KEY_TUTO_AUTOMATICO, isVisto).apply();
    }

    public void setTutorialMultiscattoVisto(boolean isVisto) {
        getGlobalPreferences().edit().putBoolean(PREF_KEY_TUTO_MULTISCATTO, isVisto).apply();
    }

    public void setTutorialPanoramicaVisto(boolean isVisto) {
        getGlobalPreferences().edit().putBoolean(PREF_KEY_TUTO_PANORAMICA, isVisto).apply();
    }

    /**
     * Show-once check: the key defaults to true, so the first call returns true and stores false,
     * and later calls return false until setHelpVisto(true) is called. The three tutorial checks
     * below follow the same pattern with their own keys.
     */
    public boolean isHelpDaMostrare(){
        SharedPreferences preference = getGlobalPreferences();
        boolean visto = preference.getBoolean(PREF_KEY_HELP_FOTO, true);
        if(visto)
            setHelpVisto(false);
        return visto;
    }

    public boolean isTutorialAutomaticoDaMostrare(){
        SharedPreferences preference = getGlobalPreferences();
        boolean visto = preference.getBoolean(PREF_KEY_TUTO_AUTOMATICO, true);
        if(visto)
            setTutorialAutomaticoVisto(false);
        return visto;
    }

    public boolean isTutorialMultiscattoDaMostrare(){
        SharedPreferences preference = getGlobalPreferences();
        boolean visto = preference.getBoolean(PREF_KEY_TUTO_MULTISCATTO, true);
        if(visto)
            setTutorialMultiscattoVisto(false);
        return visto;
    }

    public boolean isTutorialPanoramicaDaMostrare(){
        SharedPreferences preference = getGlobalPreferences();
        boolean visto = preference.getBoolean(PREF_KEY_TUTO_PANORAMICA, true);
        if(visto)
            setTutorialPanoramicaVisto(false);
        return visto;
    }

    /**
     * Unlike the checks above, this read has no side effect; only setTutorialCollaborationShown
     * sets the flag.
     */
    public boolean isTutorialCollaborationShown(){
        return getGlobalPreferences().getBoolean(PREF_KEY_TUTORIAL_COLLABORATION, false);
    }

    public void setTutorialCollaborationShown(){
        getGlobalPreferences().edit().putBoolean(PREF_KEY_TUTORIAL_COLLABORATION, true).apply();
    }

    /**
     * Returns null when nothing is saved for the current user; the same holds for loadIban and
     * loadPaypal.
     */
    public String loadIbanBP() {
        return getUserPreferences().getString(PREF_KEY_IBAN_BP, null);
    }

    public String loadIban() {
        return getUserPreferences().getString(PREF_KEY_IBAN, null);
    }

    public String loadPaypal() {
        return getUserPreferences().getString(PREF_KEY_PAYPAL, null);
    }

    /**
     * The three payout keys are kept apart: each save removes the other two before storing its
     * own, so after any save only the saved method's key remains set for that user.
     */
    public void saveIbanBP(String iban) {
        getUserPreferences().edit().remove(PREF_KEY_PAYPAL).remove(PREF_KEY_IBAN).putString(PREF_KEY_IBAN_BP, iban).apply();
    }

    public void saveIban(String iban) {
        getUserPreferences().edit().remove(PREF_KEY_PAYPAL).remove(PREF_KEY_IBAN_BP).putString(PREF_KEY_IBAN, iban).apply();
    }

    public void savePayPal(String paypal) {
        getUserPreferences().edit().remove(PREF_KEY_IBAN).remove(PREF_KEY_IBAN_BP).putString(PREF_KEY_PAYPAL, paypal).apply();
    }

    public void clearIbanAndPaypal() {
           getUserPreferences().edit().remove(PREF_KEY_IBAN).remove(PREF_KEY_IBAN_BP).remove(PREF_KEY_PAYPAL).apply();
    }

    /**
     * Starts from 0 when no count is stored.
     */
    public void increaseBadgePushNotificationCount() {
        SharedPreferences preferenceGlobali = getGlobalPreferences();
        int counter = preferenceGlobali.getInt(PREF_KEY_BADGE_PUSH_COUNT, 0);
        preferenceGlobali.edit().putInt(PREF_KEY_BADGE_PUSH_COUNT, counter + 1).apply();
    }

    public void decreaseBadgePushNotificationCount() {
        SharedPreferences preferenceGlobali = getGlobalPreferences();
        int counter = preferenceGlobali.getInt(PREF_KEY_BADGE_PUSH_COUNT, 0);
        // Clamped at zero: a stored 0 stays 0 instead of becoming -1.
        preferenceGlobali.edit().putInt(PREF_KEY_BADGE_PUSH_COUNT, Math.max(counter - 1, 0)).apply();
    }

    public long getBadgeLastReset() {
        SharedPreferences preferenceGlobali = getGlobalPreferences();
        return preferenceGlobali.getLong(PREF_KEY_BADGE_LAST_RESET, 0);
    }

    /**
     * Zeroes the count and records the current uptime in one edit, so both values are applied
     * together.
     */
    public void resetBadgePushNotificationCount() {
        SharedPreferences preferenceGlobali = getGlobalPreferences();
        long now = SystemClock.elapsedRealtime();
        preferenceGlobali.edit()
                .putInt(PREF_KEY_BADGE_PUSH_COUNT, 0)
                .putLong(PREF_KEY_BADGE_LAST_RESET, now)
                .apply();
    }


    public int getBadgePushNotificationCount() {
        int ret = getGlobalPreferences().getInt(PREF_KEY_BADGE_PUSH_COUNT, 0);
        return ret;
    }

    public String getGCMToken() {
        return getGlobalPreferences().getString(PREF_KEY_GCM_TOKEN, "");
    }

    public void setGCMToken(String gcmToken) {
        // The remove and put share one editor, and SharedPreferences applies removals before puts,
        // so the new token is what ends up stored.
        getGlobalPreferences().edit().remove(PREF_KEY_GCM_TOKEN).putString(PREF_KEY_GCM_TOKEN, gcmToken).apply();
    }

    /**
     * Returns whether tagName already exists in the TFPREFS persistence and, if it does not, saves
     * true under it, so the first call for a tag returns false and later calls return true. It
     * uses the Context passed in rather than App's.
     */
    public boolean getAndSet(Context context, String tagName) {
        boolean set = true;

        SyncPersistence<Boolean> persistenceBoolean = new SharedPreferencesSyncPersistence<>(context, "TFPREFS");
        set = persistenceBoolean.exists(tagName);
        if(!set){
            persistenceBoolean.save(true, tagName);
        }
        return set;
    }

    /**
     * Defaults to true, so this keeps returning true until setFUXShown stores false.
     */
    public boolean mustShowFUX()
    {
        return getGlobalPreferences().getBoolean(PREF_KEY_SHOW_FUX, true);
    }

    public void setFUXShown()
    {
        getGlobalPreferences().edit().putBoolean(PREF_KEY_SHOW_FUX, false).apply();
    }

    /**
     * Defaults to false; nothing in this class clears the flag once setUserLoggedIn sets it.
     */
    public boolean hasUserLoggedIn()
    {
        return getGlobalPreferences().getBoolean(PREF_KEY_USER_LOGGED_IN, false);
    }

    public void setUserLoggedIn()
    {
        getGlobalPreferences().edit().putBoolean(PREF_KEY_USER_LOGGED_IN, true).apply();
    }
}
