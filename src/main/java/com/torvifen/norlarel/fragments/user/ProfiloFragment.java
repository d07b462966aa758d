/*
 * Builds the user profile screen and routes each of its rows to a screen or dialog shown by
 * MainActivity. onCreateView inflates the layout, sets the toolbar and takes the user manager from
 * the Application, then attaches one click listener per row. Rows that need account data ask the
 * user manager asynchronously and act only in the callback. Before touching the host activity,
 * most callbacks check that it is still a MainActivity. The invite row first checks the user's
 * collection flag and either loads member info or opens a collection-permission popup. The logout
 * row calls logoff only after the user confirms in a popup.
 */
package com.torvifen.norlarel.fragments.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.norlarel.App;
import com.torvifen.norlarel.R;
import com.torvifen.norlarel.activity.MainActivity;
import com.torvifen.norlarel.fragments.common.PopupCollectionPermissionFragment;
import com.torvifen.norlarel.fragments.common.PopupFragment;
import com.torvifen.norlarel.fragments.common.TFFragment;
import com.torvifen.norlarel.utility.CategoriesEnum;
import com.torvifen.norlarel.utility.Utils;

import it.norlarel.sdk.managers.TFUserManager;
import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.network.TFError;
import it.norlarel.sdk.model.user.TFMemberInfo;
import it.norlarel.sdk.model.user.TFUser;

public class ProfiloFragment extends TFFragment {

