/*
 * Displays a help page in a WebView, with an optional ask-an-expert button. onCreate reads the
 * URL, ticket causal and two flags from the arguments built by newInstance, falling back to the
 * general FAQ URL and the general-information causal when there are no arguments. onCreateView
 * then uses these fields to set the toolbar title from the causal, load the page, and decide
 * whether the button is shown and which list it opens.
 */
package com.torvifen.norlarel.fragments.support;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.torvifen.norlarel.R;
import com.torvifen.norlarel.activity.MainActivity;
import com.torvifen.norlarel.fragments.common.TFFragment;
import com.torvifen.norlarel.utility.Utils;

public class FaqFragment extends TFFragment {
	// the fragment initialization parameters
	private static final String ARG_PARAM_FAQ_URL = "url";
	private static final String ARG_PARAM_ASK_EXPERT = "askExpert";
	private static final String ARG_PARAM_SHOW_RECEIPT_LIST = "showReceiptList";
	private static final String ARG_PARAM_CAUSAL = "causal";

	private String mUrl;
	private boolean mShowAskExpert;
	private boolean mShowReceiptList;
	private Utils.TicketCausal mCausal;

	/**
	 * No arguments are set here, so onCreate keeps its defaults and mShowReceiptList stays false.
	 */
	public static FaqFragment newInstance() {
		FaqFragment fragment = new FaqFragment();

		return fragment;
	}

	public static FaqFragment newInstance(String url, Utils.TicketCausal causal, boolean showAskExpert, boolean showReceiptList) {
		FaqFragment fragment = new FaqFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM_FAQ_URL, url);
		args.putBoolean(ARG_PARAM_ASK_EXPERT, showAskExpert);
		args.putBoolean(ARG_PARAM_SHOW_RECEIPT_LIST, showReceiptList);
		args.putSerializable(ARG_PARAM_CAUSAL, causal);
		fragment.setArguments(args);
		return fragment;
	}

	public FaqFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The defaults apply when the fragment was created without arguments.
		mUrl = getString(R.string.url_faq_general);
		mShowAskExpert = false;
		mCausal = Utils.TicketCausal.INFORMAZIONI_GENERALI;

		Bundle args = getArguments();
		if (args != null) {
			mUrl = args.getString(ARG_PARAM_FAQ_URL, getString(R.string.url_faq_general));
			mShowAskExpert = args.getBoolean(ARG_PARAM_ASK_EXPERT, false);
			mCausal = (Utils.TicketCausal) args.getSerializable(ARG_PARAM_CAUSAL);
			mShowReceiptList = args.getBoolean(ARG_PARAM_SHOW_RECEIPT_LIST, false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		getMainActivity().setCurrentSelectedItem(MainActivity.MENU_ASSISTENZA);
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container,
							  Bundle savedInstanceState) {
		View view =  inflater.inflate(R.layout.fragment_faq, container, false);

		// The toolbar title comes from the causal's description, not from a string resource.
		setToolbar(view, mCausal.getDescrizione(),true);

		WebView webView = (WebView) view.findViewById( R.id.webView );
		new WebViewClient();
		// Installing a WebViewClient makes link navigation load inside this WebView; each override
		// only delegates to the default behaviour.
		webView.setWebViewClient( new WebViewClient(){
			@Override
			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
				super.onReceivedSslError(view, handler, error);
			}

			@Override
			public void onPageStarted( WebView view, String url, Bitmap favicon ) {
				super.onPageStarted( view, url, favicon );
			}

			@Override
			public void onPageFinished( WebView view, String url ) {
				super.onPageFinished( view, url );
			}
		} );
		webView.getSettings().setJavaScriptEnabled( true );
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		String urlTemp= mUrl;
		// The query parameter is appended with '&', so the base URL must already contain a query
		// string. For example, a base of page?x=1 becomes page?x=1&domanda=faq_account.
		if(mCausal == Utils.TicketCausal.CREAZIONE_E_MODIFICA_ACCOUNT) urlTemp=urlTemp.concat("&domanda=faq_account");
		webView.loadUrl( urlTemp );

		final Button btnChiediEsperto = (Button) view.findViewById(R.id.btn_chiedi_esperto);
		// The button's click target is decided at click time from mShowReceiptList: the receipt
		// list, given 1 and the causal, or the ticket history list, given null and the causal.
		if (mShowAskExpert) {
			btnChiediEsperto.setVisibility(View.VISIBLE);
			btnChiediEsperto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mShowReceiptList) getMainActivity().showListaScontriniFragment(1,mCausal);
					else getMainActivity().showTicketHistoryListFragment(null,mCausal);
				}
			});
		} else {
			btnChiediEsperto.setVisibility(View.GONE);
		}

		return view;
	}

	@Override
	public void toolbarBackButtonPressed() {
		getFragmentManager().popBackStack();
	}
}
