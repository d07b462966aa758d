/*
 * Shows the user's receipts in a paged, pull-to-refresh list. Tapping a row opens the receipt's
 * detail, or in support mode the ticket history for that receipt. Pages of 20 are requested from
 * the receipt manager when the endless scroll listener asks for more. A non-selectable loader
 * footer is shown while each request runs, and results are appended to the adapter on the UI
 * thread. On resume, the rows already loaded are fetched again from offset zero and replace the
 * adapter's contents, and a new scroll listener continues paging from the new count. Each row
 * shows a date, a status message, a coloured border and, for open or approved receipts, an HTML
 * reward summary built from the receipt's aggregated rewards.
 */
package com.torvifen.norlarel.fragments.receipt;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.norlarel.App;
import com.torvifen.norlarel.R;
import com.torvifen.norlarel.activity.MainActivity;
import com.torvifen.norlarel.helpers.FragmentConnection;
import com.torvifen.norlarel.utility.EndlessScrollListener;
import com.torvifen.norlarel.utility.ProgressDialogManager;
import com.torvifen.norlarel.utility.Utils;

import it.norlarel.sdk.managers.TFReceiptManager;
import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.common.TFRewardType;
import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.network.TFError;
import it.norlarel.sdk.model.receipt.TFReceipt;
import it.norlarel.sdk.model.receipt.TFReceiptReward;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * onCreate sets mType and mTicketCausal from the arguments, and onCreateView sets the views and
 * the receipt manager; reload and hideData return early while those views are still null.
 */
public class ListaScontriniFragment extends FragmentConnection {

    /**
     * Bundle keys for the mode and the ticket causal passed through newInstance.
     */
    private static final String ARG_PARAM_TYPE = "type";
    /**
     * Values of mType: PARAM_RECEIPT opens the receipt detail on tap and is the default,
     * PARAM_SUPPORT opens the ticket history; the mode also picks the title and the row button.
     */
    public static final int PARAM_RECEIPT = 0;
    public static final int PARAM_SUPPORT = 1;
    private static final String ARG_PARAM_CAUSAL = "causal";

    ListView mListView;
    TextView mTextEmptyList;
    /**
     * Footer row added to the list while a page request runs and removed when it succeeds or
     * fails.
     */
    View loaderView;

    private View mRootView;
    private TextView mTextNoConnection;
    ListaScontriniAdapter listaScontriniAdapter;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Replaced every time paging restarts; each instance is seeded with the adapter count at the
     * moment it is created.
     */
    private EndlessScrollListener endlessScrollListener;
    private Utils.TicketCausal mTicketCausal;
    private int mType;
    private TFReceiptManager tfReceiptManager;