    /**
     * Assigned in onCreateView and read by the row listeners and callbacks, which can only fire
     * after the view exists, so they always see it set.
     */
    TFUserManager userManager;


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including a return through the back stack, so the profile entry is
        // reselected in the main menu each time this screen becomes visible.
        getMainActivity().setCurrentSelectedItem(MainActivity.MENU_PROFILO);
    }

    public ProfiloFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profilo, container, false);
        setToolbar(view, R.string.view_profile_title, false);
        // The cast assumes the Application subclass is App; any other Application class would
        // throw ClassCastException here.
        userManager = ((App) this.getActivity().getApplication()).getTFUserManager();

        LinearLayout modificaDati = view.findViewById(R.id.ll_mod_dati_utente);
        modificaDati.setOnClickListener(v->{
            // A failed fetch is ignored, so a tap that fails leaves the user on this screen with
            // no message.
            userManager.getUser(ServiceRequestMode.Normal, new TFCallback<TFUser>() {
                @Override
                public void onSuccess(TFUser user) {
                    // instanceof is false for null, so this also skips navigation when the
                    // fragment was detached before the response arrived.
                    if (getActivity() instanceof MainActivity)
                        ((MainActivity) getActivity()).showModificaDatiFragment(user);
                }

                @Override
                public void onFail(TFError tfError) {

                }
            });
        });

        LinearLayout inviteWin = view.findViewById(R.id.ll_invita_e_vinci);
        inviteWin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userManager.getUser(ServiceRequestMode.FetchNewDataOrCache, new TFCallback<TFUser>() {
                    @Override
                    public void onSuccess(TFUser user) {
                        // Boolean.TRUE.equals treats a null flag as false, so a user without the
                        // flag goes to the popup instead of failing on unboxing.
                        if (Boolean.TRUE.equals(user.getCheckCollection())){
                            userManager.getMember(ServiceRequestMode.FetchNewDataOrCache, new TFCallback<TFMemberInfo>() {
                                @Override
                                public void onSuccess(TFMemberInfo member) {
                                    if (getActivity() instanceof MainActivity)
                                        ((MainActivity) getActivity()).showInviteAndWinFragment(member);
                                }

                                @Override
                                public void onFail(TFError tfError) {

                                }
                            });
                        } else{
                            // The user is passed along so the popup's positive button can open the
                            // data-edit screen for that same user.
                            showMissingCollectionFlagPopup(user);
                        }


                    }

                    @Override
                    public void onFail(TFError tfError) {
                        // When the user cannot be fetched, navigation falls back to the category
                        // browser for PROMO_COLLECTION instead of the invite screen.
                        if (getActivity() instanceof MainActivity)
                            getMainActivity().showCategoryBrowserFragment(null, CategoriesEnum.PROMO_COLLECTION);
                    }
                });
            }
        });

        LinearLayout modificaPassword = view.findViewById(R.id.ll_mod_psw);
        modificaPassword.setOnClickListener(v->{
            ((MainActivity) getActivity()).showModificaPasswordFragment(false);
        });

        LinearLayout modificaNotifiche = view.findViewById(R.id.ll_mod_notifiche);
        modificaNotifiche.setOnClickListener(v->{
            ((MainActivity) getActivity()).showModificaNotificheFragment();
        });

        LinearLayout terms = view.findViewById(R.id.ll_terms_and_conditions);
        terms.setOnClickListener(v->{
            ((MainActivity) getActivity()).showSimpleWebViewFragment(getString(R.string.url_terms_conditions), getString(R.string.view_profile_terms_conditions_link));

        });

        LinearLayout privacy = view.findViewById(R.id.ll_privacy);
        privacy.setOnClickListener(v->{
            ((MainActivity) getActivity()).showSimpleWebViewFragment(getString(R.string.url_privacy), getString(R.string.view_profile_privacy_link));
        });

        LinearLayout logout = view.findViewById(R.id.ll_logout);
        logout.setOnClickListener(v -> {

            final PopupFragment nextPopupFragment = new PopupFragment.Builder()
                    .setTitle(getString(R.string.esci))
                    .setSubtitle(getString(R.string.logout_warning))
                    .setNegativeButtonString(getString(R.string.annulla))
                    .setPositiveButtonString(getString(R.string.conferma))
                    .build();

            // The listener is set before the popup is shown, so a button press never reaches a
            // popup without one.
            nextPopupFragment.setDialogPopupClickListener(new PopupFragment.DialogPopupListener() {
                @Override
                public void positiveButtonPressed() {
                    userManager.logoff(new TFCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean aBoolean) {
                        }

                        @Override
                        public void onFail(TFError tfError) {
                            // getString needs an attached fragment and throws
                            // IllegalStateException otherwise, so the toast is skipped once the
                            // fragment has left its activity.
                            if(getActivity() != null && isAdded()){
                                Toast toast = Toast.makeText(getActivity(), getString(R.string.logout_failed), Toast.LENGTH_LONG);
                                toast.show();
                            }
                        }
                    });

                }

                @Override
                public void dismissButtonPressed() {

                }

                @Override
                public void negativeButtonPressed() {
                }

            });
            // The popup is shown only while an activity is attached.
            if (getActivity() != null)
                ((MainActivity) getActivity()).showPopupFragment(nextPopupFragment);
        });

        TextView lbl_ciao = view.findViewById(R.id.lbl_ciao);

        userManager.getUser(ServiceRequestMode.Normal, new TFCallback<TFUser>() {
            @Override
            public void onSuccess(TFUser user) {
                // The greeting is the literal "Ciao " plus the first name; by Java string
                // concatenation, a null first name shows as "Ciao null".
                lbl_ciao.setText("Ciao "+ user.getFirstName());
            }

            @Override
            public void onFail(TFError tfError) {
            }
        });

        TextView text_app_version = view.findViewById(R.id.text_app_version);
        // Fills the version label from Utils.getVersionInfo.
        String version = Utils.getVersionInfo();
        text_app_version.setText(version);
        return view;
    }

    @Override
    public void toolbarBackButtonPressed() {
        // The toolbar back button pops the top entry of the fragment manager's back stack.
        getFragmentManager().popBackStack();
    }

    private void showMissingCollectionFlagPopup(TFUser tFuser) {
        // The popup is built with no options set on the builder.
        final PopupCollectionPermissionFragment nextPopupFragment = new PopupCollectionPermissionFragment.Builder()
                .build();
        nextPopupFragment.setDialogPopupClickListener(new PopupCollectionPermissionFragment.DialogPopupListener() {
            @Override
            public void positiveButtonPressed() {
                // Opens the data-edit screen with the user from the invite check, so the user can
                // change the data that the collection flag depends on.
                if (getActivity() != null && getActivity() instanceof MainActivity)
                    ((MainActivity)getActivity()).showModificaDatiFragment(tFuser);
            }

            @Override
            public void dismissButtonPressed() {

            }

            @Override
            public void negativeButtonPressed() {
            }

        });
        // The popup is shown only when the host is a MainActivity; otherwise the tap produces no
        // visible result.
        if (getActivity() != null  && getActivity() instanceof MainActivity) {
            ((MainActivity)getActivity()).showPopupCollectionPermissionFragment(nextPopupFragment);
        }
    }
}
