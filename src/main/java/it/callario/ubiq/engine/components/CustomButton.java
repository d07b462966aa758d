package it.callario.ubiq.engine.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The engine's text button, as its layouts declare it.
 */
public class CustomButton extends Button {

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
