/*
 * Shows a modal message with a title, a body and up to two buttons, and reports which button was
 * tapped through a MessageDialogResult callback. The static show call builds and displays one in a
 * single step. The constructor only stores the texts, and onCreate, which runs when the dialog is
 * first shown, inflates the layout and applies them. Any tap dismisses the dialog, after the
 * callback is told if one was given.
 */
package com.torvifen.norlarel.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torvifen.norlarel.R;

public class MessageDialog extends Dialog implements View.OnClickListener {

    /**
     * May be null, in which case a tap only closes the dialog.
     */
    private MessageDialogResult dialogResult;
    private Context context;
    private String title, message, negativeButton, positiveButton;


    /**
     * Show the dialog
     * @param context context
     * @param dialogResult result
     * @param title title
     * @param message message
     * @param negativeButton negative button or null
     * @param positiveButton positive button or null
     */
    public static void show(Context context, MessageDialogResult dialogResult, String title, String message, String negativeButton, String positiveButton){
        MessageDialog messageDialog = new MessageDialog(context, dialogResult, title, message, negativeButton, positiveButton);
        messageDialog.show();
    }

    /**
     * Interface for results
     */
    public interface MessageDialogResult{

        /**
         * Negative Button pressed
         */
        void negativeButton();

        /**
         * Positive button pressed
         */
        void positiveButton();
    }

    public MessageDialog(Context context, MessageDialogResult dialogResult, String title, String message, String negativeButton, String positiveButton) {
        super(context);
        this.context = context;
        this.dialogResult = dialogResult;
        this.title = title;
        this.message = message;
        this.negativeButton = negativeButton;
        this.positiveButton = positiveButton;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_message);

        // Dialog.findViewById only finds these views after setContentView, so the lookups must
        // follow the line above.
        TextView titleTextView = (TextView) findViewById(R.id.text_caption);
        TextView messageTextView = (TextView) findViewById(R.id.text_message);
        Button negativeButton = (Button) findViewById(R.id.btn_negative);
        Button positiveButton = (Button) findViewById(R.id.btn_positive);

        titleTextView.setText(title);
        messageTextView.setText(message);
        // The local Button variables shadow the label fields, hence this.negativeButton for the
        // string; a null label hides its button with GONE, so a one-button dialog leaves no empty
        // space.
        if(this.negativeButton != null){
            negativeButton.setText(this.negativeButton);
        }else{
            negativeButton.setVisibility(View.GONE);
        }
        if(this.positiveButton != null){
            positiveButton.setText(this.positiveButton);
        }else{
            positiveButton.setVisibility(View.GONE);
        }

        negativeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(dialogResult != null){
            // One listener serves both buttons, so the view id tells them apart.
            if(v.getId() == R.id.btn_negative){
                dialogResult.negativeButton();
            }else if(v.getId() == R.id.btn_positive){
                dialogResult.positiveButton();
            }
        }
        this.dismiss();
    }
}
