/*
 * Drives the support area of the app through its real fragments in Robolectric: each test signs
 * in, opens the support hub from the drawer, and taps its entries while the `AppRule` tracks which
 * fragment is the current content. The small helpers at the top (`view`, `tap`, `back`, `pager`,
 * `ticketList`) all read the current content's view, so they only work after navigation has
 * settled on the fragment they expect. Ticket state is checked twice: on screen through the list
 * and thread widgets, and against the support manager with `FetchNewData`. One test swaps the
 * ticket service for a recording proxy to see the request that a send produces.
 */
package com.torvifen.norlarel.fragments.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torvifen.norlarel.R;
import com.torvifen.norlarel.fragments.redeem.ContoFragment;
import com.torvifen.norlarel.testing.AppRule;
import com.torvifen.norlarel.testing.Await;
import com.torvifen.norlarel.testing.Outcome;
import com.torvifen.norlarel.utility.Utils;

import com.google.gson.JsonParser;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.support.TFTicket;
import it.norlarel.sdk.model.support.TFTicketRequest;
import it.norlarel.sdk.model.support.TFTicketResponse;
import it.norlarel.sdk.network.services.TFTicketService;

/** Jobs F1 to F7 (support hub, tutorials, FAQ, help popup, tickets) and the ticket rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class SupportJobsTest {

    /**
     * Expected title for both the balance tutorial and the balance help popup; two tests compare
     * against it.
     */
    private static final String CONTO = Utils.TicketCausal.CONTO_E_ACCREDITI.getDescrizione();

    @Rule
    public final AppRule app = new AppRule();

    /**
     * Looks in the current content fragment's view, so it returns null for an id that belongs to a
     * screen not shown yet.
     */
    private View view(int id) {
        return app.content().getView().findViewById(id);
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private String string(int id) {
        return app.application().getString(id);
    }

    /**
     * Clicks, then waits until the content fragment is of class `opens`, and returns that
     * fragment.
     */
    private <T extends android.support.v4.app.Fragment> T tap(int id, Class<T> opens) {
        view(id).performClick();
        return app.awaitContent(opens);
    }

    private void back(Class<? extends android.support.v4.app.Fragment> to) {
        view(R.id.toolbar_back_button).performClick();
        app.awaitContent(to);
    }

    /**
     * Every hub test starts signed in, because the drawer entry is tapped from the signed-in home.
     */
    private AssistenzaFragment openHub() {
        app.launchSignedInHome();
        app.tapDrawerEntry(string(R.string.menu_assistenza));
        return app.awaitContent(AssistenzaFragment.class);
    }

    /**
     * A child count above zero means at least one page view is attached; the tests read the
     * adapter's page count separately.
     */
    private ViewPager pager() {
        ViewPager pager = (ViewPager) view(R.id.viewPager);
        Await.until(() -> pager.getChildCount() > 0);
        return pager;
    }

    /**
     * The WebView shadow records the last URL passed to it, so the URL can be checked without any
     * page being fetched.
     */
    private String lastUrl(WebView web) {
        return shadowOf(web).getLastLoadedUrl();
    }

    /**
     * `FetchNewData` asks for fresh data instead of a cached list, so what the tests assert is the
     * stored ticket state.
     */
    private List<TFTicket> tickets() {
        Outcome<List<TFTicket>> list = new Outcome<>();
        app.application().getTfSupportManager().getTicketList(ServiceRequestMode.FetchNewData, list);
        return list.value();
    }

    /**
     * Waits for an adapter holding exactly `rows` rows; a list that keeps a different count never
     * meets the condition.
     */
    private ListView ticketList(int rows) {
        app.awaitContent(ListaTicketFragment.class);
        ListView list = (ListView) view(R.id.list);
        Await.until(() -> list.getAdapter() != null && list.getCount() == rows);
        return list;
    }

    private Intent nextBrowserIntent() {
        // A one-slot array lets the lambda store the intent it pulled. Each
        // `getNextStartedActivity` call takes the intent off the queue, so the first non-null one
        // is kept.
        Intent[] started = new Intent[1];
        Await.until(() -> (started[0] = shadowOf(app.application()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        return started[0];
    }

    @Test
    public void f1_supportHubOpensTutorialsFaqExpertAndTickets() {
        openHub();
        tap(R.id.ll_guarda_tutorial, ListaTutorialFragment.class);
        back(AssistenzaFragment.class);
        // The FAQ entry opens `TutorialFragment` holding a single web page, not `FaqFragment`.
        tap(R.id.ll_leggi_le_faq, TutorialFragment.class);
        assertEquals("only the FAQ page", 1, pager().getAdapter().getCount());
        WebView faq = (WebView) view(R.id.webView);
        assertEquals(string(R.string.url_faq_general), lastUrl(faq));
        // back from another app, the page is still there
        app.controller().pause().resume();
        assertFalse(shadowOf(faq).wasDestroyCalled());
        back(AssistenzaFragment.class);
        tap(R.id.ll_chiedi_ad_esperto, ListaFaqFragment.class);
        back(AssistenzaFragment.class);
        tap(R.id.ll_lista_segnalazioni, ListaTicketFragment.class);
    }

    @Test
    public void f2_tutorialShowsItsImagePages() {
        openHub();
        tap(R.id.ll_guarda_tutorial, ListaTutorialFragment.class);
        tap(R.id.ll_faq_conto_accrediti, TutorialFragment.class);
        ViewPager pager = pager();
        assertEquals("tutorial only: its 2 images", 2, pager.getAdapter().getCount());
        assertEquals(CONTO, ((TextView) view(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void f3_faqPageByTopicAndShippingPortalInTheBrowser() {
        openHub();
        tap(R.id.ll_chiedi_ad_esperto, ListaFaqFragment.class);
        // The FAQ list fills in after it appears, so the test waits for the shipping entry to be
        // visible before tapping any topic.
        Await.until(() -> view(R.id.ll_faq_problemi_spedizioni).getVisibility() == View.VISIBLE);
        tap(R.id.ll_faq_creazione_modifica_account, FaqFragment.class);
        // The topic page is the general FAQ URL with `&domanda=faq_account` appended.
        assertEquals(string(R.string.url_faq_general) + "&domanda=faq_account", lastUrl((WebView) view(R.id.webView)));
        assertEquals(View.VISIBLE, view(R.id.btn_chiedi_esperto).getVisibility());
        back(ListaFaqFragment.class);
        // Going back rebuilds the list, so the wait is repeated before the click.
        Await.until(() -> view(R.id.ll_faq_problemi_spedizioni).getVisibility() == View.VISIBLE);
        view(R.id.ll_faq_problemi_spedizioni).performClick();
        // The shipping entry leaves the app and opens the browser on the support portal URL, which
        // carries the user's web token.
        assertEquals("https://www.support-portal.example/wsapi03/assistenza/elenco-richieste?token=mario-web-token",
                nextBrowserIntent().getDataString());
    }

    @Test
    public void f4_infoIconOfTheBalanceShowsItsHelpPopup() {
        app.launchSignedInHome();
        app.tapDrawerEntry(string(R.string.menu_conto));
        app.awaitContent(ContoFragment.class);
        // The info icon is a toolbar action on the activity, not part of the content view, so it
        // is looked up on the activity and waited for.
        Await.until(() -> app.activity().findViewById(R.id.action_info_conto) != null);
        app.activity().findViewById(R.id.action_info_conto).performClick();
        PopupTutorialFragment popup = app.awaitContent(PopupTutorialFragment.class);
        assertEquals(CONTO, text(popup.getView(), R.id.title));
        // The popup uses the same two-page pager as the balance tutorial in f2.
        assertEquals(2, pager().getAdapter().getCount());
        view(R.id.imgClose).performClick();
        app.awaitContent(ContoFragment.class);
    }

    @Test
    public void f5_f6_ticketListThenAReplyInTheThread() {
        openHub();
        tap(R.id.ll_lista_segnalazioni, ListaTicketFragment.class);
        ListView list = ticketList(1);
        // Passing a null convert view makes the adapter build a fresh row for position 0.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Scontrino rifiutato", text(row, R.id.txt_causal));
        assertEquals("In lavorazione", text(row, R.id.txt_status_scontrino));
        assertTrue(text(row, R.id.txt_data_scontrino).contains("04/05/2024"));

        row.performClick();
        app.awaitContent(ListaTicketHistoryFragment.class);
        RecyclerView thread = (RecyclerView) view(R.id.list);
        // The seeded ticket's thread has two entries before the reply.
        Await.until(() -> thread.getAdapter() != null && thread.getChildCount() == 2);
        assertEquals(View.VISIBLE, view(R.id.ll_risposta).getVisibility());
        ((EditText) view(R.id.edit_ticket)).setText("Ecco una nuova foto.");
        view(R.id.btn_send_ticket).performClick();
        // A reply is added to the existing thread and opens no new ticket, so the list still has
        // one row.
        list = ticketList(1);
        TFTicket ticket = tickets().get(0);
        // The thread grows from 2 entries to 3, and the new reply is the last one, at index 2.
        assertEquals(3, ticket.getHistory().size());
        assertEquals("Ecco una nuova foto.", ticket.getHistory().get(2).getText());

        // The list, not a stale copy of it, shows the reply: its date, then the thread with it.
        row = list.getAdapter().getView(0, null, list);
        // Formats the reply's date as dd/MM/yyyy, the form the row's date field contains.
        String replied = new java.text.SimpleDateFormat("dd/MM/yyyy").format(ticket.getHistory().get(2).getDateSubmission());
        assertTrue(text(row, R.id.txt_data_scontrino).contains(replied));
        row.performClick();
        app.awaitContent(ListaTicketHistoryFragment.class);
        RecyclerView reopened = (RecyclerView) view(R.id.list);
        // The adapter count is checked because the RecyclerView may not have laid out all three
        // rows as children.
        Await.until(() -> reopened.getAdapter() != null && reopened.getAdapter().getItemCount() == 3);
    }

    @Test
    public void f7_newTicketFromTheFaqNotSentWhileEmpty() {
        openHub();
        tap(R.id.ll_chiedi_ad_esperto, ListaFaqFragment.class);
        tap(R.id.ll_faq_creazione_modifica_account, FaqFragment.class);
        tap(R.id.btn_chiedi_esperto, ListaTicketHistoryFragment.class);
        // Reflection reaches the private `networkManager` and `ticketService` fields. The service
        // is replaced with a dynamic proxy that records every `TFTicketRequest` passed as first
        // argument and forwards each call to the original service, so the app behaves as before.
        Object network = ReflectionHelpers.getField(app.application().getTfSupportManager(), "networkManager");
        TFTicketService service = ReflectionHelpers.getField(network, "ticketService");
        List<TFTicketRequest> sent = new ArrayList<>();
        ReflectionHelpers.setField(network, "ticketService", Proxy.newProxyInstance(TFTicketService.class.getClassLoader(),
                new Class<?>[]{TFTicketService.class}, (proxy, method, args) -> {
                    // `args` is null for methods with no parameters, hence the guard before
                    // reading `args[0]`.
                    if (args != null && args[0] instanceof TFTicketRequest) {
                        sent.add((TFTicketRequest) args[0]);
                    }
                    return method.invoke(service, args);
                }));
        // With the text empty the send button is disabled. Clicking it anyway leaves the count at
        // the one seeded ticket.
        assertFalse(view(R.id.btn_send_ticket).isEnabled());
        view(R.id.btn_send_ticket).performClick();
        assertEquals(1, tickets().size());
        ((EditText) view(R.id.edit_ticket)).setText("Come cambio la mia email?");
        assertTrue(view(R.id.btn_send_ticket).isEnabled());
        view(R.id.btn_send_ticket).performClick();
        // Waits until the new ticket shows up as a second row.
        ticketList(2);
        assertEquals("replies go to the user's e-mail", AppRule.EMAIL, sent.get(0).getUserMailReply());
        // The new ticket's first history entry carries causal id 1002 and the typed question.
        assertTrue(tickets().stream().anyMatch(t -> t.getHistory().get(0).getIdCausal() == 1002
                && t.getHistory().get(0).getText().equals("Come cambio la mia email?")));
    }

    @Test
    public void ticketsNewestFirstWithStateTextAndColour() {
        openHub();
        tap(R.id.ll_lista_segnalazioni, ListaTicketFragment.class);
        ListaTicketFragment fragment = (ListaTicketFragment) app.content();
        String json = "{'tickets':["
                + "{'id':7,'status':'4','history':[{'idCausal':1001,'dateSubmission':'2024-01-01T10:00:00Z','text':'a','side':'user'},"
                + "{'idCausal':1001,'dateSubmission':'2024-03-01T10:00:00Z','text':'b','side':'operator'}]},"
                + "{'id':8,'status':'3','history':[{'idCausal':1003,'dateSubmission':'2024-06-01T10:00:00Z','text':'d','side':'operator'},"
                + "{'idCausal':1003,'dateSubmission':'2024-02-01T10:00:00Z','text':'c','side':'user'}]}]}";
        // The deserializer is called directly, without Gson, so the type and context arguments are
        // null.
        List<TFTicket> tickets = new TFTicket.ListDeserializer().deserialize(JsonParser.parseString(json), null, null);
        ListView list = (ListView) view(R.id.list);
        // `ListaTicketAdapter` is an inner class, so it is created through the fragment instance.
        BaseAdapter adapter = fragment.new ListaTicketAdapter(app.activity(), tickets);
        View first = adapter.getView(0, null, list);
        View second = adapter.getView(1, null, list);
        assertEquals(Utils.TicketCausal.CONTO_E_ACCREDITI.getDescrizione(), text(first, R.id.txt_causal));
        assertTrue(text(first, R.id.txt_data_scontrino).contains("01/06/2024"));
        assertEquals("In lavorazione", text(first, R.id.txt_status_scontrino));
        assertEquals(color(R.color.detail_receipt_partially_approved), stripe(first));
        assertEquals("Chiuso", text(second, R.id.txt_status_scontrino));
        assertEquals(color(R.color.approvato), stripe(second));
    }

    private int color(int id) {
        return app.application().getResources().getColor(id);
    }

    /**
     * The cast assumes the left border's background is a plain `ColorDrawable`.
     */
    private int stripe(View row) {
        return ((ColorDrawable) row.findViewById(R.id.border_left_scontrini).getBackground()).getColor();
    }

    @Test
    public void ticketWithACausalOutsideTheAppListStillListed() {
        app.launchSignedInHome();
        Outcome<TFTicketResponse> open = new Outcome<>();
        app.application().getTfSupportManager().openTicket("", "3000", "Problema tecnico", open);
        // The outcome is read before the list is opened, so the fetch that fills the list comes
        // after the open call.
        open.value();
        app.tapDrawerEntry(string(R.string.menu_assistenza));
        app.awaitContent(AssistenzaFragment.class);
        tap(R.id.ll_lista_segnalazioni, ListaTicketFragment.class);
        ListView list = ticketList(2);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(Utils.TicketCausal.INFORMAZIONI_GENERALI.getDescrizione(), text(row, R.id.txt_causal));
        row.performClick();
        app.awaitContent(ListaTicketHistoryFragment.class);
    }
}
