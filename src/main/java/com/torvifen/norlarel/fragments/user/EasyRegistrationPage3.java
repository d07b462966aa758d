/*
 * Final registration page: it renders row 4 from an HTML string resource with MyTagHandler and
 * closes the hosting activity from either the close icon or the forward button. Only the forward
 * button resets the shared EasyRegistrationContext, clearing the values saved by earlier pages;
 * the close icon finishes the activity without resetting.
 */
package com.torvifen.norlarel.fragments.user;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvifen.norlarel.R;
import com.torvifen.norlarel.helpers.MyTagHandler;

public class EasyRegistrationPage3 extends EasyRegistrationPageBase {

    public EasyRegistrationPage3() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_easy_registration_page3, container, false);

        setupMargins(view);

        ImageView imageClose = view.findViewById(R.id.imgClose);

        TextView row4Text = view.findViewById(R.id.text_row_4);
        // The null image getter means image tags get no drawable, and MyTagHandler receives the
        // tags that Html does not handle itself.
        CharSequence html = Html.fromHtml(getString(R.string.easy_reg_page3_content_row4_text), null, new MyTagHandler());
        row4Text.setText(html);

        imageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        Button forwardButton = view.findViewById(R.id.button_forward);
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EasyRegistrationContext.get().Reset();
                boolean askForConfirm = false;
                // Passing false makes closePage finish the activity directly, with no confirmation
                // popup.
                closePage(askForConfirm);
            }
        });

        return view;
    }

    @Override
    public boolean isTracking() {
        return true;
    }
}
