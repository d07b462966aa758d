/*
 * Declares an empty class with no fields or methods; it holds no data.
 */
package it.norlarel.sdk.model.user;

public class TFPushNotification
{
}
