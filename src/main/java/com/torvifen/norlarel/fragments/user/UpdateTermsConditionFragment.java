/*
 * Runs a two-step screen for accepting updated terms again. First, a web view shows the terms
 * page, and the forward button enables only while that page is scrolled to its end. Second, a
 * panel of consent checkboxes is shown. The user passed to newInstance is read in onCreate and its
 * flags seed the checkboxes. Confirming writes the checked values back onto that same object, and
 * updateUser then sends them through the user manager. Both outcomes of that request notify the
 * ConditionsUpdatedListener, so setListener has to be called before the user can confirm.
 */
package com.torvifen.norlarel.fragments.user;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.norlarel.App;
import com.torvifen.norlarel.R;
import com.torvifen.norlarel.fragments.common.PopupFragment;
import com.torvifen.norlarel.fragments.common.TFFragment;
import com.torvifen.norlarel.interfaces.ConditionsUpdatedListener;
import com.torvifen.norlarel.interfaces.ProgressDialogListener;
import com.torvifen.norlarel.utility.ObservableWebView;
import com.torvifen.norlarel.utility.ProgressDialogManager;

import it.norlarel.sdk.managers.TFUserManager;
import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.network.TFError;
import it.norlarel.sdk.model.user.TFUser;

public class UpdateTermsConditionFragment extends TFFragment {

    // Constants for arguments bundle
    private static final String ARG_PARAM_USER = "user";

    // WebView listener
    private boolean endReached = false;
    /**
     * Keeps the scroll hint animation to one run per fragment instance, even though onPageFinished
     * runs each time a page finishes loading.
     */
    private boolean scrollFingerShown = false;

    // Fragment managers and interface
    private TFUserManager userManager;
    /**
     * Stays null until setListener is called. Both callbacks in updateUser dereference it without
     * a check.
     */
    private ConditionsUpdatedListener listener;

    // View references
    private ObservableWebView legalWebView;
    private ImageView scrollFingerImage;
    private Button confirmButton;
    private RelativeLayout layoutTermsView;
    private RelativeLayout layoutFlagsView;

    // Local Data
    private TFUser currentUser;

