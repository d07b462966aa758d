/*
 * Tests that drive a TFCore from the backend rule through sign-in, session expiry, the app-blocked
 * state, promotion filters and tag search. Each call hands an Outcome to a manager and reads the
 * answer back with value() or error(). Between calls, a test changes the server's state through
 * the rule and checks how the core reacts.
 */
package it.norlarel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.torvifen.norlarel.testing.BackendRule;
import com.torvifen.norlarel.testing.Outcome;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.norlarel.sdk.core.TFCore;
import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.network.TFError;
import it.norlarel.sdk.model.shopwindow.TFItem;
import it.norlarel.sdk.model.shopwindow.TFPromotion;
import it.norlarel.sdk.model.user.TFChannelType;
import it.norlarel.sdk.model.user.TFUser;
import it.norlarel.sdk.model.utility.TFAppBlocked;
import it.norlarel.sdk.model.utility.TFProvince;

/** Rules the SDK's jobs rest on: the session token, its loss, the app-blocked signal, promotion filters and tags. */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {

    /**
     * The rule hands each test its core and lets a test change the server's state, as
     * expireSessions and setAppBlocked do below.
     */
    @Rule
    public final BackendRule backend = new BackendRule();

    /**
     * Asks for the user in FetchNewData mode to check whose session the core now holds; value()
     * gives the user that came back.
     */
    private TFUser user(TFCore core) {
        Outcome<TFUser> user = new Outcome<>();
        core.getUserManager().getUser(ServiceRequestMode.FetchNewData, user);
        return user.value();
    }

    @Test
    public void wrongPasswordKeepsTheGuestSessionAndTheRightOneOpensTheUsers() throws Exception {
        TFCore core = backend.core();
        Outcome<Boolean> wrong = new Outcome<>();
        core.getUserManager().authentication("mario.rossi@example.it", "sbagliata", TFChannelType.TFT, wrong);
        // A wrong password is answered with error code 4030, and the core stays signed out, so the
        // guest session is kept.
        assertEquals(4030, wrong.error().errorCode);
        assertFalse(core.isLogged());

        Outcome<Boolean> login = new Outcome<>();
        core.getUserManager().authentication("mario.rossi@example.it", "Password1", TFChannelType.TFT, login);
        // The outcome is read but not asserted; the username check on the next line is what proves
        // the sign-in.
        login.value();
        assertEquals("mario.rossi@example.it", user(core).getUsername());
    }

    @Test
    public void expiredSessionFallsBackToTheGuestSession() throws Exception {
        TFCore core = backend.core();
        Outcome<Boolean> login = new Outcome<>();
        core.getUserManager().authentication("mario.rossi@example.it", "Password1", TFChannelType.TFT, login);
        login.value();
        // The user is fetched once while the session is still valid, so the failure after expiry
        // can't come from a sign-in that never worked.
        user(core);

        // After every session is closed, the next user request fails with ERROR_CODE_NOT_LOGGED,
        // and both isLogged() and the logged() holder report false.
        backend.expireSessions();
        Outcome<TFUser> expired = new Outcome<>();
        core.getUserManager().getUser(ServiceRequestMode.FetchNewData, expired);
        assertEquals(TFError.ERROR_CODE_NOT_LOGGED, expired.error().errorCode);
        assertFalse(core.isLogged());
        assertFalse(core.getUserManager().logged().get().get());
    }

    @Test
    public void blockedAppIsSignalled() throws Exception {
        TFCore core = backend.core();
        // Before the server is blocked, the app-blocked state reports not blocked.
        assertFalse(core.getUtilityManager().getIsAppBlocked().get().get().isBlocked());
        backend.setAppBlocked(true);
        Outcome<List<TFProvince>> provinces = new Outcome<>();
        core.getUtilityManager().getProvinces(ServiceRequestMode.FetchNewData, provinces);
        // The provinces call is expected to fail; the blocked state is read only after that failed
        // answer.
        provinces.error();
        TFAppBlocked blocked = core.getUtilityManager().getIsAppBlocked().get().get();
        assertTrue(blocked.isBlocked());
        assertEquals(TFError.ERROR_CODE_APP_BLOCKED, blocked.getTFError().errorCode);
    }

    /**
     * Sorting the ids lets the assertions ignore the order the server returns; with no filters the
     * full list comes back.
     */
    private List<String> promotions(TFCore core, TFItem... filters) {
        Outcome<List<TFPromotion>> promotions = new Outcome<>();
        core.getShopWindowManager().getPromotions(ServiceRequestMode.Normal, Arrays.asList(filters), null, promotions);
        List<String> ids = Stream.of(promotions.value()).map(TFPromotion::getPromotionId).sorted().collect(Collectors.toList());
        return ids;
    }

    @Test
    public void promotionsFilteredByCategoryWithItsChildrenByBrandAndById() throws Exception {
        TFCore core = backend.core();
        // No filter gives all five promotions.
        assertEquals(Arrays.asList("P1", "P2", "P3", "P4", "P5"), promotions(core));
        // P1 stands in the child category C11 of C1
        assertEquals(Arrays.asList("P1", "P3"), promotions(core, new TFItem("C1", TFItem.TFType.CATEGORY)));
        // A brand filter keeps the promotions of that brand: B2 gives P2 and P5.
        assertEquals(Arrays.asList("P2", "P5"), promotions(core, new TFItem("B2", TFItem.TFType.BRAND)));
        assertEquals(Collections.singletonList("P4"), promotions(core, new TFItem("P4", TFItem.TFType.PROMO)));
        // Two filters widen the result rather than narrow it: P4 by its id comes back together
        // with B3's promotions.
        assertEquals(Arrays.asList("P3", "P4"),
                promotions(core, new TFItem("P4", TFItem.TFType.PROMO), new TFItem("B3", TFItem.TFType.BRAND)));
    }

    @Test
    public void tagSearchKeepsPromotionsWithEveryTag() throws Exception {
        // A single tag, "Colazione", keeps P1 and P3.
        TFCore core = backend.core();
        Outcome<List<TFPromotion>> breakfast = new Outcome<>();
        core.getShopWindowManager().searchForTags(new ArrayList<>(Collections.singletonList("Colazione")), breakfast);
        assertEquals(Arrays.asList("P1", "P3"),
                Stream.of(breakfast.value()).map(TFPromotion::getPromotionId).sorted().collect(Collectors.toList()));

        Outcome<List<TFPromotion>> coffee = new Outcome<>();
        // The lower-case "colazione" and " caffè" with a leading space still match, so case and
        // surrounding spaces don't count; only P3 carries both tags.
        core.getShopWindowManager().searchForTags(new ArrayList<>(Arrays.asList("colazione", " caffè")), coffee);
        assertEquals(Collections.singletonList("P3"),
                Stream.of(coffee.value()).map(TFPromotion::getPromotionId).collect(Collectors.toList()));
    }
}
