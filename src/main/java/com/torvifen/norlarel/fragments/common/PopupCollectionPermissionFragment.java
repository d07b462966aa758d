/*
 * Full-screen fragment asking the user for a collection permission, with negative and positive
 * buttons, a close icon and a link that opens the terms page in PopupCollectionWebViewFragment.
 * While the fragment exists the shared progress dialog is told to stay hidden, and onDestroy makes
 * it visible again. Taps and the system back press, which MainActivity forwards while this
 * fragment is resumed, go through doBack(Runnable). That method pops the fragment once and then
 * runs the matching listener callback. A listener must be set through setDialogPopupClickListener
 * before the buttons or the close icon do anything.
 */
package com.torvifen.norlarel.fragments.common;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.torvifen.norlarel.R;
import com.torvifen.norlarel.activity.MainActivity;
import com.torvifen.norlarel.utility.ProgressDialogManager;

public class PopupCollectionPermissionFragment extends Fragment implements MainActivity.OnBackPressedListener{

    /**
     * Set by the first doBack call, so a second tap or a back press after a button tap neither
     * pops the back stack again nor repeats a callback.
     */
    private boolean dismissed;
    DialogPopupListener dialogPopupListener;
    /**
     * Starts true; when false, the two buttons call the listener without popping this fragment,
     * while the close icon always pops.
     */
    boolean forceBack = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProgressDialogManager.getInstance().setVisible(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_popup_collection_permission, container, false);

        Button buttonNegative = (Button) view.findViewById(R.id.btn_negative_collection);
        Button buttonPositive = (Button) view.findViewById(R.id.btn_positive_collection);

        buttonNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener the tap is ignored and the fragment stays on screen.
                if(dialogPopupListener == null){
                    return;
                }

                if(forceBack){
                    doBack(() -> {
                        dialogPopupListener.negativeButtonPressed();
                    });
                }else{
                    dialogPopupListener.negativeButtonPressed();
                }
            }
        });

        buttonPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialogPopupListener == null){
                    return;
                }

                if(forceBack){
                    doBack(() -> {
                        dialogPopupListener.positiveButtonPressed();
                    });
                }else{
                    dialogPopupListener.positiveButtonPressed();
                }
            }
        });

        view.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialogPopupListener == null){
                    return;
                }

                doBack(() -> {
                    dialogPopupListener.dismissButtonPressed();
                });
            }
        });


        // The span covers the whole link text, from index 0 to the string's full length.
        SpannableString ss = new SpannableString(getString(R.string.collection_permission_link));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                PopupCollectionWebViewFragment fragment = new PopupCollectionWebViewFragment();
                // After the fragment is detached getActivity is null and the tap does nothing.
                // Otherwise the web view takes mainFrame and is added to the back stack, so going
                // back returns here.
                if(getActivity() != null) {
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.mainFrame, fragment)
                            .addToBackStack(PopupCollectionWebViewFragment.class.getName())
                            .commit();
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true );
                ds.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            }
        };
        ss.setSpan(clickableSpan, 0, getString(R.string.collection_permission_link).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView textView = (TextView) view.findViewById(R.id.textview_collection_permission_link);
        textView.setText(ss);
        // LinkMovementMethod is what passes taps on to the ClickableSpan, and the transparent
        // highlight stops the link from showing a pressed colour.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ProgressDialogManager.getInstance().setVisible(true);
    }

    @Override
    public boolean doBack() {
        // MainActivity calls this on a back press; back counts as the close action, and true
        // reports the press as handled.
        return doBack(() -> {
                dialogPopupListener.dismissButtonPressed();
        });
    }

    @Override
    public void onResume() {
        // Registering in onResume and removing in onPause means back presses reach this fragment
        // only while it is in the foreground.
        if(getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setOnBackPressedListener(this);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).removeOnBackPressedListener(this);
        }
    }

    /**
     * Synchronized with the dismissed flag, so only the first call acts and later calls just
     * return true. The pop and the callback are posted to the UI thread. Either way the top back
     * stack entry is popped immediately before the runnable runs, so the listener sees this
     * fragment already gone.
     */
    synchronized final boolean doBack(Runnable runnable) {
        if (dismissed) {
            return true;
        }
        dismissed = true;
        getActivity().runOnUiThread(() -> {
            if (getFragmentManager().getBackStackEntryCount() > 1) {
                getFragmentManager().popBackStackImmediate();
                if(runnable != null){
                    runnable.run();
                }
            }else {
                getFragmentManager().popBackStackImmediate();
                if(runnable != null){
                    runnable.run();
                }
            }
        });
        return true;
    }

    public static class Builder {

        /**
         * Returns a new fragment with no listener; the caller attaches one afterwards with
         * setDialogPopupClickListener.
         */
        public PopupCollectionPermissionFragment build() {
            return new PopupCollectionPermissionFragment();
        }
    }

    public interface DialogPopupListener{
        void negativeButtonPressed();
        void positiveButtonPressed();
        void dismissButtonPressed();
    }

    public void setDialogPopupClickListener(DialogPopupListener dialogPopupListener){
        // A null argument is ignored, so a listener already set cannot be cleared through this
        // method.
        if(dialogPopupListener == null){
            return;
        }
        this.dialogPopupListener = dialogPopupListener;
    }
}
