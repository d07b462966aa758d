/*
 * Lets the user scan a product barcode, checks the scanned code through the receipt manager, and,
 * once the check passes and the typed name, price and quantity are valid, records the product as
 * an added or updated reward in a receipt draft and saves that draft. The scanner decodes
 * continuously. Each result pauses the camera, stores the code, shows a snapshot and sends a
 * check. The reply either keeps the checked result in mEanChecked or clears the code and restarts
 * scanning. Confirming needs both mEanChecked and a non-empty code, so it can only go ahead after
 * an accepted check. The mode is Add when no reward is passed in and Update otherwise, and after
 * the draft save succeeds or fails the fragment goes back.
 */
package com.torvifen.norlarel.fragments.receipt;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.orhanobut.logger.Logger;
import com.torvifen.norlarel.App;
import com.torvifen.norlarel.R;
import com.torvifen.norlarel.activity.MainActivity;
import com.torvifen.norlarel.fragments.common.TFFragment;

import it.norlarel.sdk.managers.TFReceiptManager;
import it.norlarel.sdk.model.common.TFUpdateAction;
import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.network.TFError;
import it.norlarel.sdk.model.receipt.TFCheckEan;
import it.norlarel.sdk.model.receipt.TFEanChecked;
import it.norlarel.sdk.model.receipt.TFReceiptDraft;
import it.norlarel.sdk.model.receipt.TFReceiptRewardUpdate;

import java.util.Date;
import java.util.List;

public class ProductScannerFragment extends TFFragment {
    /**
     * Argument keys written by newInstance and read back by onCreate; the two must use the same
     * strings or the values come back null.
     */
    private static final String ARG_PARAM_DRAFT = "Draft";
    private static final String ARG_PARAM_RECEIPT_REWARD = "ReceiptReward";
    private static final String ARG_PARAM_DATE = "Date";

    private DecoratedBarcodeView barcodeScannerView;
    private LinearLayout layoutViewReceipt;
    private TextView textEanCode;
    private TextView textProdDescription;

    private ImageView imgBarcode;
    private RelativeLayout layoutImgBarcode;

    private EditText editProdName;
    private EditText editProdQuantity;
    private EditText editProdPrice;
    private AppCompatCheckBox checkProdDiscounted;
    private Button buttonConfirmMod;
    private Button buttonCancelMod;

    /**
     * Receives the reward through addUpdatedReward and is then saved; its original receipt is what
     * the view-receipt link opens.
     */
    private TFReceiptDraft draft;

    /**
     * Last scanned code. It starts empty and is set to null when a check is rejected or fails;
     * confirmModification refuses both null and empty.
     */
    private String eanCode = "";
    private enum ScannerMode {
        Add, Update
    }
    /**
     * Set in onCreate from whether a reward argument was given; it decides the check's promo id,
     * whether the form is prefilled and whether confirming adds or updates.
     */
    private ScannerMode scannerMode;

    private TFReceiptManager receiptManager;

    /**
     * Result of the last accepted check, kept only for states OK and PROMO_NOT_COMBINABLE;
     * otherwise null. It supplies the promo data and the EAN written into the reward.
     */
    private TFEanChecked mEanChecked;

    /**
     * In Update mode this is the reward being edited, as passed in; in Add mode it is replaced
     * with a new reward when the user confirms.
     */
    private TFReceiptRewardUpdate receiptReward;

    private Date receiptDate;

    /**
     * Guards updateUI so the form is prefilled from receiptReward only once, not on each resume.
     */
    private boolean fieldsFilled;

    public ProductScannerFragment() {
        // Required empty public constructor
    }

