/*
 * A compound view that inflates a header, a description and an arrow icon into this LinearLayout.
 * Tapping the header or the arrow toggles the description between shown and hidden, and swaps the
 * arrow image to match. The setters write straight to the inflated TextViews, so they depend on
 * init having run in a constructor.
 */
package com.torvifen.norlarel.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvifen.norlarel.R;

public class ExpandableTextView extends LinearLayout {

    private TextView header;
    private TextView description;
    private ImageView arrow;

    /**
     * The first tap finds this false, so it sets the description VISIBLE and shows the up arrow.
     */
    boolean expandend = false;

    public ExpandableTextView(Context context) {
        super(context);
        init();
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.expandable_text_view, this);
        header = (TextView) findViewById(R.id.exp_header);
        description = (TextView) findViewById(R.id.exp_description);
        arrow = (ImageView) findViewById(R.id.arrow);

        arrow.setOnClickListener(clickListener);
        header.setOnClickListener(clickListener);
    }

    /**
     * The arrow and the header share this one listener, so tapping either one flips the same flag
     * and keeps the arrow and the description in step.
     */
    OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(expandend) {
                expandend = false;
                description.setVisibility(GONE);
                arrow.setImageResource(R.drawable.arrow_down);
            }
            else {
                expandend = true;
                description.setVisibility(VISIBLE);
                arrow.setImageResource(R.drawable.arrow_up);

            }
        }
    };


    public void setHeaderText(String text){
        header.setText(text);
    }

    public void setDescriptionText(String text) {
        description.setText(text);
    }
}
