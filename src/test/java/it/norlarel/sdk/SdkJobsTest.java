/*
 * Calls the SDK managers reached from TFCore directly, with no screen, each test on a core taken
 * from the BackendRule and each result read through an Outcome. login() signs a user in and
 * returns the core, so calls made on it run in a session while the others run as guest. Tests that
 * change data read it back with a fresh fetch to check the change.
 */
package it.norlarel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.annimon.stream.Stream;
import com.torvifen.norlarel.testing.BackendRule;
import com.torvifen.norlarel.testing.Outcome;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.norlarel.sdk.core.TFCore;
import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.common.TFUpdateAction;
import it.norlarel.sdk.model.redeem.TFInstrument;
import it.norlarel.sdk.model.support.TFCausal;
import it.norlarel.sdk.model.user.TFChannelType;
import it.norlarel.sdk.model.user.TFFlashInfo;
import it.norlarel.sdk.model.utility.TFNotification;
import it.norlarel.sdk.model.utility.TFProvince;

/** The SDK's public calls that no screen makes (jobs J1 to J9), through TFCore and the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    private TFCore login() throws Exception {
        TFCore core = backend.core();
        Outcome<Boolean> login = new Outcome<>();
        core.getUserManager().authentication("mario.rossi@example.it", "Password1", TFChannelType.TFT, login);
        // Asserted here so a failed login stops the test at once instead of showing up later as a
        // session error.
        assertTrue(login.value());
        return core;
    }

    @Test
    public void j1FlashInfoTellsOfTheUsersOpenReceipts() throws Exception {
        TFCore core = backend.core();
        Outcome<TFFlashInfo> guest = new Outcome<>();
        core.getUserManager().getInfoFlash(guest);
        assertEquals("Novità", guest.value().getTitle());
        // As guest the flash info has no open receipts; after login the same call must report
        // some.
        assertFalse(guest.value().isExistOpenReceipts());

        login();
        Outcome<TFFlashInfo> user = new Outcome<>();
        core.getUserManager().getInfoFlash(user);
        assertTrue(user.value().isExistOpenReceipts());
    }

    @Test
    public void j2RegulationTextsComeAsText() throws Exception {
        TFCore core = backend.core();
        Outcome<String> terms = new Outcome<>();
        Outcome<String> faq = new Outcome<>();
        Outcome<String> privacy = new Outcome<>();
        core.getUtilityManager().getTermsAndConditions(terms);
        core.getUtilityManager().getFaq(faq);
        core.getUtilityManager().getPrivacy(privacy);
        assertTrue(terms.value().contains("Regolamento"));
        assertTrue(faq.value().contains("Domande frequenti"));
        assertTrue(privacy.value().contains("privacy"));
    }

    @Test
    public void j3Provinces() throws Exception {
        Outcome<List<TFProvince>> provinces = new Outcome<>();
        backend.core().getUtilityManager().getProvinces(ServiceRequestMode.FetchNewData, provinces);
        // Five provinces, the one with id MI described as Milano.
        assertEquals(5, provinces.value().size());
        assertEquals("Milano", Stream.of(provinces.value()).filter(p -> p.getId().equals("MI")).findFirst().get().getDescription());
    }

    @Test
    public void j4ReceiptSummarySumsTheAcceptedRewards() throws Exception {
        Outcome<it.norlarel.sdk.model.receipt.TFReceiptInfo> info = new Outcome<>();
        login().getReceiptManager().getReceiptInfo(ServiceRequestMode.FetchNewData, info);
        // The summary's total is checked to 0.001.
        assertEquals(1.0, info.value().getTotalValue(), 0.001);
    }

    @Test
    public void j5InstrumentAddedAsTheOnlyPreferredAndTheOldOneRemoved() throws Exception {
        TFCore core = login();
        TFInstrument paypal = new TFInstrument();
        paypal.setPsp("Paypal");
        paypal.setInstrument("mario.rossi@example.it");
        paypal.setInstrumentMasked("m***@example.it");
        paypal.setTyp("PAYPAL");
        paypal.setPrefix("");
        // Added as preferred, which must take the preferred flag from the existing instrument.
        paypal.setPreferred(true);
        Outcome<Boolean> added = new Outcome<>();
        core.getRedeemManager().updateInstrumentList(paypal, TFUpdateAction.ADD, added);
        // Read before listing so the list is fetched after the add has answered.
        added.value();

        Outcome<List<TFInstrument>> list = new Outcome<>();
        core.getRedeemManager().getInstrumentList(ServiceRequestMode.FetchNewData, list);
        // The existing instrument I1 plus the new one.
        assertEquals(2, list.value().size());
        TFInstrument stored = Stream.of(list.value()).filter(i -> i.getPsp().equals("Paypal")).findFirst().get();
        // The stored copy carries an id assigned on add.
        assertFalse(stored.getId().isEmpty());
        assertTrue(stored.isPreferred());
        TFInstrument iban = Stream.of(list.value()).filter(i -> i.getId().equals("I1")).findFirst().get();
        // The old instrument is no longer preferred.
        assertFalse(iban.isPreferred());

        Outcome<Boolean> removed = new Outcome<>();
        // Removing I1 must leave the new one as the only, and still preferred, instrument.
        core.getRedeemManager().updateInstrumentList(iban, TFUpdateAction.REMOVE, removed);
        removed.value();
        Outcome<List<TFInstrument>> after = new Outcome<>();
        core.getRedeemManager().getInstrumentList(ServiceRequestMode.FetchNewData, after);
        assertEquals(1, after.value().size());
        assertEquals("Paypal", after.value().get(0).getPsp());
        assertTrue(after.value().get(0).isPreferred());
    }

    @Test
    public void j6CausalList() throws Exception {
        Outcome<List<TFCausal>> causals = new Outcome<>();
        backend.core().getSupportManager().getCausalList(ServiceRequestMode.FetchNewData, causals);
        // The list must contain id 2001 with that name.
        assertTrue(Stream.of(causals.value()).anyMatch(c -> c.getId() == 2001 && c.getName().equals("Scontrino rifiutato")));
    }

    @Test
    public void j7AdvertisingIdRegisteredOnlyInASession() throws Exception {
        TFCore core = backend.core();
        Outcome<Void> guest = new Outcome<>();
        core.getUserManager().registerAdv(guest);
        // Without a session the call fails with error 4010.
        assertEquals(4010, guest.error().errorCode);

        Outcome<Void> user = new Outcome<>();
        login().getUserManager().registerAdv(user);
        user.value();
    }

    @Test
    public void j8TechnicalLoginOpensTheAccountsSession() throws Exception {
        TFCore core = backend.core();
        Outcome<Boolean> wrong = new Outcome<>();
        // A wrong password on the EXT channel fails with 4030 and leaves the core logged out.
        core.getUserManager().authentication("cassa-01", "altro", TFChannelType.EXT, wrong);
        assertEquals(4030, wrong.error().errorCode);
        assertFalse(core.isLogged());

        Outcome<Boolean> tech = new Outcome<>();
        core.getUserManager().authentication("cassa-01", "norlarel-01", TFChannelType.EXT, tech);
        assertTrue(tech.value());
        assertTrue(core.isLogged());
        Outcome<it.norlarel.sdk.model.user.TFUser> user = new Outcome<>();
        // The technical login opens the session of user U1.
        core.getUserManager().getUser(ServiceRequestMode.FetchNewData, user);
        assertEquals("U1", user.value().getId());
    }

    @Test
    public void j9NewsMarkedReadLeavesTheUnreadList() throws Exception {
        TFCore core = backend.core();
        Outcome<Boolean> read = new Outcome<>();
        // N1 is marked read before either list is fetched.
        core.getUtilityManager().markAsRead("N1", read);
        assertTrue(read.value());

        Outcome<List<TFNotification>> unread = new Outcome<>();
        // Unread only, fetched fresh: N1 is gone and two remain.
        core.getUtilityManager().getNotifications(ServiceRequestMode.FetchNewData, null, true, unread);
        assertEquals(2, unread.value().size());
        assertFalse(Stream.of(unread.value()).anyMatch(n -> n.getId().equals("N1")));
        Outcome<List<TFNotification>> all = new Outcome<>();
        // The full list, in Normal mode, still holds N1, now read.
        core.getUtilityManager().getNotifications(ServiceRequestMode.Normal, null, false, all);
        assertTrue(Stream.of(all.value()).filter(n -> n.getId().equals("N1")).findFirst().get().isRead());
    }
}
