/*
 * Contract that PhotoReceiptActivity implements to expose its receipt, the engine callback, its
 * progress dialog and the upload trigger.
 */
package it.callario.ubiq.engine.ui;

import android.app.ProgressDialog;

import it.callario.ubiq.engine.core.UbiqEngine;
import it.callario.ubiq.engine.model.Receipt;

interface UbiqEngineActivity {

    Receipt getReceipt();

    UbiqEngine.Callback getCallback();

    ProgressDialog getProgressDialog();

    /**
     * In PhotoReceiptActivity, this does nothing once the activity is destroyed, and the activity
     * finishes on error or completion.
     */
    void sendReceipt();
}
