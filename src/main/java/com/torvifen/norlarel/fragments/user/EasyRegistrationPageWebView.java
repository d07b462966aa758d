/*
 * Shows a terms-and-conditions page inside a WebView as one step of the easy registration flow,
 * with back and close controls. onCreateView inflates the layout, applies the base class margins,
 * and installs a WebViewClient that shows a shared progress dialog while each page loads. It then
 * picks the URL from the inherited forCollection flag and attaches the navigation handlers.
 * isTracking reports true for this page.
 */
package com.torvifen.norlarel.fragments.user;

import android.content.DialogInterface;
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
import android.widget.ImageView;

import com.torvifen.norlarel.R;
import com.torvifen.norlarel.utility.ProgressDialogManager;

public class EasyRegistrationPageWebView extends EasyRegistrationPageBase {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching, because the fragment container attaches the returned view
        // itself.
        final View view = inflater.inflate(R.layout.fragment_easy_registration_webview, container, false);

        setupMargins(view);

        final ImageView closeImage = (ImageView) view.findViewById(R.id.imgClose);
        final ImageView backImage = (ImageView) view.findViewById(R.id.imgBack);

        final WebView webview = (WebView) view.findViewById(R.id.web_view);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.notification_error_ssl_cert_invalid);
                builder.setPositiveButton(getString(R.string.continua), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.proceed();
                    }
                });
                builder.setNegativeButton(getString(R.string.annulla), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.show();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                ProgressDialogManager.getInstance().showProgressDialog(getActivity());
                changeVisibility(View.INVISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                ProgressDialogManager.getInstance().dismissProgressDialog();
                changeVisibility(View.VISIBLE);
            }

            private void changeVisibility(int visibility) {
            }
        });

        // forCollection is a nullable Boolean from the base class: null loads the general terms,
        // false the cashback terms, and true the collection terms.
        if (forCollection != null) {
            if (!forCollection) webview.loadUrl(getString(R.string.url_terms_conditions_cashback));
            else webview.loadUrl(getString(R.string.url_terms_conditions_collection));
        }
        else webview.loadUrl(getString(R.string.url_terms_conditions));

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back pops only this fragment off the back stack and returns to the previous
                // registration page.
                getFragmentManager().popBackStack();
            }
        });

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close finishes the whole hosting activity, which leaves the registration flow
                // instead of stepping back one page.
                getActivity().finish();
            }
        });

        return view;
    }


    @Override
    public boolean isTracking() {
        return true;
    }
}
