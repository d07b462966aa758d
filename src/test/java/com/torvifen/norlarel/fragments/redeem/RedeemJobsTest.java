/*
 * Drives the payout screens end to end under Robolectric through AppRule. openConto reaches the
 * account screen from a signed-in home, and the payout tests fill its fields, press the request
 * button, then read the popup subtitle and a freshly fetched redeem list. The history tests open a
 * second drawer entry and wait for the list's count to include its header row. Connectivity
 * changes go through the ShadowConnectivityManager and are announced with a sticky broadcast.
 * Every view helper searches whatever fragment app.content() holds at that moment, so each call
 * depends on the screen awaited just before it.
 */
package com.torvifen.norlarel.fragments.redeem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torvifen.norlarel.R;
import com.torvifen.norlarel.fragments.common.PopupFragment;
import com.torvifen.norlarel.testing.AppRule;
import com.torvifen.norlarel.testing.Await;
import com.torvifen.norlarel.testing.Outcome;
import com.torvifen.norlarel.utility.UserPreferenceManager;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;

import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.redeem.TFPaymentServiceProvider;
import it.norlarel.sdk.model.redeem.TFRedeem;
import it.norlarel.sdk.model.redeem.TFRedeemRequest;
import it.norlarel.sdk.model.redeem.TFWalletType;
import it.norlarel.sdk.model.user.TFUser;

/** Jobs E1 to E3 (the balance, a payout, the payout history, the catalogue) and the checks they rest on. */
@RunWith(RobolectricTestRunner.class)
public class RedeemJobsTest {

    /**
     * A well-formed IBAN used for the accepted transfer; the last test makes invalid values by
     * appending a digit or changing one check digit.
     */
    private static final String IBAN = "IT60X0542811101000000123456";

    @Rule
    public final AppRule app = new AppRule();

    /**
     * The balance arrives after the screen opens, so waiting for a non-empty credit text keeps
     * later assertions from reading empty TextViews.
     */
    private ContoFragment openConto() {
        app.launchSignedInHome();
        app.tapDrawerEntry(app.application().getString(R.string.menu_conto));
        ContoFragment conto = app.awaitContent(ContoFragment.class);
        Await.until(() -> text(R.id.txt_credito).length() > 0);
        return conto;
    }

