/*
 * Shows the full detail of one notification. newInstance stores it in the fragment arguments,
 * onCreate reads it back, and onCreateView fills the image, date, title, subtitle and an HTML body
 * shown in a WebView. Links tapped in that body open in an external app through an ACTION_VIEW
 * intent rather than inside the WebView, and certificate errors are put to the user in a dialog.
 * onResume highlights the news entry of the main menu, and the toolbar back button pops the back
 * stack.
 */
package com.torvifen.norlarel.fragments.utility;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.orhanobut.logger.Logger;
import com.torvifen.norlarel.R;
import com.torvifen.norlarel.activity.MainActivity;
import com.torvifen.norlarel.fragments.common.TFFragment;

import it.norlarel.sdk.model.utility.TFNotification;

import java.text.SimpleDateFormat;

public class DettaglioNewsFragment extends TFFragment {
	/**
	 * Bundle key used both by newInstance to write the notification and by onCreate to read it
	 * back, so the two must stay identical.
	 */
	private static final String ARG_PARAM_NEWS = "news";
	private TFNotification tfNotification;


    /**
     * Utilizzare questo metodo per creare una nuova istanza di
     * this fragment utilizzando i parametri
	 *  if requested.
     * @return Una nuova istanza di DettaglioNewsFragment
     */
    public static DettaglioNewsFragment newInstance(TFNotification tfNotification) {
    	DettaglioNewsFragment fragment = new DettaglioNewsFragment();
        Bundle args = new Bundle();
        // Passing the notification through the arguments instead of a constructor lets the system
        // rebuild the fragment with the same data after recreation, which is why the empty public
        // constructor is kept.
        args.putSerializable(ARG_PARAM_NEWS, tfNotification);
        fragment.setArguments(args);
        return fragment;
    }

    public DettaglioNewsFragment() {
        // Costruttore vuoto richiesto.
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments tfNotification stays null, and onCreateView reads it without a check,
		// so the fragment must be created through newInstance.
		if (getArguments() != null) {
			tfNotification = (TFNotification) getArguments().getSerializable(ARG_PARAM_NEWS);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		getMainActivity().setCurrentSelectedItem(MainActivity.MENU_NEWS);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_dettaglio_news, container, false);
		setToolbar(rootView, R.string.view_news_title, true);

		ImageView imgNews = rootView.findViewById(R.id.imgNews);
		TextView txtDataNews = rootView.findViewById(R.id.txtNewsDate);
		TextView txtTipologia = rootView.findViewById(R.id.txtNewsTitle);
		TextView txtDetailsNews = rootView.findViewById(R.id.txtNewsSubtitle);
		WebView txtDescription = rootView.findViewById(R.id.txtNewsDescription);

		Logger.d( "IMMAGINE: " +  tfNotification.getImageForSliderUrl());
		// A null or empty URL hides the image view so no blank area remains. Otherwise Glide loads
		// the image, fitted to the view and cached on disk in both original and resized form.
		if (tfNotification.getImageForSliderUrl() != null && !tfNotification.getImageForSliderUrl().isEmpty()) {
			try {
				Glide.with(this).load(tfNotification.getImageForSliderUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).fitCenter().into(imgNews);
			} catch(Exception e){
			}
		} else {
			imgNews.setVisibility(View.GONE);
		}
		// The pattern gives day/month/year, a dash, then hour:minute on a 24-hour clock, in the
		// device's default locale and time zone.
		txtDataNews.setText("" + new SimpleDateFormat("dd/MM/yyyy - HH:mm").format(tfNotification.getStartDate()));
		txtTipologia.setText(tfNotification.getTitle());
		txtDetailsNews.setText(tfNotification.getSubtitle());

		txtDescription.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
				// Loading of the page waits until the user chooses. The positive button calls
				// proceed, the negative calls cancel, and the handler is final so both listeners
				// can capture it.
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
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, android.webkit.WebResourceRequest request) {
				// Returning true keeps the WebView from navigating itself. The URL goes to
				// whatever app handles ACTION_VIEW, and if none is installed the exception is only
				// logged.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(request.getUrl().toString()));
				try {
					view.getContext().startActivity(i);
				} catch (ActivityNotFoundException e) {
					Logger.e(e, "Nessuna app per aprire il link");
				}
				return true;
			}

			//Needed for < API 24
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Same handling as the request-based callback above, for the String form of the
				// callback.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					view.getContext().startActivity(i);
				} catch (ActivityNotFoundException e) {
					Logger.e(e, "Nessuna app per aprire il link");
				}
				return true;
			}
		});
		// The body is an HTML string rendered in place rather than fetched from a URL, with a null
		// base URL and UTF-8 encoding.
		txtDescription.loadDataWithBaseURL(null, tfNotification.getDetailContent(), "text/html", "utf-8", null);

		return rootView;

	}

	@Override
	public void toolbarBackButtonPressed() {
		// Leaves this screen by returning to the previous back-stack entry.
		getFragmentManager().popBackStack();
	}

}
