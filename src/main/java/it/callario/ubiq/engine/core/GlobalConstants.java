/*
 * Shared constant strings for the engine: camera API level keys, asset paths of the bold and
 * normal fonts, a fragment tag, date settings and Bundle or Intent extra keys.
 */
package it.callario.ubiq.engine.core;

public class GlobalConstants {

    public static final String K_CAMERA_API_LEVEL_OLD = "CameraAPIOld";
    public static final String K_CAMERA_API_LEVEL_NEW = "CameraAPI2New";

    public static final String K_UBIQ_ASSETS_PATH_FONT_BOLD = "fonts/ubiq_sdkp_font_bold.otf";
    public static final String K_UBIQ_ASSETS_PATH_FONT_NORMAL = "fonts/ubiq_sdkp_font_normal.otf";

    public static final String K_FRAGMENT_TAG_HELP = "helpScattaFoto";

    /**
     * SimpleDateFormat-style pattern where 'T' and 'Z' are quoted literals, so the Z is fixed text
     * and carries no zone; the zone to use is given separately by the GMT constant below.
     */
    public static final String DATE_ISO8601_DATE_FORMATTER = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    public static final String DATE_WEB_SERVICE_TIME_ZONE = "GMT";

    public static final String BUNDLE_INTRO_HELP = "bundleIntoHelp";
    public static final String BUNDLE_INTRO_TUTORIAL = "bundleIntroTutorial";
    public static final String BUNDLE_CAPTURE_MODE = "bundleCaptureMode";

}
