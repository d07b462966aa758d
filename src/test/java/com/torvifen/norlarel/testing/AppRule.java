package com.torvifen.norlarel.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.torvifen.norlarel.App;
import com.torvifen.norlarel.R;
import com.torvifen.norlarel.activity.MainActivity;
import com.torvifen.norlarel.fragments.shopwindow.MainFragmentEx;
import com.torvifen.norlarel.fragments.user.EasyRegistrationContext;
import com.torvifen.norlarel.utility.ProgressDialogManager;
import com.torvifen.norlarel.utility.UserPreferenceManager;

import java.time.Duration;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import it.norlarel.sdk.model.user.TFChannelType;

/**
 * The app as Android starts it (App, then the launcher activity) against the backend stand-in:
 * `@Rule public final AppRule app = new AppRule();`. Besides the SDK's singletons (BackendRule), the
 * app's own process singletons are cleared after each test.
 */
public class AppRule extends BackendRule {

    /** The seeded account of the backend stand-in (stubs/backend/seed.json). */
    public static final String EMAIL = "mario.rossi@example.it";
    public static final String PASSWORD = "Password1";

    private ActivityController<MainActivity> controller;

    @Override
    protected void after() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        super.after();
        ReflectionHelpers.setStaticField(UserPreferenceManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ProgressDialogManager.class, "instance",
                ReflectionHelpers.callConstructor(ProgressDialogManager.class));
        ReflectionHelpers.setStaticField(EasyRegistrationContext.class, "instance", null);
        ReflectionHelpers.<List<?>>getStaticField(MainActivity.class, "mOnConnectionChangeListenerListeners").clear();
        // Glide keeps the first test's caches, whose folders go with that test.
        ReflectionHelpers.callStaticMethod(Glide.class, "tearDown");
        ReflectionHelpers.setStaticField(DiskLruCacheWrapper.class, "wrapper", null);
    }

    public App application() {
        return (App) RuntimeEnvironment.getApplication();
    }

    /** Opens a session for the seeded account, as the login screen does. */
    public void signIn() {
        Outcome<Boolean> login = new Outcome<>();
        application().getTFUserManager().authentication(EMAIL, PASSWORD, TFChannelType.TFT, login);
        login.value();
    }

    /** Marks every news item read, so that a signed-in start stays on the home. */
    public void markNewsRead() {
        Outcome<Boolean> read = new Outcome<>();
        application().getTfUtilityManager().markAllAsRead(read);
        read.value();
    }

    /** A signed-in start with no unread news: the home. */
    public MainActivity launchSignedInHome() {
        signIn();
        markNewsRead();
        launch();
        awaitContent(MainFragmentEx.class);
        return activity();
    }

    /** Launches MainActivity, lets the splash pass and waits until a screen stands in the content frame. */
    public MainActivity launch() {
        return launch(null);
    }

    /**
     * The same, for MainActivity started by that intent (a tapped notification). As a device does,
     * the system's sticky connectivity broadcast reaches each receiver registered for it.
     */
    public MainActivity launch(Intent intent) {
        application().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        passSplash();
        Await.until(() -> content() != null);
        return activity();
    }

    public MainActivity activity() {
        return controller.get();
    }

    public ActivityController<MainActivity> controller() {
        return controller;
    }

    /** The 3 s splash and its 200 ms fade. */
    public void passSplash() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3300));
        Await.until(() -> activity().findViewById(R.id.drawer_layout) != null);
    }

    /** The fragment shown in the content frame. */
    public Fragment content() {
        return activity().getSupportFragmentManager().findFragmentById(R.id.mainFrame);
    }

    /** Waits until the content frame shows a fragment of that class and returns it. */
    public <T extends Fragment> T awaitContent(Class<T> type) {
        try {
            Await.until(() -> type.isInstance(content()) && content().getView() != null);
        } catch (AssertionError e) {
            throw new AssertionError("expected " + type.getSimpleName() + ", the screen shows " + content(), e);
        }
        return type.cast(content());
    }

    /** Taps the drawer entry with that title (the drawer's ListView rows). */
    public void tapDrawerEntry(String title) {
        ListView list = activity().findViewById(R.id.lv_navigation);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            MainActivity.DrawerMenuAdapter.MenuEntry entry = (MainActivity.DrawerMenuAdapter.MenuEntry) list.getAdapter().getItem(i);
            if (entry.Title.equals(title)) {
                View row = list.getAdapter().getView(i, null, list);
                list.performItemClick(row, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no drawer entry " + title);
    }
}
