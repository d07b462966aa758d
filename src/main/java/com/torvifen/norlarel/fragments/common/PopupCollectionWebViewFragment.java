/*
 * Shows the collection terms page in a WebView placed below the status bar, with a back icon that
 * returns to the previous fragment and a close icon that ends the whole activity. Each page load
 * is bracketed by the shared progress dialog, which is shown when the page starts and dismissed
 * when it finishes. TLS certificate errors are put to the user in a dialog, where they choose
 * whether the load continues or is cancelled.
 */
package com.torvifen.norlarel.fragments.common;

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
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torvifen.norlarel.R;
import com.torvifen.norlarel.utility.ProgressDialogManager;
import com.torvifen.norlarel.utility.Utils;

public class PopupCollectionWebViewFragment extends TFFragment {
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_popup_collection_webview, container, false);
        // Inflating against the container gives the root view layout params of the container's
        // type, and setupMargins casts them to FrameLayout params.
        setupMargins(view);
        ImageView imageClose = (ImageView) view.findViewById(R.id.imgClose);
        ImageView imageBack = (ImageView) view.findViewById(R.id.imgBack);
        WebView webView = (WebView) view.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient(){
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
                    @Override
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
                // onPageStarted shows the progress dialog and onPageFinished dismisses it, so the
                // spinner lasts for the whole page load.
                ProgressDialogManager.getInstance().showProgressDialog(getActivity());
                changeVisibility( View.INVISIBLE);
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
        // The address is read from a string resource rather than written in the code, so it can
        // differ by resource configuration.
        webView.loadUrl(getString(R.string.url_terms_conditions_collection));
        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // popBackStack is carried out asynchronously, and it brings back the permission
                // fragment that opened this page.
                getFragmentManager().popBackStack();
            }
        });
        imageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close ends the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });
        return view;
    }

    private void setupMargins(View view)
    {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();

        // The top margin equals the status bar height and the other three margins are zero, so the
        // content starts just below the status bar.
        layoutParams.setMargins(0, Utils.statusBarHeight(getActivity().getResources()), 0, 0);
        view.setLayoutParams(layoutParams);
    }

    @Override
    public void toolbarBackButtonPressed() {
    }
}
