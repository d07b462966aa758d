/*
 * Runs the account flows from the app's own start: signing in by e-mail, Facebook and Google,
 * registration, and the profile hub's screens. `screen` holds the activity the helpers act on.
 * `openLogin`, `finishedWithResult` and `openProfile` keep it current, so `view`, `click` and
 * `await` always look in the right window. `LoginActivity` is built by hand from the intent that
 * `MainActivity` starts for a result, and `finishedWithResult` feeds that result back to
 * `MainActivity`. Users are set up and checked directly through `TFUserManager`, and state read
 * back with `FetchNewData` confirms what the screens sent. The main looper is idled by hand around
 * every click, and the clock is advanced for delayed work.
 */
package com.torvifen.norlarel.fragments.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.Checkable;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.torvifen.norlarel.R;
import com.torvifen.norlarel.activity.LoginActivity;
import com.torvifen.norlarel.activity.MainActivity;
import com.torvifen.norlarel.fragments.common.PopupCollectionPermissionFragment;
import com.torvifen.norlarel.fragments.common.PopupFragment;
import com.torvifen.norlarel.fragments.common.SimpleWebViewFragment;
import com.torvifen.norlarel.fragments.shopwindow.MainFragmentEx;
import com.torvifen.norlarel.testing.AppRule;
import com.torvifen.norlarel.testing.Await;
import com.torvifen.norlarel.testing.Outcome;
import com.torvifen.norlarel.utility.UserPreferenceManager;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import it.norlarel.sdk.core.TFCore;
import it.norlarel.sdk.managers.TFUserManager;
import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.user.TFChannelType;
import it.norlarel.sdk.model.user.TFPushNotificationConfig;
import it.norlarel.sdk.model.user.TFRegistration;
import it.norlarel.sdk.model.user.TFUser;

