/*
 * Shows a URL in a WebView below a toolbar that carries the given title. newInstance puts the URL
 * and title into arguments, onCreate reads them back, and onCreateView sets up the WebView and
 * loads the page. The shared progress dialog is shown when a page starts and dismissed when it
 * finishes. While resumed, the fragment is MainActivity's back-press listener: back first walks
 * the WebView history, and returns false once there is none so the activity can handle it.
 */
package com.torvifen.norlarel.fragments.common;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torvifen.norlarel.R;
import com.torvifen.norlarel.activity.MainActivity;
import com.torvifen.norlarel.utility.ProgressDialogManager;

public class SimpleWebViewFragment extends TFFragment implements MainActivity.OnBackPressedListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM_URL = "url";
    private String mUrl;
    private String mTitle;

    private static final String ARG_PARAM_TITLE = "title";

    private WebView mWebView;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param url the page to load.
     * @param title the toolbar title.
     * @return A new instance of fragment SimpleWebViewFragment.
     */
    public static SimpleWebViewFragment newInstance(String url, String title) {
        SimpleWebViewFragment fragment = new SimpleWebViewFragment();

        Bundle args = new Bundle();
        args.putString(ARG_PARAM_URL, url);
        args.putString(ARG_PARAM_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    public SimpleWebViewFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The arguments are read before super.onCreate, so mUrl and mTitle are set before anything
        // the base class does in onCreate.
        if (getArguments() != null) {
            mUrl = getArguments().getString(ARG_PARAM_URL);
            mTitle = getArguments().getString(ARG_PARAM_TITLE);
        }
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {

        // The host is cast to MainActivity with no type check, so this fragment can only be
        // attached to that activity.
        super.onResume();

        ((MainActivity) getActivity()).setOnBackPressedListener(this);

    }

    @Override
    public void onPause() {
        super.onPause();

        ((MainActivity)getActivity()).removeOnBackPressedListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_simple_web_view, container, false);
        setToolbar(v, mTitle, true);


        mWebView = (WebView) v.findViewById(R.id.simple_web_view);
        // JavaScript is turned on for every page loaded here.
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The super call leaves the handler's decision to WebViewClient's default
                // behaviour. The dialog only tells the user, and its single button just closes it.
                super.onReceivedSslError(view, handler, error);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.notification_error_ssl_cert_invalid);
                builder.setNegativeButton(getString(R.string.annulla), null);
                final AlertDialog dialog = builder.create();
                dialog.show();
            }

            @Override
            public void onPageStarted(final WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // The progress dialog is shown on each page start and dismissed in onPageFinished.
                ProgressDialogManager.getInstance().showProgressDialog(getActivity());

                changeVisibility(View.INVISIBLE);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                ProgressDialogManager.getInstance().dismissProgressDialog();

                changeVisibility(View.VISIBLE);

            }

            private void changeVisibility(int visibility){

            }
        });
        mWebView.loadUrl(mUrl);


        return v;
    }





    @Override
    public boolean doBack() {
        // Returning true consumes the back press after a step back in history. false lets
        // MainActivity apply its normal back behaviour.
        if(mWebView.canGoBack()){
            mWebView.goBack();
            return true;
        }else {
            return false;
        }
    }



    @Override
    public void toolbarBackButtonPressed() {
        // The toolbar arrow leaves the fragment outright instead of stepping back through WebView
        // history.
        getFragmentManager().popBackStack();
    }

    @Override
    public String getAddictionalParam(){
        return mTitle;
    }
}
