package com.torvifen.norlarel.testing;

import android.content.Context;

import com.torvifen.backend.BackendServer;
import com.torvifen.norlarel.R;

import java.net.BindException;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import it.norlarel.sdk.core.TFCore;
import it.norlarel.sdk.core.TFCoreProperties;
import it.norlarel.sdk.utils.TFCacheUtils;

/**
 * Robolectric tests against the backend stand-in (stubs/backend): `@Rule public final BackendRule backend =
 * new BackendRule();`. The stand-in runs from the first test on (once per test JVM, on the port of the app's
 * backend_base_url) and each test starts on its seed, unblocked, with no session open. The SDK's process
 * singletons are cleared after each test, so the next test's TFCore (App's, or {@link #core()}) is built on
 * that test's application. The manifest's App builds TFCore in every Robolectric test, so every Robolectric
 * test class uses this rule (or AppRule), even one that needs no backend.
 */
public class BackendRule extends ExternalResource {

    /** A test JVM waits this long for the port while another JVM (another test run) holds it. */
    private static final long PORT_WAIT_MS = 15 * 60 * 1000;
    private static final String KEY = BackendRule.class.getName();

    @Override
    protected void before() {
        control("reset");
        TFCore core = TFCore.getInstance();
        if (core != null && core.getContext() != RuntimeEnvironment.getApplication()) {
            resetSdk(); // left by a test without this rule
        }
    }

    @Override
    protected void after() {
        control("reset");
        resetSdk();
    }

    /** TFCore and TFCacheUtils keep the first test's context and cache in statics. */
    private static void resetSdk() {
        ReflectionHelpers.setStaticField(TFCore.class, "INSTANCE", null);
        ReflectionHelpers.setStaticField(TFCacheUtils.class, "INSTANCE", null);
        ReflectionHelpers.setStaticField(TFCacheUtils.class, "promotionExpirationMillis", -1L);
    }

    /** This test's TFCore: the one App built, or else one built from the app's backend settings as App does. */
    public TFCore core() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        return TFCore.getInstance(config(app), app);
    }

    public static TFCoreProperties.TFCoreConfig config(Context app) {
        return new TFCoreProperties.TFCoreConfig(app, app.getString(R.string.backend_base_url),
                app.getString(R.string.backend_api_key), app.getString(R.string.backend_api_version),
                app.getString(R.string.backend_guest_token), app.getString(R.string.app_name), "1.0", false,
                TFCoreProperties.CacheType.Persistent);
    }

    /** While on, the stand-in answers every call with HTTP 401 and errorCode 5030 (app blocked). */
    public void setAppBlocked(boolean blocked) {
        control(blocked ? "block" : "unblock");
    }

    /** Closes every session on the stand-in, as an expiry would. */
    public void expireSessions() {
        control("expire");
    }

    /**
     * The server is kept in the JVM's properties, as plain Runnables: Robolectric loads this class anew in
     * each sandbox, and a second server could not bind the same port.
     */
    @SuppressWarnings("unchecked")
    private static void control(String action) {
        Properties jvm = System.getProperties();
        synchronized (jvm) {
            if (!jvm.containsKey(KEY)) {
                jvm.put(KEY, start());
            }
            ((Map<String, Runnable>) jvm.get(KEY)).get(action).run();
        }
    }

    private static Map<String, Runnable> start() {
        Context app = RuntimeEnvironment.getApplication();
        long deadline = System.currentTimeMillis() + PORT_WAIT_MS;
        for (boolean told = false; ; told = true) {
            try {
                BackendServer server = new BackendServer(app.getString(R.string.backend_base_url),
                        app.getString(R.string.backend_api_version), app.getString(R.string.backend_guest_token),
                        Paths.get("stubs", "backend"));
                server.start();
                Map<String, Runnable> control = new HashMap<>();
                control.put("reset", server::reset);
                control.put("block", () -> server.setAppBlocked(true));
                control.put("unblock", () -> server.setAppBlocked(false));
                control.put("expire", server::expireSessions);
                return control;
            } catch (BindException e) {
                if (System.currentTimeMillis() > deadline) {
                    throw new IllegalStateException("port of backend_base_url still busy", e);
                }
                if (!told) {
                    System.out.println("Backend stand-in: port busy (another test run?), waiting for it");
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException x) {
                    throw new IllegalStateException(x);
                }
            } catch (Exception e) {
                throw new IllegalStateException("backend stand-in did not start", e);
            }
        }
    }
}
