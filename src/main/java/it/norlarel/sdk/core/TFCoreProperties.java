/*
 * Defines the HTTP header names, enums and configuration object that describe the app, the device
 * and the backend the SDK calls. TFCoreConfig combines caller-supplied values with values read
 * from android.os.Build, the default Locale and the context's display metrics. It joins base URL
 * and API version into one URL and turns the whole description into a header map through
 * generateHttpHeaders. It also collects per-host certificate pins that callers add after
 * construction.
 */
package it.norlarel.sdk.core;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;

import it.norlarel.sdk.internal.commons.Tuple;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public interface TFCoreProperties {

    // Common Headers
    String UBL_OS = "ubl-OS";
    /**
     * These names are the keys of the map built by generateHttpHeaders, along with UBL_OS above
     * and ACCEPT and USER_AGENT below.
     */
    String UBL_DEVICE_ID = "ubl-Device-ID";
    String UBL_DEVICE_NAME = "ubl-Device-Name";
    String UBL_DEVICE_LANGUAGE = "ubl-Device-Language";
    String UBL_DEVICE_PLATFORM = "ubl-Device-Platform";
    String UBL_OS_VERSION = "ubl-OS-Version";
    String UBL_DEVICE_RESOLUTION_SCREEN = "ubl-Device-Resolution-Screen";
    String UBL_DEVICE_DENSITY_SCREEN = "ubl-Device-Density-Screen";
    String UBL_ORIGIN_APP = "ubl-Origin-App";
    String UBL_APP_VERSION = "ubl-App-Version";
    String UBL_WS_VERSION = "ubl-WS-Version";
    String UBL_API_KEY = "ubl-Api-Key";
    String USER_AGENT = "User-Agent";
    String ACCEPT = "Accept";
    /**
     * generateHttpHeaders never sets this header or the three after it.
     */
    String UBL_USER_ID = "ubl-User-ID";
    String UBL_ID_USER_SESSION = "ubl-Id-User-Session";
    String UBL_USER_TOKEN = "ubl-User-Token";
    String UBL_TYPE_AUTH = "ubl-Type-Auth";


    /**
     * The operating system of the device.
     */
    enum Os {
        Android
    }

    /**
     * Cache type.
     */
    enum CacheType { Persistent, Volatile }

    /**
     * Core configuration, see {@link TFCore} for initialization.
     */
    class TFCoreConfig {

        /**
         * Always ends in a slash, because the constructor builds it as baseUrl + "/" + apiVersion
         * + "/".
         */
        public final URL baseUrl;
        public final String apiKey;
        public final String apiVersion;
        public final String apiGuestToken;

        public final Device device;
        public final Display display;
        public final Application application;

        public final boolean logEnabled;

        public final CacheType cacheType;

        /**
         * The reference is final but the list stays mutable: addCertificatePublicKey appends to it
         * and does not remove duplicates.
         */
        public final List<Tuple.Tuple2<String, String[]>> certificatePublicKeys = new ArrayList<>();

        private Context context;

        public static class Device {
            public final Os os;
            public final String osversion;
            public final String name;
            public final String id;
            public final String language;
            public final String platform;

            public Device() { this(Os.Android); }

            public Device(Os os) {
                this.os = os;
                // Every device field is read once, at construction. language holds only the
                // language code of the default Locale, with no country part.
                this.osversion = android.os.Build.VERSION.RELEASE;
                this.name = deviceName();
                this.id = Build.SERIAL;
                this.language = Locale.getDefault().getLanguage();
                this.platform = platformName();
            }

            @SuppressWarnings("deprecation")
            private String platformName() {
                // Below API 21 (LOLLIPOP) it returns the deprecated CPU_ABI. From API 21 on it
                // returns the first supported ABI, or an empty string when that array is null or
                // empty.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    return Build.CPU_ABI;
                }
                else {
                    String[] SUPPORTED_ABIS = Build.SUPPORTED_ABIS;
                    if(SUPPORTED_ABIS != null && SUPPORTED_ABIS.length > 0) {
                        return Build.SUPPORTED_ABIS[0];
                    }
                    else {
                        return "";
                    }
                }
            }

            private String deviceName() {
                String manufacturer = Build.MANUFACTURER;
                String model = Build.MODEL;
                // Avoids writing the manufacturer twice. The test is case-sensitive and runs
                // before uppercasing: manufacturer "Acme" with model "Acme X1" gives "ACME X1",
                // and with model "X1" it also gives "ACME X1".
                if (model.startsWith(manufacturer)) {
                    return model.toUpperCase();
                } else {
                    return manufacturer.toUpperCase() + " " + model.toUpperCase();
                }
            }
        }
        // extract resolution and density
        public static class Display {
            public final Point resolution;
            public final float density;

            public Display(Context context) {
                // Pixel sizes come from the current display metrics, so the order of width and
                // height follows the orientation at construction time.
                this.resolution = new Point( context.getResources().getDisplayMetrics().widthPixels,
                        context.getResources().getDisplayMetrics().heightPixels);
                // DisplayMetrics.density is a scale against a 160 dpi baseline, so this stores an
                // approximate dpi value: a density of 2.0 becomes 320.0.
                this.density = 160.0f * context.getResources().getDisplayMetrics().density;
            }

            public String resolutionString() {
                // A 1080 by 1920 resolution gives "1080x1920".
                return resolution.x + "x" + resolution.y;
            }

            public String densityString() {
                // Floors the stored dpi value and adds "dp": 2.625 * 160 = 420.0 gives "420dp".
                return (int) Math.floor(density) + "dp";
            }
        }

        public static class Application {
            public final String name;
            public final String version;

            public Application(String name, String version) {
                this.name = name;
                this.version = version;
            }
        }

        public TFCoreConfig(
                Context context,
                String baseUrl,
                String apiKey,
                String apiVersion,
                String guestToken,
                String appName,
                String appVersion,
                boolean logEnabled,
                CacheType cacheType) {

            this.context = context;

            this.apiKey = apiKey;
            this.apiVersion = apiVersion;
            this.apiGuestToken = guestToken;

            this.device = new Device();
            this.display = new Display(context);
            this.application = new Application(appName, appVersion);

            this.logEnabled = logEnabled;

            this.cacheType = cacheType;

            try {
                // A null apiVersion throws NullPointerException at toString(). A null baseUrl
                // gives a string starting with "null", which URL rejects. Both are rethrown as
                // RuntimeException. A baseUrl ending in "/api" with apiVersion "v2" gives
                // ".../api/v2/". A trailing slash on baseUrl would produce a double slash.
                String urlString = baseUrl + "/" + apiVersion.toString() + "/";
                this.baseUrl = new URL(urlString);
            } catch (Exception e) {
                throw new RuntimeException("failed configuring", e);
            }
        }

        private static String getBuildConfigValue(String fieldName, Context context, String defaultValue) {
            try {
                // Reads the string resource UBIQ_ENGINE_VERSION from the app package and uses its
                // value as a package name for reflectively loading BuildConfig. Any failure
                // returns defaultValue: a missing resource, class or field, or a non-String value
                // failing the cast.
                int id = context.getResources().getIdentifier("UBIQ_ENGINE_VERSION", "string", context.getPackageName());
                String rPackageName = context.getString(id);
                Field field =
                        Class.forName(rPackageName + ".BuildConfig").getField(fieldName);
                return (String) field.get(null);
            } catch (Exception e) {
                return defaultValue;
            }
        }

        @Override
        public String toString() {
            // Secrets are shown only as asterisks when present, or as null when absent, so this
            // text can be logged.
            return "TFCoreConfig{" +
                    "baseUrl='" + baseUrl + '\'' +
                    ", apiKey='" + (apiKey != null ? "********" : null) + '\'' +
                    ", apiVersion='" + apiVersion + '\'' +
                    ", apiGuestToken=" + (apiGuestToken != null ? "********" : null) +
                    ", appName='" + application.name + '\'' +
                    ", appVersion='" + application.version + '}';
        }

        /**
         * Generate headers
         *
         * @return header Map
         */
        public Map<String, String> generateHttpHeaders() {

            // make User-Agent
            String userAgent =
                    String.format("%1$s/%2$s (%3$s; Android %4$s; %5$s)",
                            application.name,
                            application.version,
                            device.name,
                            device.osversion,
                            display.densityString());

            // A null config value, such as a null apiKey, is stored under its header as null.
            Map<String, String> headers = new HashMap<String, String>();
            headers.put(UBL_API_KEY, apiKey);
            headers.put(UBL_ORIGIN_APP, application.name);
            headers.put(UBL_DEVICE_RESOLUTION_SCREEN, display.resolutionString());
            headers.put(UBL_OS_VERSION, device.osversion);
            headers.put(UBL_WS_VERSION, apiVersion);
            headers.put(UBL_DEVICE_LANGUAGE, device.language);
            headers.put(UBL_OS, device.os.toString());
            headers.put(UBL_DEVICE_DENSITY_SCREEN, display.densityString());
            headers.put(UBL_APP_VERSION, application.version);
            headers.put(UBL_DEVICE_NAME, device.name);
            headers.put(UBL_DEVICE_PLATFORM, device.platform);
            headers.put(UBL_DEVICE_ID, device.id);
            headers.put(ACCEPT, "application/json, text/html");
            // The User-Agent has the shape "appName/appVersion (DEVICE NAME; Android osversion;
            // NNNdp)", reusing the same density string sent in its own header.
            headers.put(USER_AGENT, userAgent);

            return headers;
        }

        // Add certificate pinning
        public void addCertificatePublicKey(String hostname, String... pins) {
            // The pins varargs array is stored as given, one entry per call. Repeated calls for
            // the same hostname add separate entries.
            certificatePublicKeys.add(new Tuple.Tuple2<>(hostname, pins));
        }
    }
}