    /**
     * The lookup goes through the current content fragment, so once popupText has awaited the
     * popup, ids from the account screen are no longer found here.
     */
    private View view(int id) {
        return app.content().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private CharSequence error(int id) {
        return ((EditText) view(id)).getError();
    }

    private String string(int id) {
        return app.application().getString(id);
    }

    /**
     * Uses FetchNewData and reads the result through an Outcome, so each call returns the list
     * after any request sent just before.
     */
    private List<TFRedeem> redeems() {
        Outcome<List<TFRedeem>> list = new Outcome<>();
        app.application().getTfRedeemManager().getRedeemList(ServiceRequestMode.FetchNewData, null, null, list);
        return list.value();
    }

    /**
     * Waits until the popup has replaced the content, then returns its subtitle, where the message
     * for the payout request is shown.
     */
    private String popupText() {
        PopupFragment popup = app.awaitContent(PopupFragment.class);
        return ((TextView) popup.getView().findViewById(R.id.lbl_subtitle)).getText().toString();
    }

    @Test
    public void e1_balanceThenPayoutByPaypal() {
        openConto();
        assertEquals("150", text(R.id.point_amount_text));
        // Commas become dots so the expected "10.00" matches whether the locale writes its
        // decimals with a comma or a dot.
        assertEquals("10.00", text(R.id.txt_credito).replace(',', '.'));
        assertEquals(app.application().getString(R.string.view_conto_expiration_msg, "31/12/2099"), text(R.id.txt_ritira_entro));
        assertFalse("a profile with a fiscal code locks it", view(R.id.edit_cf).isEnabled());
        view(R.id.rl_paypal).performClick();
        type(R.id.edit_paypal, "mario.rossi@example.it");
        view(R.id.btn_richiedi_accredito).performClick();
        assertEquals(string(R.string.dialog_redeem_paypal_extra), popupText());
        List<TFRedeem> redeems = redeems();
        // Two entries: the one redeem already on the account (the count at the first request in
        // the IBAN test) plus the PayPal payout just sent.
        assertEquals(2, redeems.size());
        assertTrue(redeems.stream().anyMatch(r -> r.getPsp().equalsIgnoreCase("paypal") && r.getAmount() == 10.0));
    }

    @Test
    public void e1_payoutByIbanAfterAWrongIban() {
        openConto();
        view(R.id.rl_bonifico_bp).performClick();
        ((android.widget.CheckBox) view(R.id.checkbox_ricorda_accredito)).setChecked(true);
        type(R.id.edit_bonifico_bp, "DE89370400440532013000");
        view(R.id.btn_richiedi_accredito).performClick();
        // This IBAN is refused on the device and the refusal text is set as the field's error;
        // getError can be null, hence String.valueOf.
        assertEquals(string(R.string.dialog_redeem_wiretrasfer_not_valid), String.valueOf(error(R.id.edit_bonifico_bp)));
        // Still only the existing redeem, so the refused IBAN sent nothing to the server.
        assertEquals("no request is sent", 1, redeems().size());

        type(R.id.edit_bonifico_bp, IBAN);
        view(R.id.btn_richiedi_accredito).performClick();
        assertEquals(string(R.string.dialog_redeem_wiretransfer_extra), popupText());
        assertTrue(redeems().stream().anyMatch(r -> r.getPsp().equalsIgnoreCase("bonifico") && r.getAmount() == 10.0));
        assertEquals("remembered", IBAN, UserPreferenceManager.getInstance().loadIbanBP());
    }

    /**
     * Waits for rows + 1 entries because the list carries a header view (see the unwrapping in the
     * offline test), and for the earned total, which loads with it.
     */
    private ListView openHistory(int rows) {
        app.tapDrawerEntry(string(R.string.menu_accrediti));
        app.awaitContent(ListaAccreditiFragment.class);
        ListView list = (ListView) view(R.id.list);
        Await.until(() -> list.getAdapter() != null && list.getCount() == rows + 1 && text(R.id.txt_earned_tot).length() > 0);
        return list;
    }

    /**
     * Builds the row straight from the adapter, so position 0 is the header and the first redeem
     * is at 1; commas become dots as above.
     */
    private String rowText(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString().replace(',', '.');
    }

    @Test
    public void e2_payoutHistoryNewestFirst() {
        app.launchSignedInHome();
        Outcome<TFUser> user = new Outcome<>();
        app.application().getTFUserManager().getUser(ServiceRequestMode.Normal, user);
        Outcome<Boolean> redeem = new Outcome<>();
        // A 4.0 PayPal payout is created through the manager in the user's currency before the
        // history opens, giving it a second, newer row.
        app.application().getTfRedeemManager().createNewRedeem(new TFRedeemRequest(4.0, user.value().getCurrency(),
                TFWalletType.MONEY, TFPaymentServiceProvider.PAYPAL, "mario.rossi@example.it"), redeem);
        // Reading the outcome makes the request finish before the history is loaded, so
        // openHistory(2) can be met.
        redeem.value();
        ListView list = openHistory(2);
        assertEquals("150", text(R.id.point_amount_text));
        assertEquals("9.00", text(R.id.txt_earned_tot).replace(',', '.'));
        assertEquals("PayPal", rowText(list, 1, R.id.txt_tipo_accredito));
        // Row 1 holds the payout just made, row 2 the older approved transfer, which shows the
        // newest-first order.
        assertEquals("€ 4.00", rowText(list, 1, R.id.txt_earned));
        assertEquals("Bonifico", rowText(list, 2, R.id.txt_tipo_accredito));
        assertEquals(string(R.string.view_redeem_list_redeem_approved), rowText(list, 2, R.id.txt_status_accredito));
    }

    @Test
    public void e2_historyHiddenOfflineAndBackOnline() {
        app.launchSignedInHome();
        ListView list = openHistory(1);
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.activity().getSystemService(Context.CONNECTIVITY_SERVICE));
        // The current network is kept so it can be restored once the offline state has been
        // checked.
        NetworkInfo online = ((ConnectivityManager) app.activity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);
        // A sticky CONNECTIVITY_ACTION broadcast tells the screen the active network changed;
        // setting the shadow alone sends no notice.
        app.application().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Await.until(() -> view(R.id.txt_no_internet).getVisibility() == View.VISIBLE);
        // A ListView with a header wraps its adapter in a HeaderViewListAdapter, so the wrapped
        // adapter is unwrapped to check that the screen removed its own adapter.
        assertNull(list.getAdapter() instanceof android.widget.HeaderViewListAdapter
                ? ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter());
        network.setActiveNetworkInfo(online);
        app.application().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Back online, a count of 2 means the header plus the single existing redeem have been
        // reloaded.
        Await.until(() -> list.getCount() == 2 && view(R.id.point_amount_text).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.txt_no_internet).getVisibility());
    }

    @Test
    public void e1_refusedPayoutShowsTheServerMessageThenSupport() {
        openConto();
        Outcome<Boolean> elsewhere = new Outcome<>();
        // A 10.0 payout, equal to the 10.00 credit the screen shows, is sent first through the
        // manager, so the screen's own request that follows is refused.
        app.application().getTfRedeemManager().createNewRedeem(new TFRedeemRequest(10.0, null,
                TFWalletType.MONEY, TFPaymentServiceProvider.PAYPAL, "mario.rossi@example.it"), elsewhere);
        elsewhere.value();
        view(R.id.rl_paypal).performClick();
        type(R.id.edit_paypal, "mario.rossi@example.it");
        view(R.id.btn_richiedi_accredito).performClick();
        // The popup shows the refusal text returned for the request rather than a text from the
        // app's resources.
        assertEquals("Importo non disponibile", popupText());
        // The positive button of the refusal popup opens the support screen.
        view(R.id.btn_positive).performClick();
        app.awaitContent(com.torvifen.norlarel.fragments.support.AssistenzaFragment.class);
    }

    @Test
    public void e3_catalogueOpensInTheBrowserWithTheUserToken() {
        openConto();
        view(R.id.btn_point).performClick();
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent as it returns it, so it is stored in a
        // one-slot array that the lambda is allowed to write to.
        Await.until(() -> (started[0] = shadowOf(app.application()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        // The browser URL carries the signed-in user's web token as a query parameter.
        assertEquals("https://www.collection.example/wsapi03/catalogo?token=mario-web-token", started[0].getDataString());
    }

    @Test
    public void ibanCheckRefusesWrongLengthsAndAWrongCheckDigit() {
        // checksumIban is called on a fragment that was never attached, so it works without views.
        ContoFragment conto = new ContoFragment();
        // Too short for an IBAN.
        assertFalse(conto.checksumIban("IT012345678901"));
        // One character too long.
        assertFalse(conto.checksumIban(IBAN + "0"));
        assertFalse("one check digit off", conto.checksumIban("IT61X0542811101000000123456"));
    }
}