    /**
     * Stores the mode and the causal in the fragment arguments so onCreate can read them back,
     * also when the system recreates the fragment; the causal goes in as a Serializable.
     */
    public static ListaScontriniFragment newInstance(int type, Utils.TicketCausal ticketCausal) {
        ListaScontriniFragment fragment = new ListaScontriniFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM_TYPE, type);
        args.putSerializable(ARG_PARAM_CAUSAL, ticketCausal);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void toolbarBackButtonPressed() {
        getFragmentManager().popBackStack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fragment runs in receipt mode and mTicketCausal stays null.
        mType = PARAM_RECEIPT;
        if (getArguments() != null) {
            mType = getArguments().getInt(ARG_PARAM_TYPE, PARAM_RECEIPT);
            mTicketCausal = (Utils.TicketCausal) getArguments().getSerializable(ARG_PARAM_CAUSAL);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getMainActivity().setCurrentSelectedItem(MainActivity.MENU_SCONTRINI);
        // refreshExistingList does nothing while the adapter is empty, so on a first visit no
        // request starts here.
        refreshExistingList();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_lista_scontrini, container, false);
        // Inflated without a parent because it is attached later as a list footer, not into the
        // fragment layout.
        loaderView = inflater.inflate(R.layout.item_lista_scontrini_loader, null, false);
        setToolbar(mRootView, R.string.view_receipt_list_title, false);
        // The receipt manager comes from the application object, so every screen uses the same
        // instance.
        tfReceiptManager = ((App) getActivity().getApplication()).getTfReceiptManager();
        mListView = (ListView) mRootView.findViewById(R.id.list);
        mTextEmptyList = (TextView) mRootView.findViewById(R.id.txt_empty_list);
        mTextNoConnection = (TextView) mRootView.findViewById(R.id.txt_no_connection);
        // Any mType other than the two constants leaves the layout's own title text.
        switch (mType) {
            case PARAM_RECEIPT: {
                ((TextView) mRootView.findViewById(R.id.view_lista_scontrini_title)).setText(getString(R.string.view_receipt_list_receipt_view_title));
                break;
            }
            case PARAM_SUPPORT: {
                ((TextView) mRootView.findViewById(R.id.view_lista_scontrini_title)).setText(getString(R.string.view_receipt_list_support_view_title));
                break;
            }
        }
        swipeContainer = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipeContainer);
        // Pull to refresh throws away the loaded rows and restarts paging from the beginning.
        swipeContainer.setOnRefreshListener(() -> forcedReloadData());
        // The adapter is created once per fragment instance, so when the view is recreated, for
        // example on return from the back stack, the loaded receipts are reattached to the new
        // ListView.
        if (listaScontriniAdapter == null) {
            listaScontriniAdapter = new ListaScontriniAdapter(getActivity());
        }
        mListView.setAdapter(listaScontriniAdapter);

