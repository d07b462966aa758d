/*
 * Shows the user's wallet balance and lets them ask for the withdrawable money to be paid out by
 * wire transfer or PayPal. onCreateView wires the form and prefills it from saved payment details.
 * onActivityCreated then fetches the user and fills the balance, the expiry text and the name,
 * surname and fiscal code fields. The request button runs redeemRequest, which validates every
 * field, may ask for confirmation, and hands off to effettuaPagamento to remember or clear payment
 * details and send the request. The tfUser field is shared state: it is set from the arguments,
 * replaced by the fetched user, and read when the request is built.
 */
package com.torvifen.norlarel.fragments.redeem;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatRadioButton;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.torvifen.norlarel.App;
import com.torvifen.norlarel.R;
import com.torvifen.norlarel.activity.MainActivity;
import com.torvifen.norlarel.fragments.common.PopupCollectionPermissionFragment;
import com.torvifen.norlarel.fragments.common.PopupFragment;
import com.torvifen.norlarel.fragments.common.TFFragment;
import com.torvifen.norlarel.utility.ProfileUtils;
import com.torvifen.norlarel.utility.ProgressDialogManager;
import com.torvifen.norlarel.utility.UCheckDigit;
import com.torvifen.norlarel.utility.UserPreferenceManager;
import com.torvifen.norlarel.utility.Utils;

