package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' call status (Play services are not on the device here): 0 is
 * success.
 */
public final class Status {

    public static final int SUCCESS = 0;

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode == SUCCESS;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + "}";
    }
}