        // The loader footer is added as non-selectable, so only data rows reach this listener and
        // position stays inside the adapter's values.
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            TFReceipt tfReceipt = listaScontriniAdapter.getItem(position);
            // Only these statuses navigate; a tap on a receipt in any other status, such as
            // SENDING, does nothing.
            if (tfReceipt.getStatus() == TFReceipt.TFReceiptStatus.OK
                    || tfReceipt.getStatus() == TFReceipt.TFReceiptStatus.OPEN
                    || tfReceipt.getStatus() == TFReceipt.TFReceiptStatus.WARNING
                    || tfReceipt.getStatus() == TFReceipt.TFReceiptStatus.OK_NO_REWARD
                    || tfReceipt.getStatus() == TFReceipt.TFReceiptStatus.WAITING
                    || tfReceipt.getStatus() == TFReceipt.TFReceiptStatus.REJECTED) {
                switch (mType) {
                    case PARAM_RECEIPT: {
                        ((MainActivity) getActivity()).showDettaglioScontrinoFragment(tfReceipt, true);
                        break;
                    }
                    case PARAM_SUPPORT: {
                        // Opens the ticket history for the causal from the arguments and this
                        // receipt's id; the first argument is passed as null.
                        getMainActivity().showTicketHistoryListFragment(null, mTicketCausal, tfReceipt.getReceiptId());
                        break;
                    }
                }
            }
        });

        return mRootView;
    }

    @Override
    public void reloadData() {
        // Keeps the rows already loaded and restarts paging in forced mode from the current count.
        reload(true);
    }

    public void forcedReloadData() {
        // Clearing first means the scroll listener created in reload starts from a count of zero.
        listaScontriniAdapter.clear();
        endlessScrollListener = null;
        reload(true);
    }

    public void reload(final boolean forced) {
        // This can run before onCreateView or while the views are missing; with no views there is
        // nothing to reset, so it returns.
        if (mRootView == null || mListView == null || mTextEmptyList == null || mTextNoConnection == null) {
            return;
        }
        // Reverses hideData: the list is shown, and the empty and no-connection texts stay hidden
        // until a response decides otherwise.
        this.mTextNoConnection.setVisibility(View.GONE);
        this.mTextEmptyList.setVisibility(View.GONE);
        this.mListView.setVisibility(View.VISIBLE);

        addEndlessScrollListener(forced);
    }

    /**
     * Each call installs a new listener seeded with the current adapter count and a page size of
     * LIMIT; the forced flag is captured and used for every page this listener requests.
     */
    final void addEndlessScrollListener(final boolean forced) {
        int currentCount = listaScontriniAdapter.getCount();
        final int LIMIT = 20;
        endlessScrollListener = new EndlessScrollListener(currentCount, LIMIT) {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                // A short last page means there is nothing more to load. With page 2 and 35 items,
                // 35 < 40, so no request is made. With page 1 and 20 items, 20 is not below 20, so
                // a page is requested at offset 20.
                if (totalItemsCount < LIMIT * page) {
                    return false;
                }
                int offset = page * LIMIT;
                fetchReceipts(forced, offset, LIMIT);
                return true;
            }
        };
        mListView.setOnScrollListener(endlessScrollListener);
    }

    /**
     * Drops the runnable when the fragment has no activity or the activity is finishing or
     * destroyed, so late network callbacks never touch the views of a closed screen.
     */
    final void runOnUiThread(Runnable runnable) {
        final Activity activity = getActivity();
        if (activity == null || activity.isDestroyed() || activity.isFinishing())
        {
            return;
        }
        activity.runOnUiThread(runnable);
    }

    private void fetchReceipts(boolean forced, int offset, int limit) {
        // Stops the pull-to-refresh spinner as soon as a page request starts; the footer loader
        // shows progress instead.
        ListaScontriniFragment.this.swipeContainer.setRefreshing(false);
        // Not selectable, so taps on the loader never reach the item click listener.
        mListView.addFooterView(loaderView, null, false);
        listaScontriniAdapter.notifyDataSetChanged();

        // Holds the UI handling. The manager callback below forwards to it through runOnUiThread,
        // and these methods post again, so a result is dropped if the activity goes away at either
        // step.
        final TFCallback<List<TFReceipt>> callback = new TFCallback<List<TFReceipt>>() {
            @Override
            public void onSuccess(List<TFReceipt> result) {
                runOnUiThread(() -> {
                    mListView.removeFooterView(loaderView);
                    // An empty page after rows are already shown changes nothing; the empty-list
                    // text appears only when no receipt has been loaded at all.
                    if (result.size() > 0) {
                        listaScontriniAdapter.addItems(result);
                        listaScontriniAdapter.notifyDataSetChanged();
                    } else if (listaScontriniAdapter.isEmpty()) {
                        mTextEmptyList.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onFail(TFError t) {
                runOnUiThread(() -> {
                    mListView.removeFooterView(loaderView);
                    final MainActivity activity = getMainActivity();
                    // The toast needs both an attached fragment and a non-null activity, since the
                    // response can arrive after the user has left.
                    if (activity != null && isAdded()) {
                        Toast.makeText(activity, t.errorMessage, Toast.LENGTH_LONG).show();
                    }
                });
            }
        };

        // Forced loads use FetchNewDataOrCache and others use Normal; offset and limit travel as
        // strings, for example "20" and "20" for the second page.
        ServiceRequestMode requestMode = (forced ? ServiceRequestMode.FetchNewDataOrCache : ServiceRequestMode.Normal);
        tfReceiptManager.getReceiptList(requestMode, String.valueOf(offset), String.valueOf(limit), new TFCallback<List<TFReceipt>>() {
            @Override
            public void onSuccess(List<TFReceipt> result) {
                runOnUiThread(() -> callback.onSuccess(result));
            }

            @Override
            public void onFail(TFError t) {
                runOnUiThread(() -> callback.onFail(t));
            }
        });
    }

    private void refreshExistingList() {
        // An empty list has nothing to refresh; the first load is left to the scroll listener.
        if (listaScontriniAdapter.values.isEmpty()) {
            return;
        }
        ProgressDialogManager.getInstance().showProgressDialog(getActivity());
        // Requests all rows already shown in one call from offset 0, for example limit "60" after
        // three pages.
        String limit = String.valueOf(listaScontriniAdapter.getCount());
        tfReceiptManager.getReceiptList(ServiceRequestMode.FetchNewDataOrCache, "0", limit, new TFCallback<List<TFReceipt>>() {
            @Override
            public void onSuccess(List<TFReceipt> result) {
                ProgressDialogManager.getInstance().dismissProgressDialog();
                runOnUiThread(() -> {
                    // The fetched rows replace the current ones rather than being appended, so
                    // changed statuses appear in place; the list shrinks if fewer rows come back.
                    listaScontriniAdapter.values.clear();
                    listaScontriniAdapter.values.addAll(result);
                    listaScontriniAdapter.notifyDataSetChanged();
                    // A new listener is needed because its starting count must match the refreshed
                    // list, so paging continues after the last refreshed row.
                    addEndlessScrollListener(true);
                });
            }

            @Override
            public void onFail(TFError t) {
                // On failure the rows already shown are kept unchanged.
                ProgressDialogManager.getInstance().dismissProgressDialog();
            }
        });
    }

    @Override
    public void hideData() {
        super.hideData();
        if (mRootView == null || mListView == null || mTextEmptyList == null || mTextNoConnection == null) {
            return;
        }
        // Shows only the no-connection text, hiding both the list and the empty-list text.
        this.mTextNoConnection.setVisibility(View.VISIBLE);
        this.mListView.setVisibility(View.GONE);
        this.mTextEmptyList.setVisibility(View.GONE);
    }

    /**
     * Adds up the money of TFT rewards whose status counts as earned or expected; other types and
     * statuses are skipped, and a receipt with no such reward yields 0.
     */
    private double computeRewardAmount(TFReceipt receipt) {
        double sum = 0;
        for (int i = 0; i < receipt.getAggregatedRewards().size(); i++) {
            TFReceiptReward tfReceiptReward = receipt.getAggregatedRewards().get(i);

            if (!TFRewardType.TFT.equals(tfReceiptReward.getRewardType())) continue;

            // Both operands are rounded to whole cents before they are added, for example 1.25
            // then 0.35 gives (35 + 125) / 100 = 1.6.
            if (tfReceiptReward.getStatus() == TFReceiptReward.TFReceiptRewardStatus.OK_BEFORE_COLLABORATION
                    || tfReceiptReward.getStatus() == TFReceiptReward.TFReceiptRewardStatus.OK_EAN_CHECKED
                    || tfReceiptReward.getStatus() == TFReceiptReward.TFReceiptRewardStatus.OK
                    || tfReceiptReward.getStatus() == TFReceiptReward.TFReceiptRewardStatus.MEMBER_CHILD
                    || tfReceiptReward.getStatus() == TFReceiptReward.TFReceiptRewardStatus.REWARD_OK_BUT_EXPIRED
                    || tfReceiptReward.getStatus() == TFReceiptReward.TFReceiptRewardStatus.EXPIRED_REWARD) {
                // Sum in whole cents to avoid floating point drift
                sum = ((double) (int) Math.round(tfReceiptReward.getMoneyReward() * 100) + (int) Math.round(sum * 100)) / 100d;
            }
        }
        return sum;
    }

    /**
     * Builds the HTML reward summary shown under a row, one line each for money, CJP rewards and
     * points; it returns an empty string for any status other than OPEN or OK.
     */
    public String getAdditionalMessage(TFReceipt tfReceipt) {
        String additionalMessage;
        String cjpReward = null;
        HashMap<String, Integer> map = new HashMap<>();
        double moneyReward = computeRewardAmount(tfReceipt);
        String formattedMoney = new DecimalFormat("0.00").format(moneyReward);
        boolean cjp = false;
        boolean tft = false;
        boolean tfp = false;
        int tfpMessageToReward = -1;
        for (TFReceiptReward tfReceiptReward : tfReceipt.getAggregatedRewards()) {
            if (TFRewardType.TFT.equals(tfReceiptReward.getRewardType())) {
                tft = true;
            } else if (TFRewardType.TFP.equals(tfReceiptReward.getRewardType())) {
                tfp = true;
                // tfpMessageToReward is -1 until a TFP reward is seen, and points come from the
                // first space-separated token of each TFP message. For messages starting "5", "x"
                // and "3", the total goes 5, then -1 when "x" fails to parse, then 0 + 3 = 3.
                if(tfpMessageToReward == -1) {
                    tfpMessageToReward = 0;
                }
                try {
                    int pointsToAdd = Integer.valueOf(tfReceiptReward.getRewardMessage().split(" ")[0]);
                    tfpMessageToReward += pointsToAdd;
                } catch (IndexOutOfBoundsException | NumberFormatException e) {
                    tfpMessageToReward = -1;
                }
            } else if (TFRewardType.CJP.equals(tfReceiptReward.getRewardType())) {
                cjp = true;
                String pillola = tfReceiptReward.getRewardMessage();
                // Identical CJP messages are counted, so repeated rewards are listed once with
                // their count.
                if (map.containsKey(pillola)) {
                    map.put(pillola, map.get(pillola) + 1);
                } else {
                    map.put(pillola, 1);
                }
            }

        }
        String pointsMessage = "";
        // Only a positive total gets a points text, for example 8 followed by the points string;
        // otherwise pointsMessage stays empty.
        if (tfpMessageToReward != -1 && tfpMessageToReward > 0) {
            pointsMessage = String.format("%d %s", tfpMessageToReward, getString(R.string.view_receipt_list_points_text));
        }
        // The money line is shown only when the counted TFT rewards add up to more than zero.
        tft = tft && moneyReward > 0;
        StringBuilder builder = new StringBuilder();
        if (map.size() > 0) {
            for (String key : map.keySet()) {
                // Entries are joined as "count message" with a leading ", " that substring(2)
                // strips, for example two "A" and one "B" give "2 A, 1 B"; their order follows the
                // HashMap, not the rewards.
                builder.append(", ").append(map.get(key).toString()).append(" ").append(key);
            }
            cjpReward = builder.toString().substring(2);
        }

        additionalMessage = "";
        // OPEN uses the possible-reward formats and OK the earned formats. The points line reuses
        // the CJP format string, filled with pointsMessage, which can be empty. Lines are
        // separated by <br/> because getView renders the result with Html.fromHtml.
        if (tfReceipt.getStatus() == TFReceipt.TFReceiptStatus.OPEN) {
            if (tft)
                additionalMessage = String.format(getString(R.string.view_receipt_list_possible_tft_reward_format), formattedMoney);
            if (cjp) {
                if (!TextUtils.isEmpty(additionalMessage)) additionalMessage += "<br/>";
                additionalMessage += String.format(getString(R.string.view_receipt_list_possible_cjp_reward_format), cjpReward);
            }
            if (tfp) {
                if (!TextUtils.isEmpty(additionalMessage)) additionalMessage += "<br/>";
                additionalMessage += String.format(getString(R.string.view_receipt_list_possible_cjp_reward_format), pointsMessage);
            }
        }
        if (tfReceipt.getStatus() == TFReceipt.TFReceiptStatus.OK) {
            if (tft)
                additionalMessage = String.format(getString(R.string.view_receipt_list_reward_tft_format), formattedMoney);
            if (cjp) {
                if (!TextUtils.isEmpty(additionalMessage)) additionalMessage += "<br/>";
                additionalMessage += String.format(getString(R.string.view_receipt_list_reward_cjp_format), cjpReward);
            }
            if (tfp) {
                if (!TextUtils.isEmpty(additionalMessage)) additionalMessage += "<br/>";
                additionalMessage += String.format(getString(R.string.view_receipt_list_reward_cjp_format), pointsMessage);
            }
        }

        return additionalMessage;
    }

    /**
     * values is package-visible and is read and rewritten directly by refreshExistingList;
     * addItems does not notify, so its callers call notifyDataSetChanged, while clear notifies
     * itself.
     */
    class ListaScontriniAdapter extends BaseAdapter {

        private final Context context;
        final List<TFReceipt> values = new ArrayList<>();

        public ListaScontriniAdapter(Context context) {
            this.context = context;
        }

        public void addItems(List<TFReceipt> items){
            values.addAll(items);
        }

        public void clear(){
            values.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return values.size();
        }

        @Override
        public TFReceipt getItem(int position) {
            return values.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            // Rows are inflated only when the list has no recycled view to reuse; every field
            // below is set again because a reused row still holds the previous receipt's values.
            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.item_lista_scontrini, parent, false);
            }
            TFReceipt tfReceipt = values.get(position);
            TextView txtReceiptDate = (TextView) rowView.findViewById(R.id.txt_data_scontrino);
            TextView txtReceiptStatus = (TextView) rowView.findViewById(R.id.txt_status_scontrino);
            TextView txtEarned = (TextView) rowView.findViewById(R.id.txt_earned);
            // The status check below runs after this switch and sets the button again in both
            // branches, hiding it for SENDING receipts and showing it otherwise, in either mode.
            switch (mType) {
                case PARAM_RECEIPT: {
                    rowView.findViewById(R.id.btn_go_scontrini).setVisibility(View.VISIBLE);
                    break;
                }
                case PARAM_SUPPORT: {
                    rowView.findViewById(R.id.btn_go_scontrini).setVisibility(View.GONE);
                    break;
                }
            }
            if (tfReceipt.getStatus() == TFReceipt.TFReceiptStatus.SENDING)
                rowView.findViewById(R.id.btn_go_scontrini).setVisibility(View.GONE);
            else
                rowView.findViewById(R.id.btn_go_scontrini).setVisibility(View.VISIBLE);
            View borderLeft = rowView.findViewById(R.id.border_left_scontrini);
            // Data dello scontrino
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            SimpleDateFormat rewardDateTimeSdf = new SimpleDateFormat("HH:mm");
            // The creation date is shown as day/month/year, then " h. " and hour:minute, both
            // taken from the same timestamp.
            String fullDate = sdf.format(tfReceipt.getCreationDate()) + " h. " + rewardDateTimeSdf.format(tfReceipt.getCreationDate());
            txtReceiptDate.setText(fullDate);
            // Messaggio sullo stato dello scontrino
            String txtMessage = tfReceipt.getMessage().toLowerCase();
            if (!txtMessage.isEmpty()) {
                txtMessage = txtMessage.substring(0, 1).toUpperCase() + txtMessage.substring(1);
                txtReceiptStatus.setText(txtMessage);
            } else txtReceiptStatus.setText("");
            // Processing statuses get one colour, and REJECTED and OK_NO_REWARD share the rejected
            // colour; OK and OPEN are coloured again below.
            if (tfReceipt.getStatus() == TFReceipt.TFReceiptStatus.WAITING || tfReceipt.getStatus() == TFReceipt.TFReceiptStatus.SENDING) {
                borderLeft.setBackgroundColor(context.getResources().getColor(R.color.in_elaborazione));
            } else if (tfReceipt.getStatus() == TFReceipt.TFReceiptStatus.REJECTED) {
                borderLeft.setBackgroundColor(context.getResources().getColor(R.color.rifiutato));
            } else if (tfReceipt.getStatus() == TFReceipt.TFReceiptStatus.OK_NO_REWARD) {
                borderLeft.setBackgroundColor(context.getResources().getColor(R.color.rifiutato));
            } else {
                borderLeft.setBackgroundColor(context.getResources().getColor(R.color.bordo_default));
            }
            // Aggiungo eventuali rewards
            String additionalMessage = getAdditionalMessage(tfReceipt);
            // OK and OPEN override the border set above and show the reward summary as HTML; for
            // every other status the earned text is hidden, even though the summary was built.
            if (tfReceipt.getStatus() == TFReceipt.TFReceiptStatus.OK) {
                borderLeft.setBackgroundColor(context.getResources().getColor(R.color.approvato));
                txtEarned.setVisibility(View.VISIBLE);
                txtEarned.setText(Html.fromHtml(additionalMessage));
            } else if (tfReceipt.getStatus() == TFReceipt.TFReceiptStatus.OPEN) {
                borderLeft.setBackgroundColor(context.getResources().getColor(R.color.possibile_guadagno));
                txtEarned.setVisibility(View.VISIBLE);
                txtEarned.setText(Html.fromHtml(additionalMessage));
            } else {
                txtEarned.setVisibility(View.GONE);
            }

            return rowView;
        }
    }
}