/** Jobs B1 to B15: sign in, registration, profile, password and consents, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Rule
    public final AppRule app = new AppRule();

    /**
     * Must point at the activity on screen before `view`, `click`, `text` or `await` are used.
     * Tests that change activity reassign it, as b10 does after login.
     */
    private Activity screen;

    // ---- B1-B5: the login screen ----

    @Test
    public void b1_signInWithEmail_emptyPasswordThenWrongOnceThenRight() {
        LoginActivity login = openLogin();
        text(R.id.email, AppRule.EMAIL);
        click(R.id.button_login);
        // An empty password is reported as an error on the password field, not in a popup.
        assertEquals(login.getString(R.string.dialog_login_no_empty_pwd), ((TextView) view(R.id.password)).getError().toString());

        text(R.id.password, "Sbagliata1");
        click(R.id.button_login);
        // A wrong password opens a popup whose forgot-password label is visible.
        PopupFragment popup = await(PopupFragment.class);
        assertEquals(View.VISIBLE, popup.getView().findViewById(R.id.lbl_pw_forgot).getVisibility());
        click(R.id.btn_positive);

        text(R.id.password, AppRule.PASSWORD);
        click(R.id.button_login);
        finishedWithResult(login);
        app.awaitContent(MainFragmentEx.class);
        assertTrue(TFCore.getInstance().isLogged());
        assertTrue("a returning user skips the registration intro", UserPreferenceManager.getInstance().hasUserLoggedIn());
    }

    @Test
    public void b2_facebookSignInRegistersAnUnknownUserThenSignsIn() throws Exception {
        // Registers the profile that the Graph request returns for that token; its e-mail belongs
        // to no user, so sign-in turns into registration.
        GraphRequest.setMeUser("fb-token", new JSONObject().put("id", "fb-42").put("email", "anna.verdi@example.it")
                .put("first_name", "Anna").put("last_name", "Verdi"));
        LoginActivity login = openLogin();
        facebook(login);
        await(EasyRegistrationPage1.class);
        click(R.id.button_forward);
        await(EasyRegistrationPage2.class);
        assertEquals("anna.verdi@example.it", ((TextView) view(R.id.edit_email)).getText().toString());
        // The e-mail comes from the Facebook profile and cannot be edited.
        assertFalse(view(R.id.edit_email).isEnabled());
        fillRegistration("Anna12345", "Anna12345");
        check(R.id.cb_flag_marketing);
        check(R.id.cb_flag_profiling);
        click(R.id.button_forward);
        await(EasyRegistrationPage3.class);

        // Starts the login screen again with the same intent; the user now exists, so Facebook
        // sign-in finishes the screen.
        login = relaunch(login);
        facebook(login);
        finishedWithResult(login);
    }

    @Test
    public void b3_googleSignInOfTheSeededAccount() {
        LoginActivity login = openLogin();
        // Google sign-in starts two activities in turn, the account picker and then the sign-in
        // screen; each result is fed back in that order.
        click(R.id.img_gplus_login);
        ShadowActivity.IntentForResult picker = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, AppRule.EMAIL));
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(login.getString(R.string.default_web_client_id), signIn.intent.getStringExtra(GoogleSignInApi.EXTRA_SERVER_CLIENT_ID));
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra(GoogleSignInApi.EXTRA_SIGN_IN_ACCOUNT,
                new GoogleSignInAccount("g-1", AppRule.EMAIL, "Mario", "Rossi", "google-id-token")));
        finishedWithResult(login);
    }

    @Test
    public void b4_resetFromTheLoginScreenAsksForANewPassword() {
        LoginActivity login = openLogin();
        text(R.id.email, AppRule.EMAIL);
        click(R.id.txt_pw_forgot);
        await(PopupFragment.class);
        click(R.id.btn_positive);
        Await.until(login::isFinishing);
        assertEquals(login.getString(R.string.dialog_reset_pwd_success), ShadowToast.getTextOfLatestToast());
        // The old password still signs in after the reset, but the user is now flagged to change
        // it.
        app.signIn();
        assertTrue(user(ServiceRequestMode.FetchNewData).isNeedUpdatePassword());
    }

    @Test
    public void b5_registrationValidatesThenRegisters() {
        LoginActivity login = openLogin();
        click(R.id.button_register);
        await(EasyRegistrationPage1.class);
        click(R.id.button_forward);
        await(EasyRegistrationPage2.class);
        text(R.id.edit_email, "luca.neri@example.it");
        // A short password is rejected with the requirements dialog.
        fillRegistration("corta", "corta");
        click(R.id.button_forward);
        assertEquals(login.getString(R.string.dialog_reg_validation_password_requirements_dialog), dialogMessage());

        // A different confirmation password is rejected with its own dialog.
        fillRegistration("Luca12345", "Luca54321");
        click(R.id.button_forward);
        assertEquals(login.getString(R.string.dialog_reg_validation_confirm_pwd_error_detail), dialogMessage());

        fillRegistration("Luca12345", "Luca12345");
        click(R.id.button_forward);
        // With no marketing or profiling consent ticked, a popup asks about them; its positive
        // button moves on to page 3.
        assertEquals(login.getString(R.string.dialog_reg_profiling_marketing), popupSubtitle());
        click(R.id.btn_positive);
        await(EasyRegistrationPage3.class);
        click(R.id.button_forward);
        // Checked right after the click: the last registration page closes the login screen at
        // once.
        assertTrue(login.isFinishing());

        Outcome<Boolean> signIn = new Outcome<>();
        users().authentication("luca.neri@example.it", "Luca12345", TFChannelType.TFT, signIn);
        signIn.value();
    }

    // ---- B6-B15: the profile hub ----

    @Test
    public void b6_logoutFromTheProfile() {
        openProfile();
        click(R.id.ll_logout);
        await(PopupFragment.class);
        click(R.id.btn_positive);
        Await.until(() -> !TFCore.getInstance().isLogged());
    }

    @Test
    public void b7_profileGreetsTheUser() {
        openProfile();
        // The greeting appears once the user's data has loaded, so the test waits for it.
        Await.until(() -> "Ciao Mario".equals(((TextView) view(R.id.lbl_ciao)).getText().toString()));
        assertTrue(((TextView) view(R.id.text_app_version)).getText().toString().startsWith("Version:"));
    }

    @Test
    public void b8_dataEditWithAFiscalCode() {
        // The user has accepted the terms and marketing, but not collection.
        register("laura.bianchi@example.it", true, true, false);
        signIn("laura.bianchi@example.it");
        openProfile();
        click(R.id.ll_mod_dati_utente);
        app.awaitContent(ModificaDatiFragment.class);
        text(R.id.edit_nome, "Laura");
        text(R.id.edit_cognome, "Bianchi");
        text(R.id.edit_cf, "BNCLRA85T55F205A");
        click(R.id.btn_confirm_modification);
        // The first fiscal code is rejected with a toast; the second is accepted.
        assertEquals(screen.getString(R.string.dialog_reg_fiscal_code_not_conforme), ShadowToast.getTextOfLatestToast());

        text(R.id.edit_cf, "BNCLRA85T55F205M");
        click(R.id.btn_confirm_modification);
        // Before saving, a popup warns that fiscal code and names cannot be changed again.
        assertEquals(screen.getString(R.string.dialog_update_profile_cf_names_no_more_change), popupSubtitle());
        click(R.id.btn_positive);
        // The success toast comes from work delayed on the main looper, so the clock has to run.
        ticking(() -> screen.getString(R.string.dialog_update_profile_success).equals(ShadowToast.getTextOfLatestToast()));
        TFUser user = user(ServiceRequestMode.FetchNewData);
        assertEquals("BNCLRA85T55F205M", user.getFiscalCode());
        assertEquals("Laura", user.getFirstName());
    }

    @Test
    public void b9_voluntaryPasswordChange() {
        openProfile();
        click(R.id.ll_mod_psw);
        app.awaitContent(ModificaPasswordFragment.class);
        text(R.id.edit_vecchia_psw, AppRule.PASSWORD);
        text(R.id.edit_nuova_psw, AppRule.PASSWORD);
        click(R.id.btn_confirm_modification);
        // Old and new passwords equal are refused with a toast.
        assertEquals(screen.getString(R.string.dialog_update_password_no_the_same), ShadowToast.getTextOfLatestToast());

        text(R.id.edit_vecchia_psw, "NonLei123");
        text(R.id.edit_nuova_psw, "Nuova12345");
        text(R.id.edit_nuova_psw_2, "Nuova12345");
        click(R.id.btn_confirm_modification);
        // A wrong old password marks the old-password field with an error.
        Await.until(() -> ((TextView) view(R.id.edit_vecchia_psw)).getError() != null);

        text(R.id.edit_vecchia_psw, AppRule.PASSWORD);
        click(R.id.btn_confirm_modification);
        Await.until(() -> screen.getString(R.string.dialog_update_password_success).equals(ShadowToast.getTextOfLatestToast()));
        Outcome<Boolean> signIn = new Outcome<>();
        users().authentication(AppRule.EMAIL, "Nuova12345", TFChannelType.TFT, signIn);
        signIn.value();
    }

    @Test
    public void b10_forcedPasswordChangeAfterAReset() {
        // The reset is done through the manager, so the next login lands on the forced password
        // change, with the back button hidden.
        Outcome<Void> reset = new Outcome<>();
        users().resetPassword(AppRule.EMAIL, reset);
        reset.value();
        LoginActivity login = openLogin();
        text(R.id.email, AppRule.EMAIL);
        text(R.id.password, AppRule.PASSWORD);
        click(R.id.button_login);
        finishedWithResult(login);
        screen = app.activity();
        app.awaitContent(ModificaPasswordFragment.class);
        assertEquals(View.GONE, view(R.id.toolbar_back_button).getVisibility());
        text(R.id.edit_vecchia_psw, AppRule.PASSWORD);
        text(R.id.edit_nuova_psw, "Nuova12345");
        text(R.id.edit_nuova_psw_2, "Nuova12345");
        click(R.id.btn_confirm_modification);
        app.awaitContent(MainFragmentEx.class);
        assertFalse(user(ServiceRequestMode.FetchNewData).isNeedUpdatePassword());
    }

    @Test
    public void b11_updatedTermsAreAcceptedAndTheScreenCloses() {
        register("paolo.gialli@example.it", false, true, false);
        signIn("paolo.gialli@example.it");
        screen = app.launch();
        app.awaitContent(UpdateTermsConditionFragment.class);
        // Forward stays disabled until the terms page is scrolled.
        assertFalse(view(R.id.btn_forward).isEnabled());
        // a loaded page stays as it is while the user reads it
        WebView terms = (WebView) view(R.id.webview_terms_condition);
        // The page-finished callback is invoked by hand. Six seconds on the looper then pass with
        // no reload of the page.
        shadowOf(terms).getWebViewClient().onPageFinished(terms, terms.getUrl());
        idleFor(6000);
        assertEquals(0, shadowOf(terms).getReloadInvocations());
        view(R.id.webview_terms_condition).scrollTo(0, 1);
        click(R.id.btn_forward);
        // Confirming without the agreement box ticked shows a dialog asking to accept the terms.
        click(R.id.btn_confirm);
        assertEquals(screen.getString(R.string.dialog_reg_please_accept_terms),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        check(R.id.cb_agree_conditions);
        click(R.id.btn_confirm);
        Await.until(() -> !(app.content() instanceof UpdateTermsConditionFragment));
        assertTrue(user(ServiceRequestMode.FetchNewData).getCheckPrivacy1());
    }

    @Test
    public void b12_pushSettingsAreSaved() {
        openProfile();
        click(R.id.ll_mod_notifiche);
        app.awaitContent(ModificaNotificheFragment.class);
        // The news switch is on once the saved settings have loaded.
        Await.until(() -> ((Checkable) view(R.id.switch_news)).isChecked());
        click(R.id.switch_news);
        // Turning off receipt notifications triggers a warning popup; its positive button
        // confirms.
        click(R.id.switch_caricamento_scontrini);
        assertEquals(screen.getString(R.string.dialog_config_notification_warning_receipt), popupSubtitle());
        click(R.id.btn_positive);
        Outcome<TFPushNotificationConfig> saved = new Outcome<>();
        // Returns false while the switch is not on screen. Otherwise each check fetches the saved
        // settings again, until news and receipt notifications are both off.
        Await.until(() -> {
            if (view(R.id.switch_news) == null) return false;
            users().getNotificationSettings(saved);
            TFPushNotificationConfig config = saved.value();
            return !config.isEnableAdvertiseNotification() && !config.isEnableReceiptNotification();
        });
        // Support notifications were not touched and stay on.
        assertTrue(saved.value().isEnableSupportNotification());
    }

    @Test
    public void b13_termsAndPrivacyPages() {
        openProfile();
        click(R.id.ll_terms_and_conditions);
        WebView page = app.awaitContent(SimpleWebViewFragment.class).getView().findViewById(R.id.simple_web_view);
        assertEquals(screen.getString(R.string.url_terms_conditions), shadowOf(page).getLastLoadedUrl());
        // Back returns to the profile, where the privacy link is opened next.
        screen.onBackPressed();
        app.awaitContent(ProfiloFragment.class);
        click(R.id.ll_privacy);
        page = app.awaitContent(SimpleWebViewFragment.class).getView().findViewById(R.id.simple_web_view);
        assertEquals(screen.getString(R.string.url_privacy), shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void b14_inviteAndWinShowsTheCodeAndTheFriends() {
        // The friend registers with the code the user's profile shows as its member code, so the
        // friend appears in the user's list.
        TFRegistration friend = registration("gino.blu@example.it", true, true, true);
        friend.setPromoCode("AMICO-U1");
        friend.setUserDescription("Gino Blu");
        Outcome<Void> done = new Outcome<>();
        users().registration(friend, done);
        done.value();
        openProfile();
        click(R.id.ll_invita_e_vinci);
        app.awaitContent(InviteAndWinFragment.class);
        assertEquals("AMICO-U1", ((TextView) view(R.id.text_member_code)).getText().toString());
        assertTrue(((TextView) ((android.view.ViewGroup) view(R.id.ll_members)).getChildAt(0)).getText().toString().startsWith("Gino Blu"));
        click(R.id.btn_share);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // Sharing starts a chooser that wraps a text intent; its text begins with "Iscriviti".
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).startsWith("Iscriviti"));
    }

    @Test
    public void b15_missingCollectionConsentLeadsToTheDataEdit() {
        // The missing collection consent makes "invita e vinci" open the collection-permission
        // popup, which leads to the data edit screen.
        register("sara.viola@example.it", true, true, false);
        signIn("sara.viola@example.it");
        openProfile();
        click(R.id.ll_invita_e_vinci);
        app.awaitContent(PopupCollectionPermissionFragment.class);
        click(R.id.btn_positive_collection);
        app.awaitContent(ModificaDatiFragment.class);
        check(R.id.cb_dati_collection);
        // back with only a consent changed asks before the change is lost; saving sends it
        screen.onBackPressed();
        // The popup's positive button sends the consent instead of dropping it.
        assertEquals(screen.getString(R.string.dialog_update_profile_exit_no_send), popupSubtitle());
        click(R.id.btn_positive);
        ticking(() -> screen.getString(R.string.dialog_update_profile_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(user(ServiceRequestMode.FetchNewData).getCheckCollection());
    }

    // ---- helpers ----

    /** A guest starts the app and taps "Accedi": MainActivity starts LoginActivity, which is brought up. */
    private LoginActivity openLogin() {
        MainActivity main = app.launch();
        app.tapDrawerEntry(main.getString(R.string.menu_accedi));
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The login screen is started for a result with `REQUEST_CODE_LOGIN`; `finishedWithResult`
        // relies on this.
        assertEquals(MainActivity.REQUEST_CODE_LOGIN, started.requestCode);
        // Robolectric does not bring up started activities, so the login activity is built from
        // the captured intent.
        return start(started.intent);
    }

    private LoginActivity start(Intent intent) {
        // `setup` takes the activity through create, start and resume; `idle` then runs the work
        // it posted.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        screen = login;
        idle();
        return login;
    }

    private LoginActivity relaunch(LoginActivity finished) {
        return start(finished.getIntent());
    }

    /** The login screen closes with RESULT_OK, which Android hands back to MainActivity. */
    private void finishedWithResult(LoginActivity login) {
        Await.until(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The intent that started the login is used as the request, so `MainActivity` gets the
        // result as if Android had delivered it.
        shadowOf(app.activity()).receiveResult(login.getIntent(), Activity.RESULT_OK, shadowOf(login).getResultIntent());
        screen = app.activity();
    }

    /** Plays Facebook: the login dialog answers with the token that GraphRequest knows. */
    private void facebook(LoginActivity login) {
        click(R.id.img_fb_login);
        ShadowActivity.IntentForResult dialog = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(LoginManager.ACTION_LOGIN, dialog.intent.getAction());
        shadowOf(login).receiveResult(dialog.intent, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, new AccessToken("fb-token")));
        idle();
    }

    private void openProfile() {
        // Signs in only when nobody is, then launches a fresh main activity for the profile.
        if (!TFCore.getInstance().isLogged()) app.signIn();
        screen = app.launch();
        app.tapDrawerEntry(screen.getString(R.string.menu_profilo));
        app.awaitContent(ProfiloFragment.class);
    }

    private void fillRegistration(String password, String confirm) {
        text(R.id.edit_password, password);
        text(R.id.edit_confirm_password, confirm);
        // Clicking the box toggles it, so it is ticked only when it is not already.
        if (!((Checkable) view(R.id.cb_flag_agree_conditions)).isChecked()) check(R.id.cb_flag_agree_conditions);
    }

    /**
     * The marketing flag sets both the second and the third privacy consent; the password is
     * always the rule's default.
     */
    private TFRegistration registration(String email, boolean terms, boolean marketing, boolean collection) {
        TFRegistration r = new TFRegistration();
        r.setUsername(email);
        r.setPassword(AppRule.PASSWORD);
        r.setFirstName("Nome");
        r.setLastName("Cognome");
        r.setFiscalCode("");
        r.setCheckPrivacy1(terms);
        r.setCheckPrivacy2(marketing);
        r.setCheckPrivacy3(marketing);
        r.setCheckCollection(collection);
        r.setRegistrationType(TFChannelType.TFT);
        return r;
    }

    private void register(String email, boolean terms, boolean marketing, boolean collection) {
        Outcome<Void> done = new Outcome<>();
        users().registration(registration(email, terms, marketing, collection), done);
        done.value();
    }

    private void signIn(String email) {
        Outcome<Boolean> login = new Outcome<>();
        users().authentication(email, AppRule.PASSWORD, TFChannelType.TFT, login);
        login.value();
    }

    private TFUserManager users() {
        return app.application().getTFUserManager();
    }

    private TFUser user(ServiceRequestMode mode) {
        Outcome<TFUser> user = new Outcome<>();
        users().getUser(mode, user);
        return user.value();
    }

    /** Waits until the screen's frame shows a fragment of that class. */
    private <T extends Fragment> T await(Class<T> type) {
        // The login activity shows its fragments in `loginFrame`; any other screen is taken to use
        // `mainFrame`.
        int frame = screen instanceof LoginActivity ? R.id.loginFrame : R.id.mainFrame;
        Await.until(() -> {
            Fragment shown = ((android.support.v4.app.FragmentActivity) screen).getSupportFragmentManager().findFragmentById(frame);
            // A fragment whose view is not created yet does not count as shown.
            return type.isInstance(shown) && shown.getView() != null;
        });
        return type.cast(((android.support.v4.app.FragmentActivity) screen).getSupportFragmentManager().findFragmentById(frame));
    }

    private View view(int id) {
        return screen.findViewById(id);
    }

    private void text(int id, String value) {
        ((TextView) view(id)).setText(value);
    }

    private void click(int id) {
        idle();
        // `performClick` returns true only when a click listener ran, so a view without one fails
        // here, named by its resource entry.
        assertTrue("clickable " + screen.getResources().getResourceEntryName(id), view(id).performClick());
        idle();
    }

    private void check(int id) {
        // Unlike `click`, this does not assert that a listener handled the click.
        view(id).performClick();
        idle();
    }

    private String popupSubtitle() {
        // Popups appear after the looper runs, so this waits for the subtitle view.
        Await.until(() -> view(R.id.lbl_subtitle) != null);
        return ((TextView) view(R.id.lbl_subtitle)).getText().toString();
    }

    private String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(R.id.text_message)).getText().toString();
        // Dismissing the dialog makes sure a later call reads the dialog that comes next.
        dialog.dismiss();
        return message;
    }

    private static void idle() {
        // Runs the tasks due now without moving the clock; delayed tasks need `idleFor`.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits while the clock runs, for work delayed on the main looper. */
    private static void ticking(java.util.function.BooleanSupplier condition) {
        Await.until(() -> {
            // Each check first moves the looper clock forward 200 ms.
            idleFor(200);
            return condition.getAsBoolean();
        });
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
