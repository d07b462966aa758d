/*
 * Lists FAQ topics for asking an expert; each row hands off to MainActivity to open either a FAQ
 * web page or a tutorial screen for a specific ticket causal. A shipping-problems row starts
 * hidden and is shown only when a user fetch in onResume returns a true check-collection flag.
 * Tapping that row fetches the user again and opens the shipping support page in an external app,
 * adding the user's token as a query parameter when one is available.
 */
package com.torvifen.norlarel.fragments.support;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torvifen.norlarel.App;
import com.torvifen.norlarel.R;
import com.torvifen.norlarel.activity.MainActivity;
import com.torvifen.norlarel.fragments.common.TFFragment;
import com.torvifen.norlarel.utility.ProgressDialogManager;
import com.torvifen.norlarel.utility.Utils;

import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.network.TFError;
import it.norlarel.sdk.model.user.TFUser;

public class ListaFaqFragment extends TFFragment {

	/**
	 * This path is appended to a fixed host in every URL that the shipping row opens.
	 */
	private static final String SHIPPING_SUPPORT_ENDPOINT = "/wsapi03/assistenza/elenco-richieste";

	/**
	 * This is kept as a field so the asynchronous callbacks in onResume can change its visibility
	 * after onCreateView has created it.
	 */
	private LinearLayout ll_faq_problemi_spedizione;

	public ListaFaqFragment() {
		// Required empty public constructor
	}

