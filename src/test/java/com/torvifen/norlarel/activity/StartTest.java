/*
 * Tests the main activity's start under Robolectric. It covers the splash, where a start lands for
 * a guest or a signed-in user, a forced password change, the blocked-app lock, the notification
 * and location prompts, the drawer entries and the toolbar actions. Each test sets sign-in,
 * preferences, permissions or server state through the app rule and the preference singleton
 * before launching, because the routing reads them at start. Waits go through Await and
 * awaitContent, which poll until the shown content matches.
 */
package com.torvifen.norlarel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.app.ProgressDialog;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvifen.norlarel.R;
import com.torvifen.norlarel.fragments.common.PopupFragment;
import com.torvifen.norlarel.fragments.shopwindow.CercaFragment;
import com.torvifen.norlarel.fragments.user.ModificaPasswordFragment;
import com.torvifen.norlarel.fragments.shopwindow.MainFragmentEx;
import com.torvifen.norlarel.fragments.support.FUXTutorialFragment;
import com.torvifen.norlarel.fragments.support.PopupTutorialFragment;
import com.torvifen.norlarel.fragments.utility.ListaNewsFragment;
import com.torvifen.norlarel.fragments.receipt.ListaScontriniFragment;
import com.torvifen.norlarel.testing.AppRule;
import com.torvifen.norlarel.testing.Await;
import com.torvifen.norlarel.testing.Outcome;
import com.torvifen.norlarel.utility.ProgressDialogManager;
import com.torvifen.norlarel.utility.UserPreferenceManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** Jobs A1 to A8: the start, the routing, the drawer and the toolbar. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public final AppRule app = new AppRule();

    /**
     * Reads the text of one TextView in a popup's view; a popup whose view is not created yet
     * gives a NullPointerException.
     */
    private static String text(PopupFragment popup, int id) {
        return ((TextView) popup.getView().findViewById(id)).getText().toString();
    }

    private void fuxAlreadySeen() {
        // With the first-use tutorial marked as seen, a launch does not open the tutorial screen
        // (a7 shows that it opens without this).
        UserPreferenceManager.getInstance().setFUXShown();
    }

    /** A guest past the tutorial who already granted the location: the plain home. */
    private MainActivity guestHome() {
        fuxAlreadySeen();
        // Granting fine location before launch keeps the location popup from showing; without the
        // grant a guest first sees it over home, as in the a2 guest test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = app.launch();
        app.awaitContent(MainFragmentEx.class);
        return activity;
    }

    @Test
    public void a1_splashThenHomeWithProgressDialogsBack() {
        // Marking the news as read sends the signed-in start to home; with unread news it lands on
        // the news list instead.
        app.signIn();
        app.markNewsRead();
        MainActivity activity = app.launch();
        ViewGroup root = activity.findViewById(R.id.drawer_layout);
        // Two children once the splash is gone; the test right after creation sees three, so the
        // splash is the extra child.
        assertEquals("the splash is gone", 2, root.getChildCount());
        app.awaitContent(MainFragmentEx.class);
        // The stores for the receipt form were fetched at start.
        Await.until(() -> !UserPreferenceManager.getInstance().getGDStoreListNames().isEmpty());

        // The splash hides progress dialogs only while it shows.
        ProgressDialogManager.getInstance().showProgressDialog(activity);
        // Moves the main looper clock on by 300 ms, so any delayed dialog work has run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void a1_mandatoryPasswordChangeHoldsTheSignedInStart() {
        Outcome<Void> reset = new Outcome<>();
        // Resets the password of the rule's account; the next sign-in then carries a mandatory
        // change. Reading the outcome first keeps the reset ahead of the sign-in.
        app.application().getTFUserManager().resetPassword(AppRule.EMAIL, reset);
        reset.value();
        app.signIn();
        app.launch();
        app.awaitContent(ModificaPasswordFragment.class);
        // Waits once more, so a home or news screen that came later would have had its turn to
        // replace the password screen.
        Await.until(() -> true);
        assertTrue("no home or news over the password screen", app.content() instanceof ModificaPasswordFragment);
        DrawerLayout drawer = app.activity().findViewById(R.id.drawer_layout);
        // The drawer is locked closed on the start side, so the menu offers no way around the
        // password screen.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(android.view.Gravity.START));
    }

    @Test
    public void a1_splashCoversTheScreenFirst() {
        app.signIn();
        // Builds the activity directly with setup(), without the rule's launch and its waits, to
        // look at the layout right after creation.
        MainActivity activity = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup root = activity.findViewById(R.id.drawer_layout);
        // Three children while the splash shows: one more than after it is removed.
        assertEquals(3, root.getChildCount());
    }

    @Test
    public void a2_signedInUserWithUnreadNewsLandsOnTheNews() {
        app.signIn();
        app.launch();
        app.awaitContent(ListaNewsFragment.class);
        // Back from the news lands on home, so home sits under the news screen.
        app.activity().onBackPressed();
        app.awaitContent(MainFragmentEx.class);
    }

    @Test
    public void a2_guestWhoSawTheTutorialLandsHomeUnderTheLocationPrompt() {
        fuxAlreadySeen();
        app.launch();
        app.awaitContent(PopupFragment.class);
        app.activity().onBackPressed();
        app.awaitContent(MainFragmentEx.class);
    }

    @Test
    public void a3_blockedAppShowsOnlyAnExitThatClosesIt() {
        guestHome();
        app.setAppBlocked(true);
        // Reruns the news check on the open home with an outcome nobody reads; with the app
        // blocked it brings up the lock popup.
        app.activity().checkNewsNotRead(new Outcome<>());
        PopupFragment popup = app.awaitContent(PopupFragment.class);
        assertEquals(app.activity().getString(R.string.attenzione), text(popup, R.id.lbl_title));
        assertEquals(app.activity().getString(R.string.esci), text(popup, R.id.btn_positive));
        popup.getView().findViewById(R.id.btn_positive).performClick();
        // The exit button finishes the activity instead of only dismissing the popup.
        assertTrue(app.activity().isFinishing());
    }

    @Test
    public void a3_blockedServerHoldsTheLockThroughASignedInStart() {
        app.signIn();
        app.setAppBlocked(true);
        app.launch();
        app.awaitContent(PopupFragment.class);
        // Waits again so the sign-out and tutorial steps of the signed-in start have had their
        // turn before checking that the lock is still on top.
        Await.until(() -> true);
        assertTrue("the sign-out and the tutorial leave the lock on screen", app.content() instanceof PopupFragment);
        PopupFragment popup = (PopupFragment) app.content();
        assertEquals(app.activity().getString(R.string.esci), text(popup, R.id.btn_positive));
        popup.getView().findViewById(R.id.btn_positive).performClick();
        assertTrue(app.activity().isFinishing());
    }

    @Test
    public void a4_notificationsOffAreNudgedTowardsTheSettings() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Turns notifications off; the tutorial flag and the location grant below get the start
        // past those prompts to the notification nudge.
        shadowOf(nm).setNotificationsEnabled(false);
        // The device's settings screen, which the nudge opens.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(new ComponentName("com.android.settings", "Settings"));
        // Registers the notification-settings action with the default category on the settings
        // component, so an implicit intent for that action resolves on the shadow package manager.
        IntentFilter filter = new IntentFilter(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(new ComponentName("com.android.settings", "Settings"), filter);
        fuxAlreadySeen();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        app.launch();
        // Polls for a popup whose subtitle is the notification warning, not just any popup, since
        // the content may be another screen at first.
        Await.until(() -> app.content() instanceof PopupFragment
                && text((PopupFragment) app.content(), R.id.lbl_subtitle).equals(app.activity().getString(R.string.notification_missing_warning)));
        app.content().getView().findViewById(R.id.btn_positive).performClick();
        Intent settings = shadowOf(app.activity()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        // The intent names this app's package in the extra, so the settings screen opens on this
        // app's own entry.
        assertEquals("com.torvifen.norlarel", settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void a5_locationIsAskedOnceAndADenialForGoodPointsToTheSettings() {
        fuxAlreadySeen();
        app.launch();
        // Waits for the location popup by its title; the grant is left out here so the prompt
        // appears.
        Await.until(() -> app.content() instanceof PopupFragment
                && text((PopupFragment) app.content(), R.id.lbl_title).equals(app.activity().getString(R.string.dialog_permission_location_title)));
        app.content().getView().findViewById(R.id.btn_positive).performClick();
        // The positive button makes the activity request fine location from the system.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(app.activity()).getLastRequestedPermission().requestedPermissions[0]);

        // Plays the system's answer by calling the result callback directly with a denial.
        app.activity().onRequestPermissionsResult(4, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        // The denial is shown as a platform dialog, not a fragment popup, so it is read through
        // ShadowDialog.
        Dialog denied = ShadowDialog.getLatestDialog();
        assertNotNull(denied);
        assertEquals(app.activity().getString(R.string.dialog_permission_location_denied_title), shadowOf(denied).getTitle());

        // Asked once per app version: a later start does not ask again.
        assertFalse(hasLocationPopupAfter(() -> app.activity().checkLocationPermission()));
    }

    /**
     * Returns true when the action pushed any back stack entry; any new entry counts, not only the
     * location popup.
     */
    private boolean hasLocationPopupAfter(Runnable action) {
        int before = app.activity().getSupportFragmentManager().getBackStackEntryCount();
        action.run();
        Await.until(() -> true);
        return app.activity().getSupportFragmentManager().getBackStackEntryCount() > before;
    }

    /**
     * Collects the Title of each drawer adapter entry in adapter order; an entry that is not a
     * MenuEntry fails the cast.
     */
    private List<String> drawerTitles() {
        ListView list = app.activity().findViewById(R.id.lv_navigation);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((MainActivity.DrawerMenuAdapter.MenuEntry) list.getAdapter().getItem(i)).Title);
        }
        return titles;
    }

    @Test
    public void a6_drawerOffersSignInToAGuestAndSendsItToTheLogin() {
        guestHome();
        List<String> titles = drawerTitles();
        // A guest sees sign-in as the first entry and no sign-out.
        assertEquals("Accedi", titles.get(0));
        assertFalse(titles.contains("Esci"));
        app.tapDrawerEntry("I miei scontrini");
        // A guest tapping a screen for signed-in users is sent to the login activity, caught as
        // the next started activity.
        assertEquals(LoginActivity.class.getName(), shadowOf(app.activity()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void a6_drawerOpensTheScreensOfASignedInUser() {
        app.signIn();
        app.markNewsRead();
        app.launch();
        app.awaitContent(MainFragmentEx.class);
        List<String> titles = drawerTitles();
        assertFalse(titles.contains("Accedi"));
        // A signed-in user has sign-out as the last entry and no sign-in.
        assertEquals("Esci", titles.get(titles.size() - 1));
        app.tapDrawerEntry("I miei scontrini");
        app.awaitContent(ListaScontriniFragment.class);
    }

    @Test
    public void a7_firstUseTutorialEndsOnHome() {
        // No flags set, so the launch opens the first-use tutorial.
        app.launch();
        FUXTutorialFragment fux = app.awaitContent(FUXTutorialFragment.class);
        ViewPager pager = fux.getView().findViewById(R.id.pager_tutorial);
        ImageView art = pager.getChildAt(0).findViewById(R.id.img);
        // Waits for the first page's image before moving on, so the pager's pages exist.
        Await.until(() -> art.getDrawable() != null);
        // Jumps straight to the last page without animation; the start button is pressed from
        // there.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        fux.getView().findViewById(R.id.button_start).performClick();
        // Ending the tutorial shows the location prompt first; back leaves it for home, and the
        // tutorial flag is then cleared.
        PopupFragment location = app.awaitContent(PopupFragment.class);
        assertEquals(app.activity().getString(R.string.dialog_permission_location_title), text(location, R.id.lbl_title));
        app.activity().onBackPressed();
        app.awaitContent(MainFragmentEx.class);
        assertFalse(UserPreferenceManager.getInstance().mustShowFUX());
    }

    @Test
    public void a8_toolbarActionsOpenSearchHelpAndClose() {
        MainActivity activity = guestHome();
        // onOptionsItemSelected returns true for handled actions: search opens the search screen,
        // close goes back home, info opens the tutorial popup, and settings is checked only as
        // handled.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_search)));
        app.awaitContent(CercaFragment.class);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_close));
        app.awaitContent(MainFragmentEx.class);
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_info_conto)));
        app.awaitContent(PopupTutorialFragment.class);
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings)));
    }
}
