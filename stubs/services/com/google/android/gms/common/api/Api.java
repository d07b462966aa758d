package com.google.android.gms.common.api;

/**
 * Stand-in for a Google Play services API key (Play services are not on the device here): names an
 * API that a GoogleApiClient holds options for.
 */
public final class Api<O> {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
