package com.torvifen.norlarel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.torvifen.norlarel.R;
import com.torvifen.norlarel.fragments.shopwindow.MainFragmentEx;
import com.torvifen.norlarel.fragments.support.FUXTutorialFragment;
import com.torvifen.norlarel.testing.AppRule;
import com.torvifen.norlarel.testing.Outcome;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs A1 to A8: the start, the routing, the drawer and the toolbar. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public final AppRule app = new AppRule();

    @Test
    public void a1_splashThenHomeForASignedInUser() {
        app.signIn();
        Outcome<Boolean> newsRead = new Outcome<>(); // else the unread news open over home (A2)
        app.application().getTfUtilityManager().markAllAsRead(newsRead);
        newsRead.value();
        MainActivity activity = app.launch();
        app.awaitContent(MainFragmentEx.class);
        ViewGroup root = activity.findViewById(R.id.drawer_layout);
        assertEquals("the splash is gone", 2, root.getChildCount());
    }

    @Test
    public void a7_firstUseTutorialForANewGuest() {
        app.launch();
        assertTrue(app.content() instanceof FUXTutorialFragment);
    }
}
