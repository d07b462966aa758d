/*
 * Builds the first easy-registration page. The close image closes the page, and the forward button
 * asks LoginActivity to show EasyRegistrationPage2, passing this page and the identity fields it
 * holds.
 */
package com.torvifen.norlarel.fragments.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torvifen.norlarel.R;
import com.torvifen.norlarel.activity.LoginActivity;

import it.norlarel.sdk.model.user.TFChannelType;

public class EasyRegistrationPage1 extends EasyRegistrationPageBase {

    @Override
    public boolean isTracking()
    {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout
        View view = inflater.inflate(R.layout.fragment_easy_registration_page1, container, false);

        setupMargins(view);

        ((ImageView)view.findViewById(R.id.imgClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage(false);
            }
        });

        View buttonForward = view.findViewById(R.id.button_forward);
        buttonForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // For the TFT channel the email comes from the shared EasyRegistrationContext. For
                // every other channel it comes from this page's own email field.
                String email = "";
                if (tfChannelType == TFChannelType.TFT) {
                    email = EasyRegistrationContext.get().email;
                } else {
                    email = EasyRegistrationPage1.this.email;
                }
                // Passes this page, the chosen email, the name fields, extId, token and channel
                // type to page 2.
                LoginActivity.showEasyRegistrationPageFragment(EasyRegistrationPage2.class, EasyRegistrationPage1.this,
                        email, firstName, lastName, extId, token, tfChannelType);
            }
        });

        return view;
    }

}
