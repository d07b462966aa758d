/*
 * Shows the user's redeem history under a header with wallet points, total paid amount and a
 * button that opens an external catalog page. Arguments from newInstance set whether the toolbar
 * back button shows and may carry a user. onCreateView builds the views and takes both managers
 * from App. reload, run through reloadData or a swipe, sends three separate async requests, and
 * each one fills its own view. hideData clears those views again, and the inner adapter draws one
 * row per redeem, newest first.
 */
package com.torvifen.norlarel.fragments.redeem;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.TextViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.norlarel.App;
import com.torvifen.norlarel.R;
import com.torvifen.norlarel.activity.MainActivity;
import com.torvifen.norlarel.fragments.common.PopupCollectionPermissionFragment;
import com.torvifen.norlarel.helpers.FragmentConnection;
import com.torvifen.norlarel.utility.ProgressDialogManager;
import com.torvifen.norlarel.utility.Utils;

import it.norlarel.sdk.managers.TFRedeemManager;
import it.norlarel.sdk.managers.TFUserManager;
import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.network.TFError;
import it.norlarel.sdk.model.redeem.TFRedeem;
import it.norlarel.sdk.model.redeem.TFRedeemInfo;
import it.norlarel.sdk.model.user.TFUser;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;

public class ListaAccreditiFragment extends FragmentConnection {

    /**
     * Bundle key for the optional serialized user; onCreate reads it only when present, so tfUser
     * stays null otherwise.
     */
    private static final String ARG_PARAM_USER = "user";
    /**
     * Path appended to the catalog base address when building the redirect URL.
     */
    private static final String FIND_MORE_PATH = "/wsapi03/catalogo";
    private TFRedeemManager redeemManager;
    private TFUserManager userManager;
    private TFUser tfUser;
    private Button saveBackButton;
    /**
     * These views stay null until onCreateView runs; reload and hideData check them before
     * touching anything.
     */
    ListView lv;
    TextView txt_earned_tot;
    TextView txt_niente;
    TextView txt_no_internet;
    SwipeRefreshLayout swipeContainer;
    private TextView pointAmountText;

