/*
 * Shows the details of one receipt that newInstance passes in as a serialized argument. The screen
 * has a status title with a colored border, the reason for a rejected receipt, an optional HTML
 * message in a WebView, and the upload date and time. It also shows either a link to view the
 * receipt images or a notice that there are none. onCreate restores the receipt from the arguments
 * and onCreateView reads it, so the fragment must be built through newInstance. Links tapped in
 * the HTML open in an external app, and the toolbar back button pops the back stack.
 */
package com.torvifen.norlarel.fragments.receipt;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Base64;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvifen.norlarel.R;
import com.torvifen.norlarel.activity.MainActivity;
import com.torvifen.norlarel.fragments.common.TFFragment;
import com.orhanobut.logger.Logger;
import com.torvifen.norlarel.utility.Utils;

import it.norlarel.sdk.model.receipt.TFReceipt;
import it.norlarel.sdk.model.receipt.TFReceipt.TFReceiptStatus;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;

public class DettaglioScontrinoRifiutatoFragment extends TFFragment {

	/**
	 * Bundle key under which newInstance stores the receipt.
	 */
	private static final String ARG_RECEIPT = "param1";

	/**
	 * Set only in onCreate from the arguments. onCreateView reads it without a null check, so it
	 * must be present.
	 */
	private TFReceipt tfReceipt;


	public DettaglioScontrinoRifiutatoFragment() {
	}

