/*
 * Turns a dialog button press into a call to a static MainActivity handler. The handler receives
 * the captured activity along with the dialog and the index of the pressed button.
 */
package com.torvifen.norlarel.activity;

import android.content.DialogInterface;

final class PermissionDialogClickListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;
    private PermissionDialogClickListener(final MainActivity activity) {
        this.activity = activity;
    }
    public static DialogInterface.OnClickListener lambdaFactory$(final MainActivity activity) {
        return new PermissionDialogClickListener(activity);
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which value is passed on as the dialog supplied it, for example a positive or
        // negative button constant.
        MainActivity._lambda$onRequestPermissionsResult$0(activity, dialog, which);
    }
}