    public UpdateTermsConditionFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of this fragment using the provided parameters.
     *
     * @param user A TFUser to be updated.
     * @return A new instance of fragment UpdateTermsConditionFragment.
     */
    public static UpdateTermsConditionFragment newInstance(TFUser user) {
        UpdateTermsConditionFragment fragment = new UpdateTermsConditionFragment();
        Bundle args = new Bundle();
        // Stored as a Serializable in the arguments, so the user comes back with the fragment when
        // the system recreates it.
        args.putSerializable(ARG_PARAM_USER, user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Casts the Application, so the hosting activity must belong to an App application.
        userManager = ((App) getActivity().getApplication()).getTFUserManager();
        if (getArguments() != null) {
            // onCreateView reads this object's flags without a null check, so the fragment has to
            // be built through newInstance.
            currentUser = (TFUser) getArguments().getSerializable(ARG_PARAM_USER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.fragment_update_terms_cond, container, false);

        final CheckBox marketing = (CheckBox) fragmentView.findViewById(R.id.cb_dati_marketing);
        final CheckBox profilazione = (CheckBox) fragmentView.findViewById(R.id.cb_dati_profilazione);
        final CheckBox agree = (CheckBox) fragmentView.findViewById(R.id.cb_agree_conditions);

        final Button forwardButton = (Button) fragmentView.findViewById(R.id.btn_forward);

        final ImageView arrowImage = (ImageView) fragmentView.findViewById(R.id.image_arrow);

        TextView titleTermsView = (TextView) fragmentView.findViewById(R.id.text_title_terms);
        TextView titleFlagsView = (TextView) fragmentView.findViewById(R.id.text_title_flags);

        final ProgressBar webProgressBar = (ProgressBar) fragmentView.findViewById(R.id.web_loader_progess);
        final View blankProgress = fragmentView.findViewById(R.id.blank_view_terms_condition);

        final CheckBox collection = (CheckBox) fragmentView.findViewById(R.id.cb_dati_collection);

        scrollFingerImage = (ImageView) fragmentView.findViewById(R.id.image_scroll_finger);
        confirmButton = (Button) fragmentView.findViewById(R.id.btn_confirm);
        legalWebView = (ObservableWebView) fragmentView.findViewById(R.id.webview_terms_condition);
        layoutTermsView = (RelativeLayout) fragmentView.findViewById(R.id.terms_view);
        layoutFlagsView = (RelativeLayout) fragmentView.findViewById(R.id.flags_view);

        marketing.setChecked(currentUser.getCheckPrivacy2());
        profilazione.setChecked(currentUser.getCheckPrivacy3());
        // The collection flag is compared with Boolean.TRUE, so a null value shows as unchecked,
        // just like false.
        collection.setChecked(Boolean.TRUE.equals(currentUser.getCheckCollection()));

        // The title is HTML with a link to the same terms URL the web view loads. The movement
        // method on the next line is what makes tapping that link work.
        titleTermsView.setText(Html.fromHtml("Per proseguire è necessario prendere completa visione dei <font color='#f7960b'><b><a href='" + this.getString(R.string.url_terms_conditions) + "'>Termini e condizioni d’uso</a></b></font> scorrendo tutto il testo verso il basso:"), TextView.BufferType.SPANNABLE);
        titleTermsView.setMovementMethod(LinkMovementMethod.getInstance());

        // This second title links both the terms URL and the privacy URL, using the same movement
        // method.
        titleFlagsView.setText(Html.fromHtml("Letto e compreso i <font color='#f7960b'><b><a href='" + this.getString(R.string.url_terms_conditions) + "'>Termini e condizioni d’uso</a></b></font> e l’<font color='#f7960b'><b><a href='" + this.getString(R.string.url_privacy) + "'>Informativa sul trattamento dei dati personali</a></b></font>, acconsento all’uso dei miei dati personali per:"), TextView.BufferType.SPANNABLE);
        titleFlagsView.setMovementMethod(LinkMovementMethod.getInstance());

        // Forward Button Disabled
        forwardButton.setEnabled(false);

        // Web View End Reached Listener
        legalWebView.setOnScrollEndReached(new ObservableWebView.OnScrollEndReached() {
            @Override
            public void onScrollEndReached() {
                // Reaching the bottom enables forward and flips the arrow vertically through a
                // negative Y scale.
                endReached = true;
                forwardButton.setEnabled(true);
                arrowImage.setScaleY(-1f);
            }
        });

        // Web View Scroll Change Listener
        legalWebView.setOnScrollChange(new ObservableWebView.OnScrollChange() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // Any scroll change after the end was reached turns forward off again and restores
                // the arrow. The guard skips these updates on ordinary scroll events.
                if (endReached) {
                    endReached = false;
                    forwardButton.setEnabled(false);
                    arrowImage.setScaleY(1f);
                }
            }
        });

        arrowImage.setVisibility(View.GONE);

        // Web View Initialization
        legalWebView.setScrollbarIndicatorVisible(false);
        // JavaScript is turned on for the loaded terms page.
        legalWebView.getSettings().setJavaScriptEnabled(true);

        legalWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(final WebView webView, final SslErrorHandler handler, final SslError error) {
                // Only delegates to the default WebViewClient handling, which cancels a load that
                // hits an SSL error.
                super.onReceivedSslError(webView, handler, error);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // The spinner and blank placeholder are hidden, and the web view shown, only once
                // a page has finished loading. The hint animation starts at that point.
                webProgressBar.setVisibility(View.GONE);
                blankProgress.setVisibility(View.GONE);
                legalWebView.setVisibility(View.VISIBLE);

                showScrollFinger();
            }
        });

        // Loading starts after the client and scroll listeners are installed, so the first
        // onPageFinished reaches them.
        legalWebView.loadUrl(this.getString(R.string.url_terms_conditions));

        // Toolbar Close Button
        ImageView toolbarClose = (ImageView) fragmentView.findViewById(R.id.imgClose);
        toolbarClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing finishes the hosting activity without sending anything and without
                // notifying the listener.
                getActivity().finish();
            }
        });

        // Toolbar Back Button
        ImageView toolbarBack = (ImageView) fragmentView.findViewById(R.id.imgBack);
        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From the flags panel, back returns to the terms panel inside this fragment. From
                // the terms panel, it pops the fragment back stack.
                if(layoutFlagsView.getVisibility() == View.VISIBLE) {
                    layoutFlagsView.setVisibility(View.GONE);
                    layoutTermsView.setVisibility(View.VISIBLE);
                } else {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });

        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forward only swaps the visible panel. The checkbox states and the user object
                // are left untouched.
                layoutTermsView.setVisibility(View.GONE);
                layoutFlagsView.setVisibility(View.VISIBLE);
            }
        });

        agree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    // Only the background changes here, and the button stays clickable. Agreement
                    // is enforced in the click handler instead, which shows a dialog.
                    confirmButton.setBackgroundResource(R.drawable.button_background_transparent);
                } else {
                    confirmButton.setBackgroundResource(R.drawable.btn_fake_disabled);
                }
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // There are three outcomes. If the agreement box is unchecked, a dialog appears.
                // If marketing and profiling are both checked, the update is sent at once.
                // Otherwise a confirmation popup is shown first; for example, marketing checked
                // and profiling unchecked leads to the popup, and a positive answer sends privacy2
                // as true and privacy3 as false. The collection box never affects which branch
                // runs.
                if (!agree.isChecked()) {
                    showDialog(getString(R.string.dialog_reg_title),
                            getString(R.string.dialog_reg_please_accept_terms));
                } else if(marketing.isChecked() && profilazione.isChecked()) {
                    // Disabling the button blocks a second submission. Only the onFail path in
                    // updateUser enables it again.
                    confirmButton.setEnabled(false);

                    // privacy1 is always true here because this branch is reached only with the
                    // agreement box checked.
                    currentUser.setCheckPrivacy1(true);
                    currentUser.setCheckPrivacy2(marketing.isChecked());
                    currentUser.setCheckPrivacy3(profilazione.isChecked());
                    currentUser.setCheckCollection(collection.isChecked());

                    updateUser();
                } else {
                    PopupFragment popupFragment =  new PopupFragment.Builder()
                            .setTitle(getString(R.string.dialog_reg_title))
                            .setSubtitle(getString(R.string.dialog_reg_profiling_marketing))
                            .setNegativeButtonString(getString(R.string.dialog_general_cancel))
                            .setPositiveButtonString(getString(R.string.dialog_general_confirm))
                            .build();
                    popupFragment.setDialogPopupClickListener(new PopupFragment.DialogPopupListener() {
                        @Override
                        public void positiveButtonPressed() {
                            // Applies the same writes as the direct path, reading the checkbox
                            // values at the moment the positive button is pressed.
                            confirmButton.setEnabled(false);

                            currentUser.setCheckPrivacy1(true);
                            currentUser.setCheckPrivacy2(marketing.isChecked());
                            currentUser.setCheckPrivacy3(profilazione.isChecked());
                            currentUser.setCheckCollection(collection.isChecked());

                            updateUser();
                        }

                        @Override
                        public void negativeButtonPressed() {

                        }

                        @Override
                        public void dismissButtonPressed() {

                        }
                    });
                    // The popup is shown through the hosting main activity rather than by this
                    // fragment.
                    getMainActivity().showPopupFragment(popupFragment);
                }
            }
        });

        return fragmentView;
    }

    @Override
    public void toolbarBackButtonPressed() {

    }

    /**
     * This method starts an animation telling user to scroll the Terms & Condition
     * to the end of the page to confirm it.
     */
    private void showScrollFinger() {
        // The hint fades in over 500 ms after a 200 ms delay. When that finishes, it fades out
        // over 500 ms after a further 2000 ms, about 3.2 s in all. The flag is set right away, so
        // later page loads skip the animation.
        if(!scrollFingerShown) {
            scrollFingerImage.animate().alpha(1f).setDuration(500).setStartDelay(200).withEndAction(new Runnable() {
                @Override
                public void run() {
                    scrollFingerImage.animate().alpha(0f).setDuration(500).setStartDelay(2000).start();

                }
            }).start();
            scrollFingerShown = true;
        }
    }


    /**
     * Shows an Alert Dialog.
     * @param title Title of the Dialog.
     * @param message Body message of the Dialog.
     */
    private void showDialog(String title, String message) {
        // A single neutral button, which only dismisses the dialog. Nothing else changes.
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.dialog_general_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    private void updateUser() {
        ProgressDialogManager.getInstance().showProgressDialog(getActivity());
        // Sends the four flags the confirm handlers just wrote onto currentUser. The progress
        // dialog shown above is closed in both callbacks.
        userManager.updatePrivacySettings(currentUser.getCheckPrivacy1(), currentUser.getCheckPrivacy2(), currentUser.getCheckPrivacy3(), currentUser.getCheckCollection(), new TFCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                // The progress dialog closes first: the listener's reload shows one of its own,
                // which would keep this dismiss from being the last.
                ProgressDialogManager.getInstance().dismissProgressDialog(new ProgressDialogListener() {
                    @Override
                    public void onDismissSuccess() {
                        if (getActivity() != null) {
                            // Leaves this screen only after the progress dialog is gone. The null
                            // check covers the case where the fragment has already been detached
                            // by then.
                            getActivity().onBackPressed();
                        }
                    }
                });
                // The listener receives the same collection flag that was just sent.
                listener.onUpdatedCheckCollectionConditions(currentUser.getCheckCollection());
            }

            @Override
            public void onFail(final TFError tfError) {
                // Enabling the button again allows a retry. The listener is told false for
                // collection whatever the checkbox shows.
                confirmButton.setEnabled(true);
                listener.onUpdatedCheckCollectionConditions(false);
                ProgressDialogManager.getInstance().dismissProgressDialog(new ProgressDialogListener() {
                    @Override
                    public void onDismissSuccess() {
                        // Both checks are needed because getString and the Toast require the
                        // fragment to still be attached when the dialog finishes closing.
                        if (getActivity() != null && isAdded()) {
                            Toast.makeText(getActivity(), String.format(getString(R.string.dialog_general_error_extra), tfError.errorMessage), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Must be called before the user confirms, because updateUser calls this listener on both
     * success and failure.
     */
    public void setListener(ConditionsUpdatedListener listener) {
        this.listener = listener;
    }
}