    /**
     * Pass a null reward to open in Add mode and a non-null one for Update mode; all three values
     * travel as Serializable arguments.
     */
    public static ProductScannerFragment newInstance(TFReceiptRewardUpdate receiptReward, TFReceiptDraft receiptDraft, Date receiptDate) {
        ProductScannerFragment fragment = new ProductScannerFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM_DRAFT, receiptDraft);
        args.putSerializable(ARG_PARAM_RECEIPT_REWARD, receiptReward);
        args.putSerializable(ARG_PARAM_DATE, receiptDate);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            this.draft = (TFReceiptDraft) getArguments().getSerializable(ARG_PARAM_DRAFT);
            this.receiptReward = (TFReceiptRewardUpdate) getArguments().getSerializable(ARG_PARAM_RECEIPT_REWARD);
            this.receiptDate = (Date) getArguments().getSerializable(ARG_PARAM_DATE);
            // For example, newInstance(null, draft, date) gives Add, and newInstance(reward,
            // draft, date) gives Update.
            this.scannerMode = receiptReward!=null ? ScannerMode.Update : ScannerMode.Add;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_scanner_prodotto, container, false);
        setToolbar(rootView, R.string.view_collab_scanner_title, true);

        textEanCode = (TextView) rootView.findViewById(R.id.txt_codice);
        textProdDescription = (TextView) rootView.findViewById(R.id.lbl_descr_product);
        layoutViewReceipt = (LinearLayout) rootView.findViewById(R.id.ll_guarda_scontrino);

        editProdName = (EditText) rootView.findViewById(R.id.edit_nome_prodotto);
        editProdQuantity = (EditText) rootView.findViewById(R.id.edit_quantita);
        editProdPrice = (EditText) rootView.findViewById(R.id.edit_prezzo_prodotto);
        checkProdDiscounted = (AppCompatCheckBox) rootView.findViewById(R.id.checkbox_prodotto_scontato_in_negozio);

        buttonConfirmMod = (Button) rootView.findViewById(R.id.btn_confirm_modification);
        buttonCancelMod = (Button) rootView.findViewById(R.id.btn_cancel_modification);

        barcodeScannerView = (DecoratedBarcodeView) rootView.findViewById(R.id.barcode_scanner);
        // Each decoded barcode goes to handleBarcodeResult, which pauses the view, so no further
        // results arrive until something resumes it; candidate result points are ignored.
        barcodeScannerView.decodeContinuous(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                handleBarcodeResult(result);
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {
            }
        });

        layoutImgBarcode = (RelativeLayout) rootView.findViewById(R.id.rl_img_barcode);
        imgBarcode = (ImageView) rootView.findViewById(R.id.img_barcode);

        // Shared manager used here for both checkEan and saveDraft.
        receiptManager = ((App)getActivity().getApplication()).getTfReceiptManager();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, including the return from the receipt view. In Update mode it
        // fills the fields from receiptReward only the first time, so text typed earlier is kept,
        // and it restarts the camera.
        updateUI();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the camera when the fragment is hidden; updateUI resumes it on the next onResume.
        barcodeScannerView.pause();
    }

    @Override
    public void toolbarBackButtonPressed() {
        this.getFragmentManager().popBackStack();
    }

    /**
     * Riempe UI con le informazioni del barcode
     */
    private void updateUI() {
        // Quantity comes from the rewards count, and the price is shown only when positive: a
        // price of 0 leaves the field empty, while 2.5 shows "2.5".
        if (scannerMode == ScannerMode.Update && !fieldsFilled) {
            fieldsFilled = true;
            editProdQuantity.setText(receiptReward.getRewardsCount() + "");
            editProdPrice.setText(receiptReward.getPrice() > 0 ? receiptReward.getPrice() + "" : "");
            editProdName.setText(receiptReward.getPromoTitle());
        }
        textProdDescription.setText(getString(R.string.view_collab_scanner_product_name));

        // Listeners are set again on every resume, each replacing the previous one on the same
        // view, so repeated resumes do not stack handlers.
        layoutViewReceipt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard before the receipt view is shown over this fragment.
                InputMethodManager imm = (InputMethodManager)getMainActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                MainActivity.showVisualizzaScontrinoFragment(ProductScannerFragment.this, draft.getOriginalReceipt());
            }
        });

        // Tapping the snapshot dismisses it and restarts scanning; a new result then overwrites
        // eanCode and sends a fresh check.
        layoutImgBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                barcodeScannerView.resume();
                layoutImgBarcode.setVisibility(View.GONE);
            }
        });

        // Restarts the camera on every resume, which undoes the pause done in onStop or after the
        // last result.
        barcodeScannerView.resume();

        buttonConfirmMod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmModification();
            }
        });

        buttonCancelMod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel simply goes back through the activity; nothing is written to the draft.
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Runs when the check call succeeds; the server message is shown as a toast whether or not the
     * state is accepted.
     */
    private void handleCheckEanSuccess(TFEanChecked eanChecked) {
        Logger.d("T-Frutta check ean: " + eanChecked.toString());
        final FragmentActivity activity = getActivity();
        // With no activity the fragment is detached, so it returns before touching any view.
        if (activity == null) {
            return;
        }

        try {
            if (isAdded() && activity != null) {
                Toast.makeText(activity, eanChecked.getMsg(), Toast.LENGTH_LONG).show();
            }
            // Only OK and PROMO_NOT_COMBINABLE are accepted. Any other state clears the code and
            // status text, hides the snapshot and restarts the camera, so the user has to scan
            // again before confirming.
            if (eanChecked.getState().equals(TFEanChecked.TFEanState.OK) || eanChecked.getState().equals(TFEanChecked.TFEanState.PROMO_NOT_COMBINABLE)) {
                mEanChecked = eanChecked;
            } else {
                eanCode = null;
                textEanCode.setText("");
                barcodeScannerView.setStatusText("");
                barcodeScannerView.resume();
                layoutImgBarcode.setVisibility(View.GONE);
                mEanChecked = null;
            }
        } catch (Exception e) {
            // ignore callbacks arriving after the fragment has been detached
        }
    }

    /**
     * Runs when the check call fails: it shows the error with the default prefix and applies the
     * same reset as a rejected state.
     */
    private void handleCheckEanFail(TFError error) {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        try {
            if (isAdded() && activity != null) {
                Toast.makeText(activity, getString(R.string.toast_default_prefix)+" "+error.errorMessage, Toast.LENGTH_LONG).show();
            }

            eanCode = null;
            textEanCode.setText("");
            barcodeScannerView.setStatusText("");
            barcodeScannerView.resume();
            layoutImgBarcode.setVisibility(View.GONE);
            mEanChecked = null;
        } catch (Exception e) {
            // ignore callbacks arriving after the fragment has been detached
        }
    }

    /**
     * When the text is null, eanCode keeps its earlier value and the check below is still sent
     * with that value.
     */
    private void handleBarcodeResult(BarcodeResult result) {
        Logger.d("barcode result: " + result.toString());

        if (result.getText() != null) {
            barcodeScannerView.setStatusText(result.getText());
            textEanCode.setText(result.getText());
            eanCode = result.getText();
        }

        // Shows a snapshot with the result points drawn in yellow, then pauses scanning until the
        // snapshot is tapped, a check is rejected or fails, or the fragment resumes.
        imgBarcode.setImageBitmap(result.getBitmapWithResultPoints(Color.YELLOW));
        layoutImgBarcode.setVisibility(View.VISIBLE);
        barcodeScannerView.pause();

        // check ean
        TFCheckEan eanCheck;
        // In Update mode the check carries the promo id of the reward being edited; in Add mode it
        // sends an empty promo id.
        if (scannerMode == ScannerMode.Update) {
            eanCheck = new TFCheckEan(eanCode, receiptDate, draft.getIdReceipt(), receiptReward.getPromoId());
        } else {
            eanCheck = new TFCheckEan(eanCode, receiptDate, draft.getIdReceipt(), "");
        }
        // The receipt date is also set through the setter, in addition to being passed to the
        // constructor.
        eanCheck.setUserReceiptDate(receiptDate);
        receiptManager.checkEan(eanCheck, new TFCallback<TFEanChecked>() {
            @Override
            public void onSuccess(TFEanChecked eanChecked) {
                handleCheckEanSuccess(eanChecked);
            }

            @Override
            public void onFail(TFError error) {
                handleCheckEanFail(error);
            }
        });

    }

    /**
     * Checks run in a fixed order and the first failure stops the method: scan state first, then
     * empty fields, then ranges, and only then the draft update.
     */
    private void confirmModification() {
        if (mEanChecked == null || eanCode == null || eanCode.isEmpty()) {
            if (isAdded() && getActivity() != null) {
                Toast.makeText(getActivity(), getString(R.string.dialog_collab_scanner_scan), Toast.LENGTH_SHORT).show();
            }
            return;
        }
            
        // validazione
        if (editProdName.getText().toString().isEmpty())
        {
            editProdName.setError(getString(R.string.dialog_collab_scanner_product_name_error));
            return;
        }
        if (editProdPrice.getText().toString().isEmpty())
        {
            editProdPrice.setError(getString(R.string.dialog_collab_scanner_product_price_error));
            return;
        }
        if (editProdQuantity.getText().toString().isEmpty())
        {
            editProdQuantity.setError(getString(R.string.dialog_collab_scanner_product_quantity_error));
            return;
        }
        
        String promoTitle = editProdName.getText().toString();
        float price = Float.parseFloat(editProdPrice.getText().toString());
        int quantity = Integer.parseInt(editProdQuantity.getText().toString());
        boolean discount = checkProdDiscounted.isChecked();

        // Accepted ranges are a name of at most 100 characters, a price above 0 and at most 200,
        // and a quantity from 1 to 100. For example, price 200 passes, 200.5 fails and 0 fails.
        if (editProdName.getText().toString().length() > 100) {
            editProdName.setError(getString(R.string.dialog_collab_scanner_product_name_max_length_error));
            return;
        }
        if (price <= 0) {
            editProdPrice.setError(getString(R.string.dialog_collab_scanner_product_price_error));
            return;
        }
        if  (price > 200) {
            editProdPrice.setError(getString(R.string.dialog_collab_scanner_product_price_max_error));
            return;
        }
        if  (quantity <= 0) {
            editProdQuantity.setError(getString(R.string.dialog_collab_scanner_product_quantity_error));
            return;
        }
        if  (quantity > 100) {
            editProdQuantity.setError(getString(R.string.dialog_collab_scanner_product_quantity_max_error));
            return;
        }

        // Add builds a new reward from the check result: promo id, money reward parsed from the
        // euros string, reward type and message, an original count of 1 and action ADD. Update
        // keeps the passed reward and only marks it UPDATE.
        if(scannerMode==ScannerMode.Add){
            receiptReward = new TFReceiptRewardUpdate();
            receiptReward.setPromoId(mEanChecked.getPromotionId());
            receiptReward.setMoneyReward(Double.parseDouble(mEanChecked.getEurosReward()));
            receiptReward.setRewardType(mEanChecked.getRewardType());
            receiptReward.setRewardMessage(mEanChecked.getRewardMessage());
            receiptReward.setOriginalRewardCount(1);
            receiptReward.setAction(TFUpdateAction.ADD);
        }else {
            receiptReward.setAction(TFUpdateAction.UPDATE);
        }
        receiptReward.setEan(mEanChecked.getEan());
        receiptReward.setPromoTitle(promoTitle);

        // The same quantity is written as both the item count and the rewards count.
        receiptReward.setItemCount(quantity);
        receiptReward.setRewardsCount(quantity);

        receiptReward.setPrice(price);
        receiptReward.setHasDiscount(discount);

        // When addUpdatedReward returns false, nothing is saved, a toast says the product already
        // exists and the screen stays open; when it returns true, the draft is saved.
        if(draft.addUpdatedReward(receiptReward)){
            receiptManager.saveDraft(draft, false, new TFCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean saved) {
                    // Going back is posted to the UI thread, whichever thread the callback runs
                    // on, and skipped once the fragment is no longer added.
                    final FragmentActivity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                activity.onBackPressed();
                            }
                        }
                    });
                }

                @Override
                public void onFail(TFError error) {
                    // A failed save goes back exactly as a successful one does, with no message
                    // shown.
                    final FragmentActivity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                activity.onBackPressed();
                            }
                        }
                    });
                }
            });
        }else {
            if (isAdded() && getActivity() != null) {
                Toast.makeText(getActivity(), getString(R.string.product_already_exist), Toast.LENGTH_LONG).show();
            }
        }
    }
}