	@Override
	public void onResume() {
		super.onResume();

		getMainActivity().setCurrentSelectedItem(MainActivity.MENU_ASSISTENZA);

		// The progress dialog is shown before the fetch and dismissed in both onSuccess and
		// onFail.
		ProgressDialogManager.getInstance().showProgressDialog(getActivity(), 0);

		if (getActivity() != null && getActivity().getApplication() != null) {
			((App)getActivity().getApplication()).getTFUserManager().getUser(ServiceRequestMode.FetchNewData, new TFCallback<TFUser>() {
				@Override
				public void onSuccess(TFUser result) {

					ProgressDialogManager.getInstance().dismissProgressDialog();

					if (result != null) {
						// getCheckCollection can be null, which counts as false. If the result
						// itself is null, visibility is left as it was, which is GONE after
						// onCreateView.
						if (result.getCheckCollection() != null && result.getCheckCollection()) {
							ll_faq_problemi_spedizione.setVisibility(View.VISIBLE);
						} else {
							ll_faq_problemi_spedizione.setVisibility(View.GONE);
						}
					}
				}

				@Override
				public void onFail(TFError error) {
					ProgressDialogManager.getInstance().dismissProgressDialog();
					// A failed fetch hides the shipping row.
					ll_faq_problemi_spedizione.setVisibility(View.GONE);
				}
			});
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_lista_faq, container, false);

		setToolbar(view, R.string.view_support_ask_expert, true);

		// Account
		LinearLayout btnCreazioneModificaAccount= (LinearLayout) view.findViewById(R.id.ll_faq_creazione_modifica_account);
		btnCreazioneModificaAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This row passes the plain general URL; FaqFragment itself appends the account
				// question parameter when it sees the CREAZIONE_E_MODIFICA_ACCOUNT causal.
				String faqUrl = getString(R.string.url_faq_general);
				MainActivity.showFaqFragment(ListaFaqFragment.this, faqUrl, Utils.TicketCausal.CREAZIONE_E_MODIFICA_ACCOUNT, true);
			}
		});

		// Tutte le domande e risposte
		LinearLayout btnTutteDomandeRisposte= (LinearLayout) view.findViewById(R.id.ll_faq_leggi_tutte);
		btnTutteDomandeRisposte.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.showFaqFragment(ListaFaqFragment.this, getString(R.string.url_faq_general), Utils.TicketCausal.INFORMAZIONI_GENERALI, true);
			}
		});

		// Conto accrediti
		LinearLayout btnContoAccrediti= (LinearLayout) view.findViewById(R.id.ll_faq_conto_accrediti);
		btnContoAccrediti.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.showTutorialFragment(ListaFaqFragment.this, Utils.TicketCausal.CONTO_E_ACCREDITI, false, false, false);
			}
		});

		// Informazioni generali
		LinearLayout btnInformazioniGenerali= (LinearLayout) view.findViewById(R.id.ll_faq_informazioni_generali);
		btnInformazioniGenerali.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.showTutorialFragment(ListaFaqFragment.this, Utils.TicketCausal.INFORMAZIONI_GENERALI, false, false, false);
			}
		});

		// Scontrino rifiutato
		LinearLayout btnScontrinoRifiutato= (LinearLayout) view.findViewById(R.id.ll_faq_scontrino_rifiutato);
		btnScontrinoRifiutato.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String faqUrl = getString(R.string.url_faq_general);
				// Unlike the account row, this row builds its question parameter here, before
				// passing the URL to FaqFragment.
				faqUrl = faqUrl.concat("&domanda=faq_scontrino_rifiutato");
				MainActivity.showFaqFragment(ListaFaqFragment.this, faqUrl, Utils.TicketCausal.SCONTRINO_RIFIUTATO, true, true);
			}
		});

		// Scontrino da confermare
		LinearLayout btnScontrinoDaConfermare= (LinearLayout) view.findViewById(R.id.ll_faq_scontrino_confermare);
		btnScontrinoDaConfermare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.showTutorialFragment(ListaFaqFragment.this, Utils.TicketCausal.SCONTRINO_DA_CONFERMARE, false, false, false, true);

			}
		});


		// Promozioni non riconosciute
		LinearLayout btnPromozioniNonRiconosciute= (LinearLayout) view.findViewById(R.id.ll_faq_promozioni_non_riconosciute);
		btnPromozioniNonRiconosciute.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.showTutorialFragment(ListaFaqFragment.this, Utils.TicketCausal.PROMOZIONI_NON_RICONOSCIUTE, false, false, false, true);
			}
		});

		// Problemi con le spedizioni
		ll_faq_problemi_spedizione = (LinearLayout)view.findViewById(R.id.ll_faq_problemi_spedizioni);
		// The user is fetched again at tap time rather than reused from onResume, so the token
		// comes from the latest fetch.
		ll_faq_problemi_spedizione.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (getActivity() != null && getActivity().getApplication() != null) {
					((App)getActivity().getApplication()).getTFUserManager().getUser(ServiceRequestMode.FetchNewData, new TFCallback<TFUser>() {
						@Override
						public void onSuccess(TFUser result) {

							// A null result and an empty token both lead to the URL without a
							// token, because TextUtils.isEmpty treats null and the empty string
							// alike.
							String token = result != null ? result.getToken() : null;
							if (!TextUtils.isEmpty(token)) {
								// With a token t, the URL is the host, then the endpoint path,
								// then ?token=t.
								String url = String.format("%s%s?token=%s", "https://www.support-portal.example", SHIPPING_SUPPORT_ENDPOINT, token);
								ListaFaqFragment.this.openUrl(url);
							} else {
								String url = String.format("%s%s", "https://www.support-portal.example", SHIPPING_SUPPORT_ENDPOINT);
								ListaFaqFragment.this.openUrl(url);
							}
						}

						@Override
						public void onFail(TFError error) {

							// A failed fetch opens the same tokenless page as an empty token does.
							String url = String.format("%s%s", "https://www.support-portal.example", SHIPPING_SUPPORT_ENDPOINT);
							ListaFaqFragment.this.openUrl(url);
						}
					});
				}
			}
		});
		// The row stays hidden until the user fetch in onResume, which runs after onCreateView,
		// shows it.
		ll_faq_problemi_spedizione.setVisibility(View.GONE);

		return view;
	}

	@Override
	public void toolbarBackButtonPressed() {
		getFragmentManager().popBackStack();
	}

	/**
	 * The URL is handed to whatever app handles ACTION_VIEW for it, so the page opens outside this
	 * app rather than in a WebView.
	 */
	private void openUrl(String urlString) {

		Intent browserIntent = new Intent(Intent.ACTION_VIEW);
		browserIntent.setData(Uri.parse(urlString));
		startActivity(browserIntent);
	}
}
