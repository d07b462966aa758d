package com.torvifen.norlarel.fragments.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torvifen.norlarel.R;
import com.torvifen.norlarel.testing.AppRule;
import com.torvifen.norlarel.testing.Await;
import com.torvifen.norlarel.testing.Outcome;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.utility.TFNotification;

/** Jobs G1 and G2: the news list and detail, the unread news at start and their read state. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @Rule
    public final AppRule app = new AppRule();

    /** Idles the main looper for that long, so that late answers land. */
    private static void settle(long ms) {
        // The end is fixed in wall-clock time and the main looper is idled until it passes.
        // Await.until then waits for a quiet looper, so the real wait can run longer than ms.
        long end = System.currentTimeMillis() + ms;
        Await.until(() -> System.currentTimeMillis() > end);
    }

    private List<TFNotification> unreadNews() {
        Outcome<List<TFNotification>> unread = new Outcome<>();
        // value() waits through Await until the callback fires and throws AssertionError on
        // onFail, so a failed fetch stops the test instead of passing as an empty list.
        app.application().getTfUtilityManager().getNotifications(ServiceRequestMode.FetchNewData, null, true, unread);
        return unread.value();
    }

    private static RecyclerView list(ListaNewsFragment news) {
        // The wait also needs laid-out children, not only adapter items, because callers take
        // getChildAt(0) and the adapter can hold rows before any view is bound.
        RecyclerView list = news.getView().findViewById(R.id.btn_favouritesRV);
        Await.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        return list;
    }

    @Test
    public void g1_newsListFromTheDrawerThenADetail() {
        // This marks the news read before the launch, so the start lands on the home rather than
        // on the news list that g2 expects.
        app.launchSignedInHome();

        app.tapDrawerEntry(app.activity().getString(R.string.menu_news));
        RecyclerView list = list(app.awaitContent(ListaNewsFragment.class));
        assertEquals(3, list.getAdapter().getItemCount());
        View cell = list.getChildAt(0);
        // The title is read before the click because the detail fragment takes the list's place in
        // the content frame.
        String title = ((TextView) cell.findViewById(R.id.txtTipologia)).getText().toString();

        cell.performClick();
        DettaglioNewsFragment detail = app.awaitContent(DettaglioNewsFragment.class);
        assertEquals(title, ((TextView) detail.getView().findViewById(R.id.txtNewsTitle)).getText().toString());
        assertEquals(View.VISIBLE, detail.getView().findViewById(R.id.imgNews).getVisibility());
    }

    @Test
    public void g2_unreadNewsOpenAtStartAndAreThenMarkedRead() {
        // Signing in comes before the launch so that the three unread items can be confirmed on
        // the server before the app has a chance to read them.
        app.signIn();
        assertEquals(3, unreadNews().size());
        app.launch();

        list(app.awaitContent(ListaNewsFragment.class));
        // Each round re-fetches the news from the server with a nested Await, until the app's
        // opening of the list has marked every item read.
        Await.until(() -> unreadNews().isEmpty());
        // This waits 1.5 s so that the home's later reload can run, and the assertion below then
        // shows that it did not replace the news list.
        settle(1500);
        assertTrue("home's deferred reload after the sign-in leaves the news on top",
                app.content() instanceof ListaNewsFragment);
    }

    @Test
    public void lostConnectionHidesTheNewsAndItsReturnReloadsThem() {
        app.signIn();
        app.launch();
        ListaNewsFragment news = app.awaitContent(ListaNewsFragment.class);
        RecyclerView list = list(news);

        ConnectivityManager cm = (ConnectivityManager) app.activity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current NetworkInfo is kept so that the same value can be restored when the
        // connection returns.
        NetworkInfo network = cm.getActiveNetworkInfo();
        View noInternet = news.getView().findViewById(R.id.txt_no_internet);
        shadowOf(cm).setActiveNetworkInfo(null);
        // Clearing the active network alone changes nothing on screen: the broadcast is what makes
        // the app's receivers re-check connectivity.
        app.activity().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Await.until(() -> list.getAdapter() == null);
        assertEquals(View.VISIBLE, noInternet.getVisibility());

        shadowOf(cm).setActiveNetworkInfo(network);
        // Restoring the saved NetworkInfo and broadcasting again must give the list an adapter and
        // hide the same no-internet view that was looked up before the loss.
        app.activity().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Await.until(() -> list.getAdapter() != null);
        assertEquals(View.GONE, noInternet.getVisibility());
    }
}