    private static final String ARG_PARAM_SHOW_BACK = "showBackButton";
    /**
     * Kept as true when the fragment has no arguments at all.
     */
    boolean showBackButton = true;

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the menu highlight is set again after coming back from another
        // screen.
        getMainActivity().setCurrentSelectedItem(MainActivity.MENU_ACCREDITI);
    }

    public ListaAccreditiFragment() {
        // Required empty public constructor
    }

    /**
     * Creates the fragment without a user, so tfUser remains null after onCreate.
     */
    public static ListaAccreditiFragment newInstance(boolean showBackButton) {
        ListaAccreditiFragment fragment = new ListaAccreditiFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_PARAM_SHOW_BACK, showBackButton);
        fragment.setArguments(args);
        return fragment;
    }

    public static ListaAccreditiFragment newInstance(boolean showBackButton, TFUser user){
        ListaAccreditiFragment fragment = new ListaAccreditiFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_PARAM_SHOW_BACK, showBackButton);
        args.putSerializable(ARG_PARAM_USER, user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getBoolean returns false if the key is missing, which differs from the field's
            // default of true.
            showBackButton = getArguments().getBoolean(ARG_PARAM_SHOW_BACK);
            if (getArguments().containsKey(ARG_PARAM_USER)) {
                tfUser = (TFUser) getArguments().getSerializable(ARG_PARAM_USER);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lista_accrediti, container, false);

        setToolbar(view, R.string.view_redeem_list_title, showBackButton);

        // Casts the Application to App, so the host app must use App as its Application class.
        redeemManager = ((App) getActivity().getApplication()).getTfRedeemManager();
        userManager = ((App) getActivity().getApplication()).getTFUserManager();

        lv = view.findViewById(R.id.list);

        // Inflated with the list as parent but not attached, so it gets list layout params; as a
        // header it takes list position 0 ahead of the adapter rows.
        ViewGroup header = (ViewGroup) getLayoutInflater().inflate(R.layout.accrediti_list_view_header, lv, false);
        lv.addHeaderView(header);

        pointAmountText = header.findViewById(R.id.point_amount_text);
        saveBackButton = header.findViewById(R.id.btn_point);
        saveBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click can arrive after the fragment is detached; returning here avoids a null
                // activity in the cast below.
                if (getActivity() == null || getActivity().getApplication() == null) {
                    return;
                }
                ((App) getActivity().getApplication()).getTFUserManager().getUser(ServiceRequestMode.FetchNewData, new TFCallback<TFUser>() {
                    @Override
                    public void onSuccess(TFUser user) {
                        // Boolean.TRUE.equals treats a null flag as false, so a user with no value
                        // set gets the popup instead of the catalog.
                        if (Boolean.TRUE.equals(user.getCheckCollection())) {
                            String token = user.getToken();
                            if (!TextUtils.isEmpty(token)) {
                                // Builds base, path and "?token=" followed by the token exactly as
                                // returned by the user.
                                String redirectUrl = String.format("%s%s?token=%s", "https://www.rewards-catalog.example", FIND_MORE_PATH, token);
                                openUrl(redirectUrl);
                            } else {
                                // With a null or empty token the same address is opened with no
                                // query string.
                                String redirectUrl = String.format("%s%s", "https://www.rewards-catalog.example", FIND_MORE_PATH);
                                openUrl(redirectUrl);
                            }
                        } else {
                            showMissingCollectionFlagPopup(user);
                        }
                    }

                    @Override
                    public void onFail(TFError error) {
                        // Shows the error returned by the request.
                        Utils.showToastError(getActivity(), error);
                    }
                });
            }
        });

        txt_earned_tot = view.findViewById(R.id.txt_earned_tot);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(txt_earned_tot, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        txt_niente = view.findViewById(R.id.txt_niente);
        txt_no_internet = view.findViewById(R.id.txt_no_internet);

        swipeContainer = view.findViewById(R.id.swipeContainer);

        // A pull to refresh asks for new data, while reloadData asks in Normal mode.
        swipeContainer.setOnRefreshListener(()-> {
            reload(true);
        });

        return view;
    }

    @Override
    public void toolbarBackButtonPressed() {
        getFragmentManager().popBackStack();
    }

    @Override
    public void reloadData() {
        reload(false);
    }

    /**
     * forceNewData picks FetchNewDataOrCache over Normal for both redeem requests. The three
     * requests finish in any order, and only the redeem-list callbacks stop the refresh spinner
     * and dismiss the progress dialog.
     */
    private void reload(boolean forceNewData) {
        super.reloadData();

        // Returns if the views are not created yet: when both header texts are null or any of the
        // other three views is null.
        if ((pointAmountText == null && txt_earned_tot == null) || lv == null || txt_niente == null || txt_no_internet == null)
            return;

        // The swipe layout shows its own spinner during a pull, so the dialog only appears for
        // other reloads; the same flag later decides whether to dismiss it.
        final boolean showProgress = !swipeContainer.isRefreshing();
        if (showProgress)
            ProgressDialogManager.getInstance().showProgressDialog(getActivity());

        final ServiceRequestMode mode = forceNewData ? ServiceRequestMode.FetchNewDataOrCache : ServiceRequestMode.Normal;

        // Always uses FetchNewDataOrCache, whatever mode was chosen above.
        userManager.getUser(ServiceRequestMode.FetchNewDataOrCache, new TFCallback<TFUser>() {
            @Override
            public void onSuccess(TFUser user) {
                // The cast to int drops any fractional part before the points are shown.
                String points = String.valueOf((int) user.getWalletPoints());
                pointAmountText.setText(points);
                pointAmountText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFail(TFError error) {
            }
        });

        redeemManager.getRedeemInfo(mode, new TFCallback<TFRedeemInfo>() {
            @Override
            public void onSuccess(TFRedeemInfo redeemInfo) {
                // Uses the default locale's symbols, so 12.5 shows as "12.50", with a comma
                // instead of the dot in locales that use one.
                DecimalFormat twoPlaces = new DecimalFormat("0.00");
                txt_earned_tot.setText(twoPlaces.format(redeemInfo.getTotalPaidRedeems()));
                txt_earned_tot.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFail(TFError error) {
                DecimalFormat twoPlaces = new DecimalFormat("0.00");
                // On failure the total reads zero in the two-place format, but its visibility is
                // not changed, so it stays hidden after hideData.
                txt_earned_tot.setText(twoPlaces.format(0L));
            }
        });

        redeemManager.getRedeemList(mode, null, null, new TFCallback<List<TFRedeem>>() {
            @Override
            public void onSuccess(List<TFRedeem> redeems) {
                swipeContainer.setRefreshing(false);
                if (showProgress)
                    ProgressDialogManager.getInstance().dismissProgressDialog();

                // Sorts the returned list in place, newest first, by comparing the second date to
                // the first.
                Collections.sort(redeems, (o1, o2) -> (o2.getDateSubmission().compareTo(o1.getDateSubmission())));
                ListaAccreditiAdapter adapter = new ListaAccreditiAdapter(getActivity(), redeems);
                lv.setAdapter(adapter);

                // With no redeems the empty message shows and pull to refresh is turned off, so
                // further reloads come only through reloadData.
                if (redeems.size() == 0) {
                    txt_niente.setVisibility(View.VISIBLE);
                    txt_no_internet.setVisibility(View.GONE);
                    swipeContainer.setEnabled(false);
                } else {
                    txt_niente.setVisibility(View.GONE);
                    txt_no_internet.setVisibility(View.GONE);
                    swipeContainer.setEnabled(true);
                }
            }

            @Override
            public void onFail(TFError error) {
                swipeContainer.setRefreshing(false);
                if (showProgress)
                    ProgressDialogManager.getInstance().dismissProgressDialog();

                FragmentActivity activity = getActivity();
                // The spinner and dialog are stopped first; the toast is skipped if the fragment
                // is no longer attached or there is no error object.
                if (!isAdded() || (activity == null) || (error == null))
                    return;

                Toast.makeText(activity, error.errorMessage, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void hideData() {
        super.hideData();

        // Same guard as in reload, so a call before the views exist does nothing beyond the parent
        // call.
        if ((pointAmountText == null && txt_earned_tot == null) ||  lv == null || txt_niente == null || txt_no_internet == null)
            return;

        // Removing the adapter empties the list, while the header view stays in place.
        lv.setAdapter(null);

        pointAmountText.setVisibility(View.GONE);
        txt_earned_tot.setVisibility(View.GONE);
        // The offline message shows and the empty message hides, the reverse of a successful empty
        // load.
        txt_no_internet.setVisibility(View.VISIBLE);
        txt_niente.setVisibility(View.GONE);
    }

    private void openUrl(String url) {
        // Hands the URL to whichever app handles ACTION_VIEW for it, usually a browser.
        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        viewIntent.setData(Uri.parse(url));
        startActivity(viewIntent);
    }

    /**
     * Adapter over the sorted redeems; getItem returns null and getItemId returns 0, so rows
     * depend only on position.
     */
    class ListaAccreditiAdapter extends BaseAdapter {

        private final Context context;
        private final List<TFRedeem> values;

        public ListaAccreditiAdapter(Context context, List<TFRedeem> values) {
            super();
            this.context = context;
            this.values = values;
        }

        @Override
        public int getCount() {
            return values.size();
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
            View rowView;
            // A new row is inflated on every call, and convertView is not used.
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.item_lista_accrediti, parent,
                    false);
            TFRedeem redeem = values.get(position);

            TextView txt_data_accredito = (TextView) rowView.findViewById(R.id.txt_data_accredito);
            TextView txt_status_accredito = (TextView) rowView.findViewById(R.id.txt_status_accredito);
            TextView txt_tipo_accredito = (TextView) rowView.findViewById(R.id.txt_tipo_accredito);
            TextView txt_earned = rowView.findViewById(R.id.txt_earned);
            View border_left = rowView.findViewById(R.id.border_left_scontrini);

            // The date prefix string, a space, then the submission date as day/month/year.
            txt_data_accredito.setText(getString(R.string.redeem_date_prefix) + " " + new SimpleDateFormat("dd/MM/yyyy").format(redeem.getDateSubmission()));

            String str_stato = "";
            // Starts with R.color.rifiutato; the status switch below may replace it.
            int color = R.color.rifiutato;
            // "bonifico" and "wiretransfer" both show "Bonifico" and "paypal" shows "PayPal",
            // ignoring case; any other value leaves the label empty.
            String pstp = redeem.getPsp();
            if (pstp.compareToIgnoreCase("bonifico") == 0) {
                str_stato = "Bonifico";
            } else if (pstp.compareToIgnoreCase("paypal") == 0) {
                str_stato = "PayPal";
            } else if (pstp.compareToIgnoreCase("wiretransfer") == 0) {
                str_stato = "Bonifico";
            }

            // The pending text is kept only for statuses the switch does not list.
            int stringId = R.string.view_redeem_list_redeem_pending;
            // PAYED gets approvato. REVERSED and EXPIRED keep rifiutato, and REFUSED sets it
            // again. TO_CHECK has no break, so after setting its text it falls into default and,
            // like any unlisted status, takes in_elaborazione.
            switch (redeem.getStatus()){
                case PAYED:
                    stringId = R.string.view_redeem_list_redeem_approved;
                    color = R.color.approvato;
                    break;
                case REVERSED:
                    stringId = R.string.view_redeem_list_redeem_reversed;
                    break;
                case EXPIRED:
                    stringId = R.string.view_redeem_list_redeem_expired;
                    break;
                case REFUSED:
                    stringId = R.string.view_redeem_list_redeem_refused;
                    color = R.color.rifiutato;
                    break;
                case TO_CHECK:
                    stringId = R.string.view_redeem_list_redeem_to_check;
                default:
                    color = R.color.in_elaborazione;
            }

            txt_status_accredito.setText(getString(stringId));
            // Turns the color resource id into an actual color value before painting the left
            // border.
            border_left.setBackgroundColor(context.getResources().getColor(color));
            txt_tipo_accredito.setText(str_stato);

            DecimalFormat twoPlaces = new DecimalFormat("0.00");
            // Shows the amount after a euro sign with two decimals, so 7 becomes "€ 7.00".
            txt_earned.setText(String.format("€ %s", twoPlaces.format(redeem.getAmount())));

            return rowView;
        }
    }

    /**
     * Builds the collection-permission popup; its positive button opens the data-edit screen for
     * the given user. Dismiss and negative do nothing.
     */
    public void showMissingCollectionFlagPopup(TFUser tfUser) {
        PopupCollectionPermissionFragment popupCollectionPermissionFragment = new PopupCollectionPermissionFragment.Builder().build();
        popupCollectionPermissionFragment.setDialogPopupClickListener(new PopupCollectionPermissionFragment.DialogPopupListener() {
            @Override
            public void positiveButtonPressed() {
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).showModificaDatiFragment(tfUser);
                }
            }

            @Override
            public void dismissButtonPressed() {

            }

            @Override
            public void negativeButtonPressed() {

            }
        });
        // The popup is shown only when the host is MainActivity; under any other activity nothing
        // appears.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showPopupCollectionPermissionFragment(popupCollectionPermissionFragment);
        }
    }
}
