package com.google.android.gms.gcm;

/**
 * Stand-in for Google Cloud Messaging's client (play-services-gcm, not served): the Instance ID
 * scope of GCM tokens.
 */
public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";
}
