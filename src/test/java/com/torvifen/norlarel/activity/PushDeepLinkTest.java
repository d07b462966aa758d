/*
 * Checks under Robolectric that a tapped push notification opens the screen for its kind and id.
 * One test hands four kinds of push to a signed-in home in turn, then a receipt id that does not
 * exist. The other launches the app with the push as its starting intent and checks that the
 * signed-in start does not cover the promotion it opened.
 */
package com.torvifen.norlarel.activity;

import static com.torvifen.norlarel.services.PushTest.push;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.torvifen.norlarel.fragments.receipt.DettaglioScontrinoRifiutatoFragment;
import com.torvifen.norlarel.fragments.shopwindow.DettaglioProdottoFragment;
import com.torvifen.norlarel.fragments.shopwindow.MainFragmentEx;
import com.torvifen.norlarel.fragments.support.ListaTicketHistoryFragment;
import com.torvifen.norlarel.fragments.utility.ListaNewsFragment;
import com.torvifen.norlarel.testing.AppRule;
import com.torvifen.norlarel.testing.Await;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job I3: a tapped push opens the receipt, news, promotion or ticket that it names. */
@RunWith(RobolectricTestRunner.class)
public class PushDeepLinkTest {

    @Rule
    public final AppRule app = new AppRule();

    /**
     * Waits a fixed time by polling the clock rather than a condition, so a later check can show
     * that nothing replaced the screen; the deadline counts from the call.
     */
    private static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        Await.until(() -> System.currentTimeMillis() > end);
    }

    private void open(Intent tap, Class<? extends Fragment> screen) {
        // Hands the tap to the running activity as a new intent, then waits until the shown
        // content is the expected screen class.
        app.controller().newIntent(tap);
        app.awaitContent(screen);
    }

    @Test
    public void i3_eachKindOfPushOpensWhatItNames() {
        app.launchSignedInHome();

        open(push("Scontrino rifiutato", "receipt", "R4"), DettaglioScontrinoRifiutatoFragment.class);
        open(push("Novità", "NEWS", "N2"), ListaNewsFragment.class);
        open(push("Promo", "promotion", "P1"), DettaglioProdottoFragment.class);
        open(push("Risposta", "ticket", "1"), ListaTicketHistoryFragment.class);

        app.controller().newIntent(push("Scontrino", "receipt", "R404"));
        settle(1500);
        assertTrue("an unknown receipt leaves home", app.content() instanceof MainFragmentEx);
    }

    @Test
    public void i3_pushTappedAtColdStartStaysAfterTheSignedInStart() {
        app.signIn();
        app.launch(push("Promo", "promotion", "P1"));
        app.awaitContent(DettaglioProdottoFragment.class);
        settle(1500);
        assertTrue("home's deferred reload leaves the promotion on top",
                app.content() instanceof DettaglioProdottoFragment);
    }
}