import it.norlarel.sdk.managers.TFRedeemManager;
import it.norlarel.sdk.managers.TFUserManager;
import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.network.TFError;
import it.norlarel.sdk.model.redeem.TFPaymentServiceProvider;
import it.norlarel.sdk.model.redeem.TFRedeemRequest;
import it.norlarel.sdk.model.redeem.TFWalletType;
import it.norlarel.sdk.model.user.TFUser;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class ContoFragment extends TFFragment {

	/**
	 * Bundle key under which newInstance stores the serialized user and onCreate reads it back.
	 */
	private static final String ARG_PARAM_USER = "user";
	/**
	 * Starts as the user passed to newInstance and is overwritten by the user fetched in
	 * onActivityCreated. redeemRequest and effettuaPagamento read its fiscal code, balance and
	 * currency.
	 */
	private TFUser tfUser;
	private TextView pointAmountText;
	private Button btn_richiedi_accredito;
	private TextView txt_credito;
	private TextView txt_ritira_entro;
	private AppCompatCheckBox checkbox_ricorda_accredito;

	private TFUserManager userManager;
	private TFRedeemManager redeemManager;

	// Casella di testo Nome/Cognome/CF
	private TextInputEditText edit_nome;
	private TextInputEditText edit_cognome;
	private TextInputEditText edit_cf;

	// Riquadri Iban / Paypal
	private AppCompatRadioButton radio_bonifico_bp;
	private AppCompatRadioButton radio_paypal;
	private TextInputEditText edit_bonifico_bp;
	private TextInputEditText edit_paypal;

	private Button saveBackButton;

	/**
	 * Path appended to the catalogue host when the point button opens the browser.
	 */
	private static final String FIND_MORE_PATH = "/wsapi03/catalogo";
	
	public ContoFragment() {
		// Required empty public constructor
	}
	
	/**
	 * Stores the user as a Serializable argument so it survives the fragment being recreated
	 * through the required empty constructor.
	 */
	public static ContoFragment newInstance(TFUser tfUser) {
		ContoFragment fragment = new ContoFragment();
		Bundle args = new Bundle();
		args.putSerializable(ARG_PARAM_USER, tfUser);
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * A missing arguments bundle leaves tfUser null until the fetch in onActivityCreated succeeds.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			tfUser = (TFUser) getArguments().getSerializable(ARG_PARAM_USER);
		}
	}

	// Update on checkbox clicked, lo stato dei checkbox & edittext
	private void updateOnCheckboxState(AppCompatRadioButton checkbox05) {
		// Makes the two radio buttons mutually exclusive and clears the error on the field that
		// was deselected. Unchecking the other button fires this listener again, but that button
		// is then unchecked, so neither branch runs and the calls stop there.
		if (checkbox05 == radio_bonifico_bp && this.radio_bonifico_bp.isChecked()) {
			this.radio_paypal.setChecked(false);
			this.edit_paypal.setError(null);
		} else if (checkbox05 == radio_paypal && this.radio_paypal.isChecked()) {
			this.radio_bonifico_bp.setChecked(false);
			this.edit_bonifico_bp.setError(null);
		}
	}

	// Update on checkbox focus on edit, lo stato dei checkbox & edittext
	private void updateOnEditFocusState() {
		// Runs on any focus change of either payment field. Checking the focused field's radio
		// button also unchecks the other one through updateOnCheckboxState.
		if (this.edit_bonifico_bp.hasFocus()) {
			// bonifico ha focus
			this.radio_bonifico_bp.setChecked(true);

		} else if (this.edit_paypal.hasFocus()) {
			// paypal ha focus
			this.radio_paypal.setChecked(true);

		}
	}

	// Update chekbox state from cache
	private void updateCheckboxFromCache() {

		// Three cached values are read, but only the bank-transfer IBAN and the PayPal address are
		// written back into fields.
		String ibanBP = UserPreferenceManager.getInstance().loadIbanBP();
		String iban = UserPreferenceManager.getInstance().loadIban();
		String paypal = UserPreferenceManager.getInstance().loadPaypal();

		// The radio listeners are registered before this runs. If both an IBAN and a PayPal
		// address are cached, PayPal is applied last, so its radio ends checked and the bank one
		// is cleared.
		if (ibanBP != null && !ibanBP.isEmpty()) {
			this.edit_bonifico_bp.setText(ibanBP);
			this.radio_bonifico_bp.setChecked(true);
			checkbox_ricorda_accredito.setChecked(true);
		}

		// A cached plain IBAN only ticks the remember box; it fills no field.
		if (iban != null && !iban.isEmpty()) {
			checkbox_ricorda_accredito.setChecked(true);
		}

		if (paypal != null && !paypal.isEmpty()) {
			this.edit_paypal.setText(paypal);
			this.radio_paypal.setChecked(true);
			checkbox_ricorda_accredito.setChecked(true);
		}
	}

	/**
	 * Marks the conto entry as selected in the main menu whenever the fragment comes back to the
	 * foreground.
	 */
	@Override
	public void onResume() {
		super.onResume();
		getMainActivity().setCurrentSelectedItem(MainActivity.MENU_CONTO);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_conto, container, false);

        setHasOptionsMenu(true);
        setToolbar(v, R.string.view_conto_title, false);

		// Both managers come from the application object. onActivityCreated and effettuaPagamento
		// need them, so they must be set here first.
		userManager = ((App)getActivity().getApplication()).getTFUserManager();
		redeemManager = ((App)getActivity().getApplication()).getTfRedeemManager();

		saveBackButton = (Button) v.findViewById(R.id.btn_point);
		saveBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The guard skips the fetch if the fragment is already detached when the tap
				// arrives.
				if (getActivity() != null && getActivity().getApplication() != null) {
					TFUserManager tFUserManager = ((App) getActivity().getApplication()).getTFUserManager();
					// FetchNewData is passed so the collection flag and token are read fresh, not
					// from cache.
					tFUserManager.getUser(ServiceRequestMode.FetchNewData, new TFCallback<TFUser>() {
						@Override
						public void onSuccess(TFUser response) {
							// Boolean.TRUE.equals treats a null flag like false, which leads to
							// the permission popup.
							if (Boolean.TRUE.equals(response.getCheckCollection())) {
								String token = response.getToken();
								// With a token, the URL becomes host + path + "?token=" + token.
								// An empty or null token gives the bare host + path.
								if (!TextUtils.isEmpty(token)) {
									String url = String.format("%s%s?token=%s",
											"https://www.collection.example",
											FIND_MORE_PATH, token);
									openUrl(url);
								} else {
									String url = String.format("%s%s",
											"https://www.collection.example",
											FIND_MORE_PATH);

									openUrl(url);
								}
							} else {
								showMissingCollectionFlagPopup(response);
							}
						}

						@Override
						public void onFail(TFError error) {
							// Shows the error returned by the request.
							Utils.showToastError(getActivity(), error);
						}
					});
				}
			}
		});



        // Trovo il bottone per richiede un nuovo accredito
        btn_richiedi_accredito = (Button) v.findViewById(R.id.btn_richiedi_accredito);

        // Trovo il bottone per l'elenco accrediti
        Button btn_elenco_accrediti = (Button) v.findViewById(R.id.btn_elenco_accrediti);

		// Trovo il bottone per l'elenco scontrini
		Button btn_elenco_scontrini = (Button) v.findViewById(R.id.btn_elenco_scontrini);

        // Campo dove viene mostrato il totale punti
        pointAmountText = (TextView) v.findViewById(R.id.point_amount_text);

        // Trovo i textview di "credito" e "ritira entro"
        txt_credito = (TextView) v.findViewById(R.id.txt_credito);
        txt_ritira_entro = (TextView) v.findViewById(R.id.txt_ritira_entro);

		// Trovo le 3 case di edittext per i dati dell'utente
		this.edit_nome = (TextInputEditText) v.findViewById(R.id.edit_nome);
		this.edit_cognome = (TextInputEditText) v.findViewById(R.id.edit_cognome);
		this.edit_cf = (TextInputEditText) v.findViewById(R.id.edit_cf);

		this.edit_bonifico_bp = (TextInputEditText) v.findViewById(R.id.edit_bonifico_bp);
		this.edit_paypal = (TextInputEditText) v.findViewById(R.id.edit_paypal);

		// Grafica
		this.checkbox_ricorda_accredito = (AppCompatCheckBox) v.findViewById(R.id.checkbox_ricorda_accredito);
		this.radio_bonifico_bp = (AppCompatRadioButton) v.findViewById(R.id.radio_bonifico_bp);
		this.radio_paypal = (AppCompatRadioButton) v.findViewById(R.id.radio_paypal);

		// Listener dei radio button
		CompoundButton.OnCheckedChangeListener radioButtonListener = (buttonView, isChecked) -> updateOnCheckboxState((AppCompatRadioButton) buttonView);
		// One listener instance serves both radio buttons and tells them apart by the button
		// passed in.
		this.radio_bonifico_bp.setOnCheckedChangeListener(radioButtonListener);
		this.radio_paypal.setOnCheckedChangeListener(radioButtonListener);

		// Listeners per gli editText
		// Update on checkbox focus state
		View.OnFocusChangeListener editTextListener = (editView, hasFocus) -> updateOnEditFocusState();
		// Both payment fields share one focus listener. It ignores which view changed and only
		// checks which field now has focus.
		this.edit_bonifico_bp.setOnFocusChangeListener(editTextListener);
		this.edit_paypal.setOnFocusChangeListener(editTextListener);

		// Controllo se cache ha valori nell'update iniziale
		this.updateCheckboxFromCache();

		// Importante gestisco il filtro maiuscole
		this.edit_bonifico_bp.setFilters(new InputFilter[] {new InputFilter.AllCaps(), new InputFilter.LengthFilter(31)});
		// The bank field is forced to upper case and capped at 31 characters; the fiscal code is
		// forced to upper case and capped at 16.
		this.edit_cf.setFilters(new InputFilter[] {new InputFilter.AllCaps(), new InputFilter.LengthFilter(16)});

		// Tapping the row around a payment option selects it and moves focus into its field, so
		// the whole row acts like the radio button.
		RelativeLayout relativeBonificoBP = (RelativeLayout) v.findViewById(R.id.rl_bonifico_bp);
		relativeBonificoBP.setOnClickListener(relView -> {
			this.radio_bonifico_bp.setChecked(true);
			this.edit_bonifico_bp.setFocusable(true);
			this.edit_bonifico_bp.requestFocus();
		});

		RelativeLayout relativeBonificoPaypal = (RelativeLayout) v.findViewById(R.id.rl_paypal);
		relativeBonificoPaypal.setOnClickListener(relView -> {
			this.radio_paypal.setChecked(true);
			this.edit_paypal.setFocusable(true);
			this.edit_paypal.requestFocus();
		});

		// Premendo su ELENCO ACCREDITI, mi porta alla pagina dall'utente
        btn_elenco_accrediti.setOnClickListener(v1 -> ((MainActivity)getActivity()).showListaAccreditiFragment(true));

		// Premendo su ELENCO SCONTRINI, mi porta alla pagina dall'utente
		btn_elenco_scontrini.setOnClickListener(view -> ((MainActivity)getActivity()).showListaScontriniFragment());

        // Metto un listener sul bottone di richiesta accredito
        btn_richiedi_accredito.setOnClickListener(view -> redeemRequest());
        // Every listener set here calls into fields assigned above, so the view must be fully
        // bound before any user input arrives.
        return v;
    }

	/**
	 * FetchNewDataOrCache may answer from cache, unlike the fresh fetch behind the point button.
	 * The progress dialog is dismissed on both success and failure.
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		ProgressDialogManager.getInstance().showProgressDialog(getActivity());

		userManager.getUser(ServiceRequestMode.FetchNewDataOrCache, new TFCallback<TFUser>() {
			@Override
			public void onSuccess(TFUser tfUserResponse) {
				ProgressDialogManager.getInstance().dismissProgressDialog();
				try {
					tfUser = tfUserResponse;
					// Pattern "0.00" always shows two decimals, so a withdrawable amount of 12.5
					// is displayed as 12.50.
					DecimalFormat all_point = new DecimalFormat("0.00");

					// Points are truncated to an int before display. A value that truncates to -1
					// is shown as "n.a." instead of a number.
					if((int)tfUser.getWalletPoints() != -1)
						pointAmountText.setText(String.valueOf((int) tfUser.getWalletPoints()));
					else
						pointAmountText.setText("n.a.");

					txt_credito.setText(all_point.format(tfUser.getWalletMoneyWithdrawable()));
					txt_ritira_entro.setVisibility(View.VISIBLE);

					// Four cases for the expiry line. No expiry date with credit gives empty text.
					// No expiry date without credit gives the no-credit message. A date with
					// positive credit gives the message formatted with dd/MM/yyyy. A date with
					// zero or less credit gives the no-credit message.
					if (tfUser.getWalletMoneyExpiration() == null) {
						txt_ritira_entro.setText("");
						if (tfUser.getWalletMoneyWithdrawable() <= 0) {
							txt_ritira_entro.setText(getString(R.string.view_conto_no_credit_msg));
						}
					} else {
						if (tfUser.getWalletMoneyWithdrawable() > 0) {
							SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
							txt_ritira_entro.setText(String.format(getString(R.string.view_conto_expiration_msg), dateFormat.format(tfUser.getWalletMoneyExpiration())));
						} else {
							txt_ritira_entro.setText(getString(R.string.view_conto_no_credit_msg));
						}
					}

					// Name, surname and fiscal code are copied into the fields only when a field
					// is still empty, so text already typed or restored is kept.
					final String tfUserCF = tfUser.getFiscalCode();

					// Imposto i valori nome/cognome/cf
					if(edit_nome.getText().toString().isEmpty() == true)
						edit_nome.setText(tfUser.getFirstName());

					if(edit_cognome.getText().toString().isEmpty() == true)
						edit_cognome.setText(tfUser.getLastName());

					if(edit_cf.getText().toString().isEmpty() == true)
						edit_cf.setText(tfUser.getFiscalCode());

					// A user who already has a fiscal code on the profile cannot edit these three
					// fields. redeemRequest then skips the confirmation popup for that user.
					if (tfUserCF != null && !tfUserCF.isEmpty()) {
						edit_nome.setEnabled(false);
						edit_cognome.setEnabled(false);
						edit_cf.setEnabled(false);
					}

					// A balance of zero or less disables the request button. Nothing here enables
					// it again.
					if (tfUser.getWalletMoneyWithdrawable() <= 0) {
						btn_richiedi_accredito.setEnabled(false);
					}
				}catch (Exception e){

				}
			}

			@Override
			public void onFail(TFError error) {
				ProgressDialogManager.getInstance().dismissProgressDialog();

			}
		});
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		inflater.inflate(R.menu.menu_with_info_conto, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	// Richieste di pagamento
	private void redeemRequest() {

		// Validates every field before deciding anything, so each invalid field gets its own error
		// from a single tap. Payment happens only when name, surname, fiscal code and the selected
		// payment account all pass.
		final String nome = this.edit_nome.getText().toString();
		final String cognome = this.edit_cognome.getText().toString();
		final String cf = this.edit_cf.getText().toString();
		final String bonifico = this.edit_bonifico_bp.getText().toString();
		final String paypal = this.edit_paypal.getText().toString();

		// Inizializzo le stringhe come stringhe vuote se sono null
		String f_nome = nome != null ? nome : "";
		String f_cognome = cognome != null ? cognome : "";
		String f_cf = cf != null ? cf : "";
		String f_bonifico = bonifico != null ? bonifico : "";
		String f_paypal = paypal != null ? paypal : "";

		// Inizializzo
		String f_paypalORbonifico = "";

		// validazione nome/cognome fiscale code
		int isNomeValid = 0;
		// Each check sets a 0/1 flag instead of returning early, so later fields are still
		// validated and marked.
		if(f_nome.isEmpty() == true ){
			this.edit_nome.setError(getString(R.string.dialog_reg_validation_first_name_error));
		}else{
			isNomeValid = 1;
		}

		int isCognomeValid = 0;
		if (f_cognome.isEmpty() == true){
			this.edit_cognome.setError(getString(R.string.dialog_reg_validation_last_name_error));
		}else{
			isCognomeValid = 1;
		}

		int isCfValid = 0;

		// The checker is built before the empty check, so it also runs on an empty string. The
		// empty-or-incorrect branch decides the result either way.
		UCheckDigit checkDigit = new UCheckDigit(f_cf.toUpperCase());
		boolean corr = checkDigit.controllaCorrettezza();
		if (f_cf.isEmpty() == true || corr == false) {
			this.edit_cf.setError(getString(R.string.dialog_reg_validation_fiscal_code_error));
		}else{

			if(corr == true){
				// The fiscal code checks run in a fixed order: correct format, then adulthood,
				// then match with the typed name and surname. Only the first failure is shown as
				// the error.
				boolean maggiorenne = checkDigit.isMaggiorenne();

				if (maggiorenne == true) {
					boolean nomecognome = checkDigit.corrispondeANomeCognome(f_nome, f_cognome);

					if (nomecognome == true) {
						this.edit_cf.setError(null);
						isCfValid = 1;
					} else { // false
						this.edit_cf.setError(getString(R.string.dialog_reg_fiscal_code_not_conforme));
					}
				} else { // false
					this.edit_cf.setError(getString(R.string.dialog_redeem_age_info));
				}
			}
		}

		// Faccio i controlli sugli iban e paypal
		int isPaymentAccountValid = 0;
		// Avviso se non e' stato selezionato nessun metodo di accredito
		if(this.radio_paypal.isChecked() == false & this.radio_bonifico_bp.isChecked() == false){

			// A toast is shown when no payment method is chosen. No field error is set, and
			// isPaymentAccountValid stays 0, which blocks the request.
			if(this.isAdded() == true && this.getActivity() != null) {
				Toast.makeText(this.getActivity(), getString(R.string.dialog_redeem_paypal_wiretrasfer_choose), Toast.LENGTH_SHORT).show();
			}
		}

		TFPaymentServiceProvider tfPaymentServiceProvider = null;

		// PayPal is checked before the bank transfer. The mutual-exclusion listener normally keeps
		// only one radio checked.
		if (this.radio_paypal.isChecked() == true) {

			tfPaymentServiceProvider = TFPaymentServiceProvider.PAYPAL;
			// The PayPal field must hold a valid email address. The typed text is used as the
			// payment target even when it fails, but the flag then blocks the request.
			boolean isEmailValid = ProfileUtils.checkEmail(f_paypal);

			if(isEmailValid == true) {
				isPaymentAccountValid = 1;
				this.edit_paypal.setError(null);
			}else{
				this.edit_paypal.setError(getString(R.string.dialog_reg_validation_email_error));
			}

			// Imposto il paypal
			f_paypalORbonifico = f_paypal;
		} else if (this.radio_bonifico_bp.isChecked() == true){

			tfPaymentServiceProvider = TFPaymentServiceProvider.WIRETRANSFER;
			// The bank branch validates with checksumIban. For example, a foreign or too-long IBAN
			// sets the not-valid error and leaves the flag at 0.
			boolean isIbanValid = this.checksumIban(f_bonifico);
			if (isIbanValid) {

				isPaymentAccountValid = 1;
				this.edit_bonifico_bp.setError(null);
			} else {
				this.edit_bonifico_bp.setError(getString(R.string.dialog_redeem_wiretrasfer_not_valid));
			}

			// Imposto il bonifico
			f_paypalORbonifico = f_bonifico;
		}


		// Acquisisco le stringhe di corrette di nome cognome codice fiscale da utilizzare per la richiesta di accredito
		final String f_1_nome = f_nome;
		// Final copies are needed because the popup listener below captures them.
		final String f_1_cognome = f_cognome;
		final String f_1_cf = f_cf;

		// Acquisisco il payment di riferimento
		final TFPaymentServiceProvider f_tfPaymentServiceProvider = tfPaymentServiceProvider;

        // The non-short-circuit & changes nothing here because every validation has already run
        // above. That way each invalid field shows its own error in the same tap. isPaymentAccountValid is
        // 1 for a valid IBAN as well as for a valid PayPal email.
        if(isNomeValid == 1 & isCognomeValid == 1 & isCfValid == 1){

			// The saved profile fiscal code, not the typed one, decides between paying straight
			// away and asking for confirmation first.
			if(isPaymentAccountValid == 1){

				// Se il codice fiscale e' gia' compilato pago direttamente, altrimenti chiedo conferma
				if(this.tfUser.getFiscalCode() != null
						&& this.tfUser.getFiscalCode().isEmpty() == false){

					this.effettuaPagamento(checkbox_ricorda_accredito, f_nome, f_cognome, f_cf, f_paypalORbonifico, f_tfPaymentServiceProvider);
				}else {

					// CREO IL POPUP
					PopupFragment popupFragment = new PopupFragment.Builder()
							.setTitle(getString(R.string.dialog_redeem_title))
							.setSubtitle(getString(R.string.dialog_redeem_confirm_msg))
							.setNegativeButtonString(getString(R.string.dialog_general_cancel))
							.setPositiveButtonString(getString(R.string.dialog_general_confirm))
							.build();

					// Cancel and dismiss leave the form as it is; only confirm goes on to
					// effettuaPagamento.
					final String f_paypalORbonifico_final = f_paypalORbonifico;
					popupFragment.setDialogPopupClickListener(new PopupFragment.DialogPopupListener() {
						@Override
						public void positiveButtonPressed() {
							effettuaPagamento(checkbox_ricorda_accredito, f_1_nome, f_1_cognome, f_1_cf, f_paypalORbonifico_final, f_tfPaymentServiceProvider);
						}

						@Override
						public void negativeButtonPressed() {
							// E' laciato aperto al pop si puo' chiudere
						}

						@Override
						public void dismissButtonPressed() {
							// E' laciato aperto al pop si puo' chiudere
						}
					});

					((MainActivity) getActivity()).showPopupFragment(popupFragment);
				}
			}
        }
	}


	/**
	 * Returns true only for a string of 15 to 27 characters that starts with IT and passes the
	 * mod-97 check. Since & binds tighter than &&, isIbanMod97Valid runs only after length and
	 * prefix pass, so it never sees fewer than 4 characters.
	 */
	public boolean checksumIban(String ibanString) {

		// Inizializzo il return value
		boolean returnValue = false;

		boolean longEnough = ibanString.length() >= 15;
		boolean shortEnough = ibanString.length() <= 27;
		boolean hasIT = ibanString.startsWith("IT");

		// Length, the "IT" prefix and the mod-97 check digits are checked. For example, a
		// 27-character IBAN with valid check digits passes, 28 fails, and so does any foreign prefix. The field
		// filter allows up to 31 characters, so entries of 28 to 31 are always rejected here.
		if((longEnough & shortEnough) &
				hasIT && isIbanMod97Valid(ibanString)){
			returnValue = true;
		}

		return returnValue;
	}

	private boolean isIbanMod97Valid(String iban) {
		// ISO 13064-style mod-97 check as used for IBANs: the country code and check digits are
		// moved to the end before the remainder is computed.
		String rearranged = iban.substring(4) + iban.substring(0, 4);
		int remainder = 0;
		for (int i = 0; i < rearranged.length(); i++) {
			// Base-36 digit maps '0'-'9' to 0-9 and letters to 10-35, in either case. Any other
			// character makes the IBAN invalid.
			int value = Character.digit(rearranged.charAt(i), 36);
			if (value < 0) {
				return false;
			}
			// The remainder is reduced one character at a time so it never overflows. A digit such
			// as 6 shifts by one place (r*10+6). A letter such as I, worth 18, takes two places
			// (r*100+18).
			remainder = (value < 10 ? remainder * 10 + value : remainder * 100 + value) % 97;
		}
		// A valid IBAN leaves a remainder of exactly 1.
		return remainder == 1;
	}

	// scrivere controlli su pagamento
	private void effettuaPagamento(AppCompatCheckBox asAccredito, String f_nome, String f_cognome, String f_cf, String f_paypalORbonifico, TFPaymentServiceProvider f_payment){

		// Updates the remembered payment details, builds the request and sends it. The request
		// button stays disabled during the call and afterwards, unless the failure popup is
		// dismissed or cancelled.
		final TFPaymentServiceProvider f_tfPaymentServiceProvider = f_payment;
		final String f_paypalORbonificot = f_paypalORbonifico;

		// Controllo se chekkato ricorda accredito
		if (asAccredito.isChecked() == true){

			// With the remember box ticked, only the method being used is saved. An IBAN is saved
			// only if the bank radio is still checked. Unticking the box clears both saved values.
			if(f_payment == TFPaymentServiceProvider.WIRETRANSFER) {

				if(this.radio_bonifico_bp.isChecked() == true)
					UserPreferenceManager.getInstance().saveIbanBP(f_paypalORbonificot);

			}else if(f_payment == TFPaymentServiceProvider.PAYPAL){
				UserPreferenceManager.getInstance().savePayPal(f_paypalORbonificot);
			}
		}else{
			// Se l'utente non vuole ricordare l'accredito, cancello i dati salvati
			UserPreferenceManager.getInstance().clearIbanAndPaypal();
		}

		// Richiedo l'accredito
		TFRedeemRequest redeemRequest = new TFRedeemRequest(tfUser.getWalletMoneyWithdrawable(), tfUser.getCurrency(), TFWalletType.MONEY, f_payment, f_paypalORbonifico);

		// Se l'utente non ha il codice fiscale, metto nome/cognome e cf
		if (TextUtils.isEmpty(tfUser.getFiscalCode()) == true) {
			// Name, surname and fiscal code are sent only when the profile has no fiscal code. In
			// that case the fields were editable and the user confirmed them in the popup.
			redeemRequest.setFirstName(f_nome);
			redeemRequest.setLastName(f_cognome);
			redeemRequest.setFiscalCode(f_cf);
		}

        // Disabilito il bottone di richiesta accredito per evitare utilizzi superflui
        this.btn_richiedi_accredito.setEnabled(false);

		// TFRedeem
		ProgressDialogManager.getInstance().showProgressDialog(getActivity());
		// The request always asks for the whole withdrawable amount in the user's currency from
		// the money wallet.
		redeemManager.createNewRedeem(redeemRequest, new TFCallback<Boolean>() {
			@Override
			public void onSuccess(Boolean response) {
				ProgressDialogManager.getInstance().dismissProgressDialog();

				// The activity is read again inside the callback because the fragment may have
				// been detached while the request was running. The popup is shown only while the
				// activity is alive.
				final MainActivity mainAct = getMainActivity();

				// The analytics event records the credit text shown on screen, not a field of the
				// request.
				logRedeemRequestEvent(redeemRequest);

				if(mainAct != null && !mainAct.isDestroyed() && !mainAct.isFinishing()) {

					// Ogni pulsante del popup porta all'elenco accrediti
					PopupFragment popupFragment = new PopupFragment.Builder()
							.setTitle(mainAct.getString(R.string.dialog_redeem_send_title))
							.setSubtitle(f_tfPaymentServiceProvider.equals(TFPaymentServiceProvider.PAYPAL)
									? mainAct.getString(R.string.dialog_redeem_paypal_extra)
									: mainAct.getString(R.string.dialog_redeem_wiretransfer_extra))
							.setPositiveButtonString(mainAct.getString(R.string.dialog_general_continue))
							.setOnlyPositive(true)
							.build();

					// Every outcome of the success popup leads to the payout list, so the form is
					// not shown again after a successful request.
					popupFragment.setDialogPopupClickListener(new PopupFragment.DialogPopupListener() {
						@Override
						public void positiveButtonPressed() {
							mainAct.showListaAccreditiFragment(true);
						}

						@Override
						public void negativeButtonPressed() {
							mainAct.showListaAccreditiFragment(true);
						}

						@Override
						public void dismissButtonPressed() {
							mainAct.showListaAccreditiFragment(true);
						}
					});

					mainAct.showPopupFragment(popupFragment);
				}
			}

			@Override
			public void onFail(TFError error) {
				// On failure the server's error message is shown. Continue opens the help screen,
				// while cancel or dismiss re-enables the request button for another try.
				ProgressDialogManager.getInstance().dismissProgressDialog();

				final MainActivity mainAct = getMainActivity();

				if(mainAct != null && !mainAct.isDestroyed() && !mainAct.isFinishing()) {
					PopupFragment popupFragment = new PopupFragment.Builder()
							.setTitle(mainAct.getString(R.string.dialog_general_warning))
							.setSubtitle(error.errorMessage)
							.setPositiveButtonString(mainAct.getString(R.string.dialog_general_continue))
							.build();

					popupFragment.setDialogPopupClickListener(new PopupFragment.DialogPopupListener() {
						@Override
						public void positiveButtonPressed() {
							mainAct.showAssistenzaFragment();
						}

						@Override
						public void negativeButtonPressed() {
							// Riabilito il bottone di richiesta accredito
							btn_richiedi_accredito.setEnabled(true);
						}

						@Override
						public void dismissButtonPressed() {
							// Riabilito il bottone di richiesta accredito
							btn_richiedi_accredito.setEnabled(true);
						}
					});

					mainAct.showPopupFragment(popupFragment);
				}

			}
		});

	}


    //AGGIUNTA CRASHLYTICS PER RICHEDITA ACCREDITO
    private void logRedeemRequestEvent(TFRedeemRequest redeemRequest) {
        //LOGGIAMO CON UN CUSTOM EVENT
        Answers.getInstance().logCustom(new CustomEvent("RedeemRequest")
                .putCustomAttribute("Amount", txt_credito.getText().toString()));
    }

    /**
     * The toolbar back button pops this fragment from the back stack.
     */
    @Override
    public void toolbarBackButtonPressed() {
        getFragmentManager().popBackStack();
    }



	/**
	 * Hands the URL to whatever activity handles ACTION_VIEW, usually a browser.
	 */
	private void openUrl(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		startActivity(intent);
	}


	/**
	 * Shown when the user has not granted the collection permission. The positive button opens
	 * profile editing with the same user so the flag can be set there.
	 */
	public void showMissingCollectionFlagPopup(final TFUser tfUser) {

		// Every listener checks that the activity is still a MainActivity, because the popup can
		// outlive the fragment's attachment.
		PopupCollectionPermissionFragment popupFragment = new PopupCollectionPermissionFragment.Builder().build();

		popupFragment.setDialogPopupClickListener(new PopupCollectionPermissionFragment.DialogPopupListener() {
			@Override
			public void positiveButtonPressed() {
				if (getActivity() != null && getActivity() instanceof MainActivity) {
					// REDIRECT TO EDIT PROFILE
					((MainActivity) getActivity()).showModificaDatiFragment(tfUser);
				}
			}

			@Override
			public void negativeButtonPressed() {
			}

			@Override
			public void dismissButtonPressed() {
			}
		});

		if (getActivity() != null && getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).showPopupCollectionPermissionFragment(popupFragment);
		}
	}

}
