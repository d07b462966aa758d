/*
 * Shows one receipt's detail screen and lets the user correct it through an editable draft before
 * sending it again. The receipt arrives through the fragment arguments, onResume asks the receipt
 * manager for its draft, and updateUI then fills the inflated views, choosing grid and list
 * adapters by the receipt status. The inner adapters read and change the same draft field: the
 * date picker adds a DATE field, the trash icon marks a reward REMOVE, and the edit icon opens the
 * product scanner. Confirm sends the draft with updateReceipt, cancel clears it with cleanDraft,
 * and back on an OPEN receipt saves it first.
 */
package com.torvifen.norlarel.fragments.receipt;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.AppCompatSpinner;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.annimon.stream.Collectors;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.orhanobut.logger.Logger;
import com.torvifen.norlarel.App;
import com.torvifen.norlarel.R;
import com.torvifen.norlarel.activity.MainActivity;
import com.torvifen.norlarel.fragments.common.PopupFragment;
import com.torvifen.norlarel.fragments.common.TFFragment;
import com.torvifen.norlarel.helpers.SpinnerAdapterConTitolo;
import com.torvifen.norlarel.utility.ProgressDialogManager;
import com.torvifen.norlarel.utility.Province;
import com.torvifen.norlarel.utility.UserPreferenceManager;
import com.torvifen.norlarel.utility.Utils;

import it.norlarel.sdk.managers.TFReceiptManager;
import it.norlarel.sdk.model.common.TFRewardType;
import it.norlarel.sdk.model.common.TFUpdateAction;
import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.network.TFError;
import it.norlarel.sdk.model.receipt.TFReceipt;
import it.norlarel.sdk.model.receipt.TFReceiptDraft;
import it.norlarel.sdk.model.receipt.TFReceiptField;
import it.norlarel.sdk.model.receipt.TFReceiptFieldReference;
import it.norlarel.sdk.model.receipt.TFReceiptReward;
import it.norlarel.sdk.model.receipt.TFReceiptRewardUpdate;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Registers itself as the activity's back handler only between onResume and onPause, so doBack
 * runs only while this screen is in front. Views are found in onCreateView but filled only after
 * the asynchronous draft load, which is why updateUI checks both mRootView and draft before doing
 * anything.
 */
public class ReceiptCollaborationFragment extends TFFragment implements MainActivity.OnBackPressedListener {

    /**
     * Bundle key under which newInstance stores the serialized receipt and onCreate reads it back.
     */
    private static final String ARG_PARAM_RECEIPT = "receipt";

    /**
     * Accent colour chosen by status in updateUI and applied to the reward amount and the detail
     * border. It is reset to 0 in each onCreateView, so a status outside the four handled ones
     * leaves it at 0.
     */
    public int color;
    /**
     * Receipt passed in through newInstance; its id is used to load the draft in onResume and to
     * clean it on cancel.
     */
    TFReceipt sourceReceipt;
    /**
     * Editable copy of the receipt, null until the load in onResume succeeds. Every adapter and
     * action in this class reads or changes it, and saveDraft and updateReceipt receive it.
     */
    TFReceiptDraft draft;
    /**
     * Taken from the App instance on each onResume, so it is null before the first resume.
     */
    TFReceiptManager receiptManager;
    private View mRootView;
    // testi
    private TextView mTextViewRewardAmount;
    private TextView mTextViewChangeTitle;
    private TextView mTextViewPromotions;
    // elementi
    private LinearLayout mLinearLayoutEdit;
    // pulsanti
    private Button mBtnAddProduct;
    // grid/list
    private GridView mGridView;
    /**
     * Only one of the two grid adapters is created per updateUI call, by receipt status;
     * updateMainFieldsGridView must read the matching one.
     */
    private GridViewInfoScontriniOPENAdapter mGridViewOpenAdapter;
    private GridViewInfoScontriniOKAdapter mGridViewOkAdapter;
    private ListView mListView;
    /**
     * Created only when the draft has at least one updated reward; updateRewardsListView returns
     * early while it is null.
     */
    private ListViewItemScontrino mListViewItemScontrinoAdapter;
    /**
     * Outer scroll view and its content layout; the content starts fully transparent and updateUI
     * fades it in once the data is in place.
     */
    private ScrollView containerScrollView;
    private LinearLayout containerLayout;

    /**
     * Public no-argument constructor required by the framework to recreate the fragment;
     * newInstance is the way to supply the receipt.
     */
    public ReceiptCollaborationFragment() {

    }

