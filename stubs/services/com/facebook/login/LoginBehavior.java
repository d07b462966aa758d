package com.facebook.login;

/**
 * Stand-in for the Facebook SDK's login behaviours (sign-in service, not rebuilt).
 */
public enum LoginBehavior {
    NATIVE_WITH_FALLBACK,
    WEB_VIEW_ONLY
}