	/**
	 * Storing the receipt as a Serializable argument lets the framework restore it when it
	 * recreates the fragment.
	 */
	public static DettaglioScontrinoRifiutatoFragment newInstance(TFReceipt receipt) {
		DettaglioScontrinoRifiutatoFragment fragment = new DettaglioScontrinoRifiutatoFragment();
		Bundle args = new Bundle();
		args.putSerializable(ARG_RECEIPT, receipt);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			tfReceipt = (TFReceipt) getArguments().getSerializable(ARG_RECEIPT);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Marks the receipts entry in MainActivity's menu every time the screen resumes, including
		// on return from the image viewer.
		getMainActivity().setCurrentSelectedItem(MainActivity.MENU_SCONTRINI);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View parentView = inflater.inflate(R.layout.fragment_elaboration_receipt, container, false);
		// The back button is visible, so its clicks reach toolbarBackButtonPressed.
		setToolbar(parentView, R.string.view_collab_failed_title,true);
		TextView titleElaboration = (TextView) parentView.findViewById(R.id.tv_receipt_detail_title);
		WebView textCausal = (WebView) parentView.findViewById(R.id.tv_receipt_detail_info);
		View borderView = parentView.findViewById(R.id.detail_border);
		TextView imageAbsentTextView = (TextView) parentView.findViewById(R.id.txt_receipt_no_image);
		LinearLayout imageLayout = (LinearLayout) parentView.findViewById(R.id.layoutShowReceiptImage);

		// WAITING and SENDING share the in-processing color and hide the reason view. REJECTED
		// shows the reason with the rifiutato color. Any other status keeps the layout's default
		// title, color and reason.
		if (tfReceipt.getStatus() == TFReceiptStatus.WAITING) {
			titleElaboration.setText(getString(R.string.view_collab_receipt_processing));
			borderView.setBackgroundColor(getResources().getColor(R.color.in_elaborazione));
			parentView.findViewById(R.id.tv_receipt_detail_causal).setVisibility(View.GONE);
		}
		else if (tfReceipt.getStatus() == TFReceiptStatus.SENDING) {
			titleElaboration.setText(getString(R.string.view_collab_receipt_sending));
			borderView.setBackgroundColor(getResources().getColor(R.color.in_elaborazione));
			parentView.findViewById(R.id.tv_receipt_detail_causal).setVisibility(View.GONE);
		}
		else if (this.tfReceipt.getStatus() == TFReceiptStatus.REJECTED) {
			titleElaboration.setText(getString(R.string.view_collab_receipt_rejected));
			TextView causal = (TextView) parentView.findViewById(R.id.tv_receipt_detail_causal);
			// Lowercases the server message before passing it to Utils.upcaseFirstLetter.
			causal.setText(Utils.upcaseFirstLetter(this.tfReceipt.getMessage().toLowerCase()));
			borderView.setBackgroundColor(getResources().getColor(R.color.rifiutato));
		}

		// The WebView is made visible even when the additional message is empty, and in that case
		// nothing is loaded into it.
		textCausal.setVisibility(View.VISIBLE);
		if (!tfReceipt.getAdditionalMessage().isEmpty()) {
			textCausal.setWebViewClient(new WebViewClient() {

				@Override
				public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DettaglioScontrinoRifiutatoFragment.this.getActivity());
					alertDialogBuilder.setMessage(R.string.notification_error_ssl_cert_invalid);
					alertDialogBuilder.setPositiveButton(DettaglioScontrinoRifiutatoFragment.this.getString(R.string.continua),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									handler.proceed();
								}
							});

					alertDialogBuilder.setNegativeButton(DettaglioScontrinoRifiutatoFragment.this.getString(R.string.annulla),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									handler.cancel();
								}
							});

					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Sends every link clicked in the message to an external app. Returning true
					// stops the WebView from loading the link itself, even when no app can open it
					// and the error is only logged.
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					try {
						view.getContext().startActivity(i);
					} catch (ActivityNotFoundException e) {
						Logger.e(e, "Nessuna app per aprire il link");
					}
					return true;
				}

				// Same handling for API 21 and above, where the WebView supplies a request object
				// instead of a URL string.
				@TargetApi(21)
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
					String url = request.getUrl().toString();
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					try {
						view.getContext().startActivity(i);
					} catch (ActivityNotFoundException e) {
						Logger.e(e, "Nessuna app per aprire il link");
					}
					return true;
				}
			});

			// The HTML is encoded as UTF-8 and passed as Base64, so characters such as '#' or '%'
			// and non-ASCII text reach the WebView unchanged. The client is set first so that link
			// handling already applies to this content.
			textCausal.loadData(Base64.encodeToString(tfReceipt.getAdditionalMessage().getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP), "text/html; charset=utf-8", "base64");
		}

		TextView dataUploadTextView = (TextView) parentView.findViewById(R.id.txt_upload_date);
		// Produces the prefix, then a two-digit day, month and year, then "h." and the 24-hour
		// time, all from the same creation date.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");
		SimpleDateFormat stf = new SimpleDateFormat("HH:mm");
		dataUploadTextView.setText(getString(R.string.receipt_creation_date_prefix)
				+ " " + sdf.format(tfReceipt.getCreationDate())
				+  " h. " + stf.format(tfReceipt.getCreationDate()));

		TextView promoAccettateTextView = (TextView) parentView.findViewById(R.id.txt_number_accepted_promotion);
		// The no-promotion text is shown for every receipt, whatever its status.
		promoAccettateTextView.setText(getString(R.string.view_collab_receipt_no_promo));

		// A null image list and an empty one both show the no-image text and hide the viewer link.
		if (tfReceipt.getImages() != null && !tfReceipt.getImages().isEmpty()) {
			imageAbsentTextView.setVisibility(View.GONE);
			imageLayout.setVisibility(View.VISIBLE);

			LinearLayout contenutoLayout = (LinearLayout) parentView.findViewById(R.id.ll_guarda_scontrino);
			contenutoLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens MainActivity's image viewer for this receipt.
					MainActivity.showVisualizzaScontrinoFragment(DettaglioScontrinoRifiutatoFragment.this, tfReceipt);
				}
			});
		} else {
			imageAbsentTextView.setVisibility(View.VISIBLE);
			imageLayout.setVisibility(View.GONE);
		}

		return parentView;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onDetach() {
        super.onDetach();
    }

	@Override
	public void toolbarBackButtonPressed() {
		// With more than one back stack entry, only the top entry is popped. Otherwise the pop is
		// followed by showMainFragment, so leaving the last entry returns to the main screen.
		if (getFragmentManager().getBackStackEntryCount() > 1) {
			getFragmentManager().popBackStack();
		}
		else {
			getFragmentManager().popBackStack();
			getMainActivity().showMainFragment();
		}
	}
}