    /**
     * Example: newInstance(receipt) stores receipt under the key "receipt" with putSerializable,
     * and onCreate casts it back to TFReceipt.
     */
    public static ReceiptCollaborationFragment newInstance(TFReceipt ticket) {
        ReceiptCollaborationFragment fragment = new ReceiptCollaborationFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM_RECEIPT, ticket);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments sourceReceipt stays null, and onResume then dereferences it to get the
        // receipt id.
        if (getArguments() != null) {
            sourceReceipt = (TFReceipt) getArguments().getSerializable(ARG_PARAM_RECEIPT);
        }
    }

    @Override
    public void onPause() {
        // Paired with setOnBackPressedListener in onResume, so a paused screen stops receiving
        // back presses.
        super.onPause();
        ((MainActivity) getActivity()).removeOnBackPressedListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The local mainActivity is captured by both callbacks below, which use it instead of
        // calling getActivity when the result arrives.
        MainActivity mainActivity = getMainActivity();
        mainActivity.setCurrentSelectedItem(MainActivity.MENU_SCONTRINI);
        mainActivity.setOnBackPressedListener(this);
        receiptManager = ((App) mainActivity.getApplication()).getTfReceiptManager();
        // The draft is requested again on every resume, and a successful load replaces the draft
        // object this fragment holds.
        receiptManager.loadDraft(sourceReceipt.getReceiptId(), new TFCallback<TFReceiptDraft>() {
            @Override
            public void onSuccess(TFReceiptDraft result) {
                // The result is passed through runWhenResumed, and isAdded skips it when the
                // fragment is no longer attached, because updateUI needs the fragment's resources
                // and activity.
                mainActivity.runWhenResumed(() -> {
                    if (isAdded()) {
                        draft = result;
                        // Only OPEN receipts get the menu and the tutorial here; updateUI repeats
                        // both steps for every status, and since the preference flag is set before
                        // the popup is shown, the second check finds it already set.
                        if (draft.getOriginalReceipt().getStatus() == TFReceipt.TFReceiptStatus.OPEN) {
                            setHasOptionsMenu(true);
                            if (!UserPreferenceManager.getInstance().isTutorialCollaborationShown()) {
                                UserPreferenceManager.getInstance().setTutorialCollaborationShown();
                                mainActivity.showPopupTutorialFragment(Utils.TicketCausal.PROMOZIONI_NON_RICONOSCIUTE, false, true);
                            }
                        }
                        updateUI();
                    }
                });
            }

            @Override
            public void onFail(TFError error) {
                // On failure the error is shown while the fragment is attached, then the screen is
                // left either way: pop the back stack when it has more than one entry, otherwise
                // show the main fragment, so the screen is not left open without a draft.
                mainActivity.runWhenResumed(() -> {
                    if (isAdded() && getActivity() != null) {
                        Toast.makeText(mainActivity, error.errorMessage, Toast.LENGTH_LONG).show();
                    }
                    if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 1) {
                        getFragmentManager().popBackStack();
                    } else {
                        mainActivity.showMainFragment();
                    }
                });
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only looks up views here; their contents are set later in updateUI, since the draft
        // arrives asynchronously after onResume.
        mRootView = inflater.inflate(R.layout.fragment_dettaglio_scontrino, container, false);
        setToolbar(mRootView, R.string.views_promo_receipt_title, true);
        // Resetting the colour here means a recreated view does not reuse the accent of a previous
        // load.
        color = 0;
        mTextViewRewardAmount = mRootView.findViewById(R.id.txt_gain);
        mTextViewChangeTitle = mRootView.findViewById(R.id.txt_modify_title);
        mTextViewPromotions = mRootView.findViewById(R.id.lbl_promozioni);
        mLinearLayoutEdit = mRootView.findViewById(R.id.ll_modifica);
        mBtnAddProduct = mRootView.findViewById(R.id.btn_add_prodotto);

        mListView = mRootView.findViewById(R.id.lv_promotionToBeCorrected);
        containerScrollView = mRootView.findViewById(R.id.scroller_container);
        containerLayout = mRootView.findViewById(R.id.layout_collaboration_container);
        // Kept invisible until updateUI animates alpha to 1, so the empty layout is not shown
        // while the draft loads.
        containerLayout.setAlpha(0);
        return mRootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Reached only after setHasOptionsMenu(true), which happens once the draft has loaded.
        inflater.inflate(R.menu.menu_with_info_collaboration, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Checks that the draft has a date, asks for confirmation, then sends the draft; on success
     * the back stack is cleared and the receipt list is shown.
     */
    private void sendReceiptUpdated() {
        //controlli per verificare se tutto è in ordine
        TFReceiptField dateField = getFieldToCheckByReference(TFReceiptFieldReference.DATE);
        if (dateField.getValue() == null || dateField.getValue().isEmpty()) {
            if (isAdded() && getActivity() != null) {
                Toast.makeText(getActivity(), getString(R.string.dialog_receipt_confirm_requirements), Toast.LENGTH_SHORT).show();
            }
            return;
        }
        PopupFragment popupFragment = new PopupFragment.Builder().setTitle(getString(R.string.dialog_receipt_confirm_title)).setSubtitle(getString(R.string.dialog_receipt_confirm_msg)).setNegativeButtonString(getString(R.string.dialog_general_cancel)).setPositiveButtonString(getString(R.string.dialog_general_confirm)).build();
        popupFragment.setDialogPopupClickListener(new PopupFragment.DialogPopupListener() {
            @Override
            public void positiveButtonPressed() {
                // The progress dialog is dismissed in both callbacks before any isAdded check, so
                // it closes even if the fragment has been detached meanwhile.
                ProgressDialogManager.getInstance().showProgressDialog(getActivity());
                receiptManager.updateReceipt(draft, new TFCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        ProgressDialogManager.getInstance().dismissProgressDialog();
                        // Navigation to the receipt list happens only while the fragment is still
                        // attached; otherwise only the dialog is closed.
                        if (isAdded() && getActivity() != null) {
                            Toast.makeText(getActivity(), getString(R.string.dialog_receipt_confirm_sent), Toast.LENGTH_SHORT).show();
                            ((MainActivity) getActivity()).clearBackStack();
                            ((MainActivity) getActivity()).showListaScontriniFragment();
                        }
                    }

                    @Override
                    public void onFail(TFError error) {
                        ProgressDialogManager.getInstance().dismissProgressDialog();
                        if (isAdded() && getActivity() != null) {
                            // dialog_general_error_extra is used as a format string with the error
                            // message as its only argument.
                            Toast.makeText(getActivity(), String.format(getString(R.string.dialog_general_error_extra), error.errorMessage), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void negativeButtonPressed() {

            }

            @Override
            public void dismissButtonPressed() {

            }
        });
        ((MainActivity) getActivity()).showPopupFragment(popupFragment);
    }

    /**
     * Asks for confirmation, then discards the stored draft for this receipt and leaves the
     * screen.
     */
    private void cancelReceiptUpdate() {
        PopupFragment popupFragment = new PopupFragment.Builder().setTitle(getString(R.string.dialog_receipt_cancel_changes_title)).setSubtitle(getString(R.string.dialog_receipt_cancel_changes_msg))
                .setNegativeButtonString(getString(R.string.dialog_general_cancel))
                .setPositiveButtonString(getString(R.string.dialog_general_confirm))
                .setForceBackNavigation(false).build();
        MainActivity mainActivity = getMainActivity();
        popupFragment.setDialogPopupClickListener(new PopupFragment.DialogPopupListener() {
            @Override
            public void positiveButtonPressed() {
                // Svuota la bozza corrente
                receiptManager.cleanDraft(sourceReceipt.getReceiptId(), new TFCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        mainActivity.runWhenResumed(() -> {
                            // popupFragment is captured from the enclosing method; dismissal and
                            // popping go through runWhenResumed like the other asynchronous
                            // results in this class.
                            popupFragment.DismissPopup();
                        if (getFragmentManager() != null) {
                            getFragmentManager().popBackStack();
                        }
                        });
                    }

                    @Override
                    public void onFail(TFError error) {
                        mainActivity.runWhenResumed(() -> {
                            popupFragment.DismissPopup();
                        if (getFragmentManager() != null) {
                            getFragmentManager().popBackStack();
                        }
                        });
                    }
                });
            }

            @Override
            public void negativeButtonPressed() {
                // Cancel and dismiss only close the popup; the draft and the screen stay as they
                // are.
                popupFragment.DismissPopup();
            }

            @Override
            public void dismissButtonPressed() {
                popupFragment.DismissPopup();
            }
        });

        ((MainActivity) getActivity()).showPopupFragment(popupFragment);
    }

    /**
     * Two decimals with the default locale's symbols, e.g. 3.5 becomes 3.50, or 3,50 in an Italian
     * locale.
     */
    private void updateRewardAmount() {
        DecimalFormat df = new DecimalFormat("0.00");
        mTextViewRewardAmount.setText(df.format(draft.getRewardMoney()));
    }

    /**
     * Counts updated rewards not marked REMOVE whose status is one of six accepted statuses, and
     * writes the count as a label.
     */
    private void updateRewardsCountMessage() {
        TextView txtNumberPromo = mRootView.findViewById(R.id.txt_number_accepted_promotion);
        int rewardsCount = 0;
        for (TFReceiptRewardUpdate update : draft.getUpdatedRewards()) {
            // A null action counts as not removed. Example: updates with status OK, OK_EAN_CHECKED
            // with action REMOVE, and EXPIRED_REWARD give a count of 2.
            if (!(update.getAction() != null && update.getAction() == TFUpdateAction.REMOVE) && (update.getStatus() == TFReceiptReward.TFReceiptRewardStatus.OK_BEFORE_COLLABORATION || update.getStatus() == TFReceiptReward.TFReceiptRewardStatus.OK_EAN_CHECKED || update.getStatus() == TFReceiptReward.TFReceiptRewardStatus.OK || update.getStatus() == TFReceiptReward.TFReceiptRewardStatus.MEMBER_CHILD || update.getStatus() == TFReceiptReward.TFReceiptRewardStatus.REWARD_OK_BUT_EXPIRED || update.getStatus() == TFReceiptReward.TFReceiptRewardStatus.EXPIRED_REWARD)) {
                rewardsCount++;
            }
        }
        // Picks the singular or plural ending: 1 gives "1 promo riconosciuta", while 0 and 3 give
        // "0 promo riconosciute" and "3 promo riconosciute".
        txtNumberPromo.setText(rewardsCount + " promo riconosciut" + (rewardsCount == 1 ? "a" : "e"));
    }

    /**
     * Fills every view from the draft and sets the listeners; it returns early until both the view
     * hierarchy and the draft exist.
     */
    final void updateUI() {
        if (mRootView == null || draft == null) {
            return;
        }

        // Enables the options menu for every status, not only OPEN as in the onResume callback.
        setHasOptionsMenu(true);
        if (!UserPreferenceManager.getInstance().isTutorialCollaborationShown()) {
            UserPreferenceManager.getInstance().setTutorialCollaborationShown();
            ((MainActivity) getActivity()).showPopupTutorialFragment(Utils.TicketCausal.PROMOZIONI_NON_RICONOSCIUTE, false, true);
        }

        WebView mWebView = mRootView.findViewById(R.id.scontrino_additional_message);
        // The client sends every link tap to an external app through ACTION_VIEW and returns true,
        // so the WebView itself does not navigate; when no app can open the link the exception is
        // only logged.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }

            // The String overload covers older API levels and the WebResourceRequest overload
            // below covers API 21 and newer; both open the link the same way.
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        view.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Logger.e(e, "Nessuna app per aprire il link");
                    }
                    return true;
            }

            @TargetApi(21)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(request.getUrl().toString()));
                    try {
                        view.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Logger.e(e, "Nessuna app per aprire il link");
                    }
                    return true;
            }

        });
        // The receipt's additional message is rendered as UTF-8 HTML with no base URL, so the
        // WebView shows it as about:blank content.
        mWebView.loadDataWithBaseURL(null, draft.getOriginalReceipt().getAdditionalMessage(), "text/html", "utf-8", null);

        // Status decides the accent colour and whether the add-product and edit controls show: OK
        // and OK_NO_REWARD hide them, WARNING and OPEN show them, and any other status leaves both
        // colour and visibility untouched.
        if (draft.getOriginalReceipt().getStatus() == TFReceipt.TFReceiptStatus.OK)
        {
            // mostra approvato
            color = getResources().getColor(R.color.detail_receipt_approved);
            mBtnAddProduct.setVisibility(View.GONE);
            mLinearLayoutEdit.setVisibility(View.GONE);
        } else if (draft.getOriginalReceipt().getStatus() == TFReceipt.TFReceiptStatus.WARNING) {
            // mostra approvato
            color = getResources().getColor(R.color.detail_receipt_approved);
            mBtnAddProduct.setVisibility(View.VISIBLE);
            mLinearLayoutEdit.setVisibility(View.VISIBLE);
        } else if (draft.getOriginalReceipt().getStatus() == TFReceipt.TFReceiptStatus.OPEN) {
            // mostra parzialmente approvato
            color = getResources().getColor(R.color.detail_receipt_partially_approved);
            mBtnAddProduct.setVisibility(View.VISIBLE);
            mLinearLayoutEdit.setVisibility(View.VISIBLE);
        } else if (draft.getOriginalReceipt().getStatus() == TFReceipt.TFReceiptStatus.OK_NO_REWARD)
        {
            // mostra rifiutato
            color = getResources().getColor(R.color.rifiutato);
            mBtnAddProduct.setVisibility(View.GONE);
            mLinearLayoutEdit.setVisibility(View.GONE);
        }

        // The colour chosen above is applied to the amount text and the border strip together, so
        // both always match.
        mTextViewRewardAmount.setTextColor(color);
        mRootView.findViewById(R.id.detail_border).setBackgroundColor(color);

        TextView txtUploadDate = (TextView) mRootView.findViewById(R.id.txt_upload_date);

        // The upload line shows the creation date split into a day part and a time part, both
        // formatted in the default time zone, inserted into the views_promo_receipt_date format
        // string.
        Date date = draft.getOriginalReceipt().getCreationDate();
        String datePortion = new SimpleDateFormat("dd/MM/yyyy").format(date);
        String timePortion = new SimpleDateFormat("HH:mm").format(date);

        txtUploadDate.setText(String.format(getString(R.string.views_promo_receipt_date), datePortion, timePortion));


        // Amount and promotion count are taken from the draft, so they include the user's pending
        // changes.
        updateRewardAmount();
        updateRewardsCountMessage();

        mTextViewChangeTitle.setVisibility(View.VISIBLE);

        // Initialize grid view adapter containing the receipt fields
        mGridView = mRootView.findViewById(R.id.gv_toBeCorrected);
        // Closed receipts (OK and OK_NO_REWARD) get the read-only date adapter, every other status
        // the editable one. The height update must follow setAdapter because it reads the new
        // adapter's count.
        if (draft.getOriginalReceipt().getStatus() == TFReceipt.TFReceiptStatus.OK || draft.getOriginalReceipt().getStatus() == TFReceipt.TFReceiptStatus.OK_NO_REWARD) {
            mGridViewOkAdapter = new GridViewInfoScontriniOKAdapter(getActivity());
            mGridView.setAdapter(mGridViewOkAdapter);
            updateMainFieldsGridView();
        } else {
            mGridViewOpenAdapter = new GridViewInfoScontriniOPENAdapter(getActivity());
            mGridView.setAdapter(mGridViewOpenAdapter);
            updateMainFieldsGridView();
        }

        // With no updated rewards the list adapter stays null, and the list keeps the height given
        // by its layout.
        if (draft.getUpdatedRewards().size() > 0) {
            mListViewItemScontrinoAdapter = new ListViewItemScontrino(getActivity());
            mListView.setAdapter(mListViewItemScontrinoAdapter);
            updateRewardsListView();
        }

        // Closed receipts relabel the section header, since their fields are shown but can no
        // longer be corrected.
        if (draft.getOriginalReceipt().getStatus() == TFReceipt.TFReceiptStatus.OK || draft.getOriginalReceipt().getStatus() == TFReceipt.TFReceiptStatus.OK_NO_REWARD) {
            mTextViewChangeTitle.setText(getString(R.string.views_promo_receipt_info_receipt_title));
        }

        if (draft.getOriginalReceipt().getStatus() == TFReceipt.TFReceiptStatus.OK_NO_REWARD) {
            mTextViewPromotions.setVisibility(View.GONE);
        }

        LinearLayout siteReceipt = (LinearLayout) mRootView.findViewById(R.id.ll_guarda_scontrino);
        // Listeners are set on every updateUI call; a later call replaces them instead of adding
        // more.
        siteReceipt.setOnClickListener(v -> showReceiptPhoto());

        mBtnAddProduct.setOnClickListener(v -> showProductScanner());
        Button btnConfirm = (Button) mRootView.findViewById(R.id.btn_confirm_modification);
        btnConfirm.setOnClickListener(view -> sendReceiptUpdated());
        Button btnCancel = (Button) mRootView.findViewById(R.id.btn_cancel_modification);
        btnCancel.setOnClickListener(view -> cancelReceiptUpdate());

        // Show promotion section heading if at least one promotion is not removed
        if (Stream.of(draft.getUpdatedRewards())
                .filter(r -> r.getAction()!=TFUpdateAction.REMOVE)
                .collect(Collectors.toList())
                .size() > 0) {
            // This overrides the GONE set just above for OK_NO_REWARD: the heading depends only on
            // whether any update lacks the REMOVE action.
            mTextViewPromotions.setVisibility(View.VISIBLE);
        } else {
            mTextViewPromotions.setVisibility(View.GONE);
        }


        // scroll to top if we need to
        containerScrollView.scrollTo(0, 0);
        // The content fades from 0 to 1 over 250 ms after a 50 ms delay, and the scroll to top is
        // repeated when the fade starts.
        containerLayout.animate().setStartDelay(50).setDuration(250).alpha(1).withStartAction(() -> {
            containerScrollView.scrollTo(0, 0);
        }).start();
    }

    /**
     * Handles both the hardware back and the toolbar back. An OPEN draft is saved first and the
     * screen is left only after the user confirms the notice; other cases pop at once. Every path
     * returns true.
     */
    @Override
    public boolean doBack() {
        if (draft != null && draft.getOriginalReceipt().getStatus().equals(TFReceipt.TFReceiptStatus.OPEN)) {
            MainActivity mainActivity = getMainActivity();
            // true is passed as the second argument here, while the other saveDraft calls in this
            // class pass false.
            receiptManager.saveDraft(draft, true, new TFCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    mainActivity.runWhenResumed(() -> {
                        PopupFragment popupFragment = new PopupFragment.Builder().setTitle(mainActivity.getString(R.string.dialog_receipt_changes_title)).setSubtitle(mainActivity.getString(R.string.dialog_receipt_changes_back_msg)).setPositiveButtonString(mainActivity.getString(R.string.dialog_general_confirm)).build();
                        popupFragment.setDialogPopupClickListener(new PopupFragment.DialogPopupListener() {
                            @Override
                            public void positiveButtonPressed() {
                                MainActivity mainActivity = getMainActivity();
                                // The activity is fetched again because the notice can be
                                // confirmed long after the save; a missing, destroyed or finishing
                                // activity turns the press into a no-op.
                                if (mainActivity == null || mainActivity.isDestroyed() || mainActivity.isFinishing()) {
                                    return;
                                }
                                mainActivity.runOnUiThread(() -> {
                                    // Both branches pop the back stack; with one entry or fewer
                                    // the main fragment is shown as well.
                                    if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 1) {
                                        getFragmentManager().popBackStack();
                                    } else {
                                        if (getFragmentManager() != null) {
                                            getFragmentManager().popBackStack();
                                        }
                                        mainActivity.showMainFragment();
                                    }
                                });
                            }

                            @Override
                            public void negativeButtonPressed() {

                            }

                            @Override
                            public void dismissButtonPressed() {

                            }
                        });
                        mainActivity.showPopupFragment(popupFragment);
                    });
                }

                @Override
                public void onFail(TFError error) {
                    // On a save error the message is shown and the screen is still popped, but
                    // only while the fragment is attached.
                    mainActivity.runWhenResumed(() -> {
                        if (isAdded() && getActivity() != null) {
                            Toast.makeText(getActivity(), String.format(mainActivity.getString(R.string.dialog_general_error_extra), error.errorMessage), Toast.LENGTH_SHORT).show();
                            getFragmentManager().popBackStack();
                        }
                    });
                }
            });
        } else if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 1) {
            getFragmentManager().popBackStack();
        } else {
            if (getFragmentManager() != null) {
                getFragmentManager().popBackStack();
            }
            getMainActivity().showMainFragment();
        }
        return true;
    }

    /**
     * Saves the draft, then opens the photo screen from both callbacks, so the save result does
     * not change where the user goes.
     */
    private void showReceiptPhoto() {
        receiptManager.saveDraft(draft, false, new TFCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                // The callbacks post to the UI thread because they start a fragment transaction; a
                // null activity means the fragment is detached and nothing happens.
                if (getActivity() != null)
                    getActivity().runOnUiThread(() -> MainActivity.showVisualizzaScontrinoFragment(ReceiptCollaborationFragment.this, draft.getOriginalReceipt()));
            }

            @Override
            public void onFail(TFError error) {
                if (getActivity() != null)
                    getActivity().runOnUiThread(() -> MainActivity.showVisualizzaScontrinoFragment(ReceiptCollaborationFragment.this, draft.getOriginalReceipt()));
            }
        });
    }

    /**
     * Requires a date on the draft because the scanner is opened with the draft and that date
     * converted to server format.
     */
    private void showProductScanner() {
        TFReceiptField dateField = getFieldToCheckByReference(TFReceiptFieldReference.DATE);
        final String dateValue = dateField.getValue();
        if (dateValue == null || dateValue.isEmpty()) {
            if (isAdded() && getActivity() != null) {
                Toast.makeText(getActivity(), getString(R.string.dialog_receipt_add_new_date_expected), Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // The draft is saved before the scanner opens, and the date is read once into dateValue
        // before the save starts.
        receiptManager.saveDraft(draft, false, new TFCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (getActivity() != null)
                    getActivity().runOnUiThread(() -> ((MainActivity) getActivity()).showScannerProdottoFragment(null, draft, Utils.convertDateForServer(dateValue)));
            }

            @Override
            public void onFail(TFError error) {
                if (getActivity() != null)
                    getActivity().runOnUiThread(() -> MainActivity.showVisualizzaScontrinoFragment(ReceiptCollaborationFragment.this, draft.getOriginalReceipt()));
            }
        });
    }

    /**
     * Sizes the list at 85 dp per visible reward so all rows fit inside the outer scroll view;
     * e.g. 3 rewards give 255 dp, converted to pixels with the display density.
     */
    public void updateRewardsListView() {

        if (mListViewItemScontrinoAdapter == null || mListView == null) {
            return;
        }

        // The reward amount label is refreshed together with the list height.
        updateRewardAmount();

        int dim = mListViewItemScontrinoAdapter.getCount() * 85;
        int dpAsPixels = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dim, getResources().getDisplayMetrics()));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpAsPixels);

        mListView.setLayoutParams(params);

    }

    /**
     * Sets the grid height from its row count: cells divided by 2 columns, rounded up, times 80
     * dp. Example: 1 cell gives 0.5 rows, ceil 1, 80 dp; 3 cells give 2 rows, 160 dp; 0 cells give
     * 0 dp.
     */
    public void updateMainFieldsGridView() {
        if (mGridView == null) {
            return;
        }

        int adapterCount, numColumns;

        // Must pick the same adapter updateUI created for this status; for closed receipts a
        // missing OK adapter ends the method with no height change.
        if (draft.getOriginalReceipt().getStatus() == TFReceipt.TFReceiptStatus.OK_NO_REWARD || draft.getOriginalReceipt().getStatus() == TFReceipt.TFReceiptStatus.OK) {
            if (mGridViewOkAdapter == null) {
                return;
            }
            adapterCount = mGridViewOkAdapter.getCount();
        } else {
            adapterCount = mGridViewOpenAdapter.getCount();
        }
        numColumns = 2;

        float rows = (float) adapterCount / (float) numColumns;
        int dim = (int) Math.ceil(rows) * 80;
        int dpAsPixels = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dim, getResources().getDisplayMetrics()));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpAsPixels);
        mGridView.setLayoutParams(params);
    }

    @Override
    public void toolbarBackButtonPressed() {
        doBack();
    }

    /**
     * Linear search over the draft's checked fields; returns the first field with that reference,
     * or null when none matches.
     */
    private TFReceiptField getFieldToCheckByReference(TFReceiptFieldReference fieldReference) {
        for (TFReceiptField field : draft.getFieldsChecked()) {
            if (field.getReference() == fieldReference) {
                return field;
            }
        }
        return null;
    }

    /**
     * Text for the date cell: the stored value converted for display, otherwise the field's hint,
     * otherwise an empty string.
     */
    private String getTextDate() {
        TFReceiptField dateField = getFieldToCheckByReference(TFReceiptFieldReference.DATE);

        if (dateField.getValue() != null && !dateField.getValue().isEmpty()) {
            return Utils.convertDateFromServerInString(dateField.getValue());
        }

        if (dateField.getHint() != null && !dateField.getHint().isEmpty()) {
            return dateField.getHint();
        }

        return "";
    }

    /**
     * True for devices whose manufacturer is Samsung, ignoring case, running API 21 or 22; the
     * date picker then uses a Holo light dialog theme.
     */
    private static boolean isBrokenSamsungDevice() {
        return (Build.MANUFACTURER.equalsIgnoreCase("samsung") && isBetweenAndroidVersions(Build.VERSION_CODES.LOLLIPOP, Build.VERSION_CODES.LOLLIPOP_MR1));
    }

    /**
     * Inclusive on both ends, so isBetweenAndroidVersions(21, 22) is true for 21 and 22 only.
     */
    private static boolean isBetweenAndroidVersions(int min, int max) {
        return Build.VERSION.SDK_INT >= min && Build.VERSION.SDK_INT <= max;
    }

    /**
     * List adapter for the draft's reward updates, one cell per update not marked REMOVE, each
     * with remove and edit actions.
     */
    class ListViewItemScontrino extends BaseAdapter {

        LayoutInflater inflater;
        List<TFReceiptRewardUpdate> receiptRewardsVisible;

        /**
         * A snapshot built at construction; later changes to the draft's rewards show only after
         * this is called again or a new adapter is made.
         */
        public void initVisibleRewards() {
            receiptRewardsVisible = Stream.of(draft.getUpdatedRewards())
                    .filter(updatedReward -> updatedReward.getAction() != TFUpdateAction.REMOVE)
                    .collect(Collectors.toList());
        }

        /**
         * Confirming marks the reward REMOVE, records it on the draft and saves the draft; the
         * popup closes whatever the save result.
         */
        private void removeReward(TFReceiptRewardUpdate reward) {
            PopupFragment popupFragment = new PopupFragment.Builder()
                    .setTitle(getString(R.string.dialog_receipt_remove_promo_title))
                    .setSubtitle(getString(R.string.dialog_receipt_remove_promo_msg))
                    .setNegativeButtonString(getString(R.string.dialog_general_cancel))
                    .setPositiveButtonString(getString(R.string.dialog_receipt_remove_confirm))
                    .setForceBackNavigation(false).build();
            popupFragment.setDialogPopupClickListener(new PopupFragment.DialogPopupListener() {
                @Override
                public void negativeButtonPressed() {
                    popupFragment.DismissPopup();
                }

                @Override
                public void positiveButtonPressed() {
                    // Agi sull'oggetto Reward
                    reward.setAction(TFUpdateAction.REMOVE);
                    // Once the action is REMOVE, updateRewardsCountMessage, initVisibleRewards and
                    // the heading check in updateUI all skip this update.
                    draft.addUpdatedReward(reward);
                    receiptManager.saveDraft(draft, false, new TFCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean result) {
                            popupFragment.DismissPopup();
                        }

                        @Override
                        public void onFail(TFError error) {
                            popupFragment.DismissPopup();
                        }
                    });
                }

                @Override
                public void dismissButtonPressed() {
                    popupFragment.DismissPopup();
                }
            });

            ((MainActivity) getActivity()).showPopupFragment(popupFragment);
        }

        /**
         * Computes the visible list right away, so the draft must already be loaded when this
         * adapter is created.
         */
        public ListViewItemScontrino(Context context) {
            super();
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            initVisibleRewards();

        }

        @Override
        public int getCount() {
            return receiptRewardsVisible.size();
        }

        @Override
        public Object getItem(int position) {
            // Items are not exposed through getItem or getItemId; getView reads
            // receiptRewardsVisible directly by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new cell is inflated on every call and convertView is not used.
            View v = inflater.inflate(R.layout.cell_promotion_to_be_corrected, parent, false);

            TFReceiptRewardUpdate reward = receiptRewardsVisible.get(position);
            TextView txtTitle = (TextView) v.findViewById(R.id.txt_offerToModify);
            TextView txtPossibleGain = (TextView) v.findViewById(R.id.txt_possibleGain);
            ImageView imgModify = (ImageView) v.findViewById(R.id.img_modify);
            ImageView imgAlert = (ImageView) v.findViewById(R.id.img_alert);
            ImageView imgTrash = (ImageView) v.findViewById(R.id.img_trash);
            View borderLeft = v.findViewById(R.id.border_left_scontrini);
            // These defaults are overwritten by the reward's flags below.
            imgAlert.setVisibility(View.VISIBLE);
            imgTrash.setVisibility(View.VISIBLE);
            imgModify.setVisibility(View.VISIBLE);

            // The left border colour follows the collaboration state; any other state keeps the
            // layout's default.
            switch (reward.getState()) {
                case OK:
                    borderLeft.setBackgroundColor(getResources().getColor(R.color.approvato));
                    break;
                case PARTIAL:
                    borderLeft.setBackgroundColor(getResources().getColor(R.color.detail_receipt_partially_approved));
                    break;
                case ERROR:
                    borderLeft.setBackgroundColor(getResources().getColor(R.color.rifiutato));
                    break;
                case MANUAL:
                    borderLeft.setBackgroundColor(getResources().getColor(R.color.add));
                    break;
                default:
                    break;
            }

            imgTrash.setVisibility(reward.isCancelable() ? View.VISIBLE : View.GONE);
            imgAlert.setVisibility(reward.isAlert() ? View.VISIBLE : View.GONE);
            imgModify.setVisibility(reward.isEditable() ? View.VISIBLE : View.GONE);
            // The trash click goes through the confirmation popup in removeReward before anything
            // changes.
            imgTrash.setOnClickListener(view -> removeReward(reward));

            DecimalFormat df = new DecimalFormat("0.00");

            String onRecuperoImpl;

            String cellTitleString = "";

            // ERROR cells show only the external message and get no count prefix; other states
            // build an amount text and a format pattern.
            if (reward.getState() == TFReceiptRewardUpdate.CollaborationState.ERROR) {
                txtPossibleGain.setText(reward.getExternalMessage());
            } else {
                String stringAmount = "";

                // CJP and TFP rewards show their reward message; money rewards on an OPEN receipt
                // use the normalized total when an action is set and the money reward otherwise;
                // other receipts use the money reward.
                if (TFRewardType.CJP.equals(reward.getRewardType()) || TFRewardType.TFP.equals(reward.getRewardType())) {
                    stringAmount = reward.getRewardMessage();
                } else {
                    if (draft.getOriginalReceipt().getStatus().equals(TFReceipt.TFReceiptStatus.OPEN)) {
                        if (reward.getAction() != null) {
                            stringAmount = df.format(reward.getNormalizedTotalReward());
                        } else {
                            stringAmount = df.format(reward.getMoneyReward());
                        }
                    } else {
                        stringAmount = df.format(reward.getMoneyReward());
                    }
                }

                // MANUAL cells use a resource pattern chosen by reward type; OK and PARTIAL append
                // placeholders to the external message; the remaining case gets an empty pattern.
                if (reward.getState() == TFReceiptRewardUpdate.CollaborationState.MANUAL) {
                    if (TFRewardType.CJP.equals(reward.getRewardType()) || TFRewardType.TFP.equals(reward.getRewardType())) {
                        onRecuperoImpl = getString(R.string.views_promo_receipt_reward_cjp_collab_message);
                    } else {
                        onRecuperoImpl = getString(R.string.views_promo_receipt_reward_tft_collab_message);
                    }
                } else if (reward.getState() == TFReceiptRewardUpdate.CollaborationState.OK || reward.getState() == TFReceiptRewardUpdate.CollaborationState.PARTIAL) {
                    if (TFRewardType.CJP.equals(reward.getRewardType())) {
                        onRecuperoImpl = reward.getExternalMessage() + " %1$s %2$s";
                    } else if (TFRewardType.TFP.equals(reward.getRewardType())) {
                        onRecuperoImpl = reward.getExternalMessage() + " %1$s";
                    } else {
                        onRecuperoImpl = reward.getExternalMessage() + " € %1$s";
                    }
                } else { // ERROR
                    onRecuperoImpl = "";
                }

                // CJP patterns take two arguments, count then amount, the others one. Example:
                // external message "Saldo" with money reward 2.5 gives "Saldo € 2.50"; CJP with
                // message "Punti", count 3 and reward message "30" gives "Punti 3 30".
                if (TFRewardType.CJP.equals(reward.getRewardType())) {
                    txtPossibleGain.setText(String.format(onRecuperoImpl, reward.getRewardsCount(), stringAmount));
                } else {
                    txtPossibleGain.setText(String.format(onRecuperoImpl, stringAmount));
                }

                // A count above 1 prefixes the title, e.g. a count of 3 puts "3x " before the
                // promo title.
                if (reward.getRewardsCount() > 1) {
                    cellTitleString = reward.getRewardsCount() + "x ";
                }
            }

            cellTitleString += reward.getPromoTitle();
            txtTitle.setText(cellTitleString);

            // Editing needs a date for the same reason as adding a product: the scanner is opened
            // with this reward, the draft and the converted date.
            imgModify.setOnClickListener(view -> {
                TFReceiptField dateField = getFieldToCheckByReference(TFReceiptFieldReference.DATE);
                if (dateField.getValue() == null || dateField.getValue().isEmpty()) {
                    if (isAdded() && getActivity() != null) {
                        Toast.makeText(getActivity(), getString(R.string.dialog_receipt_changes_requirements), Toast.LENGTH_SHORT).show();
                    }
                    return;
                }

                if (getActivity() == null) {
                    return;
                }

                ((MainActivity) getActivity()).showScannerProdottoFragment(reward, draft, Utils.convertDateForServer(dateField.getValue()));
            });
            return v;

        }


    }

    /**
     * Read-only grid for closed receipts, holding at most one cell: the receipt date.
     */
    class GridViewInfoScontriniOKAdapter extends BaseAdapter {

        private final Context context;
        /**
         * The three lists are filled together and read by grid position, so they keep the same
         * length.
         */
        ArrayList<String> titoli;
        ArrayList<String> testiDiDefault;
        ArrayList<TFReceiptFieldReference> tipi;

        public GridViewInfoScontriniOKAdapter(Context context) {

            super();
            titoli = new ArrayList<>();
            testiDiDefault = new ArrayList<>();
            tipi = new ArrayList<>();
            this.context = context;

            // The date cell is added only for OK or OK_NO_REWARD receipts whose receipt date is
            // after new Date(2); otherwise the grid has no cells and updateMainFieldsGridView sets
            // it to 0 dp.
            if ((draft.getOriginalReceipt().getStatus() == TFReceipt.TFReceiptStatus.OK || draft.getOriginalReceipt().getStatus() == TFReceipt.TFReceiptStatus.OK_NO_REWARD) && (draft.getOriginalReceipt().getReceiptDate().after(new Date(2)))) {
                titoli.add(getString(R.string.receipt_date_prefix));
                testiDiDefault.add(new SimpleDateFormat("dd/MM/yyyy").format(draft.getOriginalReceipt().getReceiptDate()));
                tipi.add(TFReceiptFieldReference.DATE);
            }
        }

        @Override
        public int getCount() {
            return titoli.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.cell_to_be_corrected_date, parent, false);
            TextView txtTitle = (TextView) v.findViewById(R.id.txt_correction_title);
            TextView txtDate = (TextView) v.findViewById(R.id.txtDate);
            // Disabled so the cell only displays the date.
            txtDate.setEnabled(false);
            txtTitle.setText(titoli.get(position));
            txtDate.setText(testiDiDefault.get(position));

            return v;

        }


    }

    /**
     * Editable grid for receipts that are not closed. getCount returns GRID_SLOT_COUNT, which is
     * 1, so only position 0, the date slot, is ever requested.
     */
    class GridViewInfoScontriniOPENAdapter extends BaseAdapter {

        private final Context context;
        /**
         * Slot ids match adapter positions; with a count of 1 only GRID_SLOT_DATE_ID is in range.
         */
        private final int GRID_SLOT_COUNT = 1;
        private final int GRID_SLOT_DATE_ID = 0;
        private final int GRID_SLOT_STORE_ID = 1;
        private final int GRID_SLOT_PROVINCE_ID = 2;

        public GridViewInfoScontriniOPENAdapter(Context context) {
            super();
            this.context = context;

        }

        @Override
        public int getCount() {

            return GRID_SLOT_COUNT;

        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            // A position without a case would return null; with the current count only position 0
            // occurs.
            View view = null;

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            switch (position) {
                case GRID_SLOT_DATE_ID:
                    view = initGridSlotDate(inflater, parent);
                    break;
            }

            return view;

        }

        /**
         * Builds the date cell; tapping it opens a date picker whose choice is written to the
         * draft.
         */
        private View initGridSlotDate(LayoutInflater inflater, ViewGroup parent) {

            View v = inflater.inflate(R.layout.cell_to_be_corrected_date, parent, false);
            TextView txtTitle = (TextView) v.findViewById(R.id.txt_correction_title);
            final TextView txtDate = (TextView) v.findViewById(R.id.txtDate);
            txtDate.setText(getTextDate());

            String title = getString(R.string.receipt_date_prefix);
            txtTitle.setText(title);

            txtDate.setTextColor(Color.parseColor("#000000"));
            txtDate.setOnClickListener(view -> {

                // The picker starts at the date shown in the cell when that text parses, otherwise
                // at the receipt's creation date.
                String dateToShow = txtDate.getText().toString();
                Date date = Utils.convertStringInDate(dateToShow);

                Calendar calendar = Calendar.getInstance();
                if (date != null) {
                    calendar.setTime(date);
                } else {
                    calendar.setTime(draft.getOriginalReceipt().getCreationDate());
                }

                Context dialogContext = this.context;
                // Devices matched by isBrokenSamsungDevice get the dialog context wrapped in the
                // Holo light dialog theme.
                if (isBrokenSamsungDevice()) {
                    dialogContext = new ContextThemeWrapper(getActivity(),
                                                            android.R.style.Theme_Holo_Light_Dialog);
                }

                DatePickerDialog picker = new DatePickerDialog(dialogContext,
                                                               (view1, yy, mm, dd) -> {
                                                                   Calendar selected = Calendar.getInstance();
                                                                   Calendar today = Calendar.getInstance();

                                                                   // Hours, minutes and seconds are zeroed, so picking
                                                                   // today gives midnight, which compares before now
                                                                   // and is accepted; any later day gets the warning
                                                                   // and changes nothing.
                                                                   selected.set(yy, mm, dd, 0, 0, 0);  // clear time component

                                                                   if (selected.compareTo(today) > 0) {
                                                                       // future date...
                                                                       Utils.showToastMessage(this.context, getString(R.string.receipt_date_warning));
                                                                   } else {
                                                                       // past date or today

                                                                       SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                                                                       String strDate = sdf.format(selected.getTime());
                                                                       txtDate.setText(strDate);

                                                                       // The chosen date is stored on the draft as a new
                                                                       // DATE field in server format, while the cell shows
                                                                       // its dd/MM/yyyy form.
                                                                       draft.addField(new TFReceiptField(TFReceiptFieldReference.DATE, Utils.convertStringDateForServer(txtDate.getText().toString())));
                                                                   }
                                                               }, calendar.get(Calendar.YEAR) + 1900, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

                // The picker cannot move past the receipt's creation date.
                picker.getDatePicker().setMaxDate(draft.getOriginalReceipt().getCreationDate().getTime());
                picker.show();
                // After the dialog is shown, its displayed date is set from calendar's year, month
                // and day.
                picker.updateDate(calendar.get(Calendar.YEAR),
                                  calendar.get(Calendar.MONTH),
                                  calendar.get(Calendar.DAY_OF_MONTH));
            });

            return v;
        }

        /**
         * Builds a spinner cell for the store or province slot; the adapter's first row is a hint,
         * so list indexes are shifted by one.
         */
        private View initGridSlotSpinner(final int slotType, LayoutInflater inflater, ViewGroup parent) {

            View v = inflater.inflate(R.layout.cell_to_be_corrected_spinner, parent, false);
            TextView txtTitle = (TextView) v.findViewById(R.id.txt_correction_title);
            AppCompatSpinner spinner = (AppCompatSpinner) v.findViewById(R.id.spinnerCorrection);

            List<String> entries = new ArrayList<String>();

            String currentValue = "";

            int currentValueIndex = 0;

            Optional<TFReceiptField> optionalField = Optional.empty();

            if (slotType == GRID_SLOT_STORE_ID) {

                optionalField = Optional.of(getFieldToCheckByReference(TFReceiptFieldReference.GDSTORE));

                txtTitle.setText(getString(R.string.receipt_store_prefix));

                Optional<String> optionalValue = Optional.of(optionalField.get().getValue());
                currentValue = optionalValue.isPresent() ? optionalValue.get() : optionalField.get().getHint();
                // Store choices come from the names kept in the user preferences, and the current
                // value is found by exact match.
                entries = UserPreferenceManager.getInstance().getGDStoreListNames();
                currentValueIndex = entries.indexOf(currentValue);

            } else if (slotType == GRID_SLOT_PROVINCE_ID) {

                optionalField = Optional.of(getFieldToCheckByReference(TFReceiptFieldReference.PROVINCE));

                txtTitle.setText(getString(R.string.receipt_province_prefix));

                Optional<String> optionalValue = Optional.of(optionalField.get().getValue());
                currentValue = optionalValue.isPresent() ? optionalValue.get() : optionalField.get().getHint();
                entries = Province.getInstance().getListaProvince();
                // Province position is looked up from the stored value through
                // getPositionFromSigla.
                currentValueIndex = Province.getInstance().getPositionFromSigla(currentValue);

            }


            final SpinnerAdapterConTitolo adapter = SpinnerAdapterConTitolo.SpinnerAdapterConTitoloBuilder(context, android.R.layout.simple_spinner_item, entries, currentValue);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);


            // +1 skips the hint row: index 4 selects position 5, and a value missing from the list
            // gives -1, which selects position 0, the hint.
            spinner.setSelection(currentValueIndex + 1);
            // Fields the draft marks as not editable show their value but cannot be changed.
            spinner.setEnabled(optionalField.get().isEditable());

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // Selecting the hint row changes nothing in the draft.
                    if (position == 0)   // skip the hint
                    {
                        return;
                    }

                    String currentSelectedValue = adapter.getItem(position);

                    if (slotType == GRID_SLOT_STORE_ID) {

                        TFReceiptField field = new TFReceiptField(TFReceiptFieldReference.GDSTORE, currentSelectedValue);
                        draft.addField(field);
                    } else if (slotType == GRID_SLOT_PROVINCE_ID) {

                        // Province is stored as the value getSiglaDaNomeIntero returns for the
                        // chosen full name, while a store is stored by its name as shown.
                        TFReceiptField field = new TFReceiptField(TFReceiptFieldReference.PROVINCE, Province.getInstance().getSiglaDaNomeIntero(currentSelectedValue));
                        draft.addField(field);
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            return v;
        }


    }

}
