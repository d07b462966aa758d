/*
 * Shows the user's support tickets in a pull-to-refresh list, newest activity first. onCreateView
 * binds the views, takes the support manager from the App object and starts a first load. Each
 * reload asks the manager for the ticket list and, on success, installs a fresh ListaTicketAdapter
 * and picks which message to show; hideData instead clears the list and shows the no-connection
 * text. The adapter sorts each ticket's history before ordering the tickets, and tapping a row
 * opens that ticket's history screen through MainActivity.
 */
package com.torvifen.norlarel.fragments.support;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.norlarel.App;
import com.torvifen.norlarel.R;
import com.torvifen.norlarel.activity.MainActivity;
import com.torvifen.norlarel.helpers.FragmentConnection;
import com.torvifen.norlarel.utility.ProgressDialogManager;
import com.torvifen.norlarel.utility.Utils;

import it.norlarel.sdk.managers.TFSupportManager;
import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.network.TFError;
import it.norlarel.sdk.model.support.TFTicket;
import it.norlarel.sdk.model.support.TFTicketHistory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ListaTicketFragment extends FragmentConnection {


    ListView lv;
    TextView txt_niente, txt_no_internet;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Set in onCreateView before the first reload, so reload must not run earlier; every ticket
     * request goes through this manager.
     */
    private TFSupportManager supportManager;

    @Override
    public void toolbarBackButtonPressed() {
        // The toolbar back arrow just pops this fragment off the back stack.
        getFragmentManager().popBackStack();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Marks the assistance entry as selected each time the fragment comes back to the
        // foreground.
        getMainActivity().setCurrentSelectedItem(MainActivity.MENU_ASSISTENZA);

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_lista_ticket, container, false);
        setToolbar(rootView, R.string.view_ticket_list_title, true);

        supportManager = ((App) getActivity().getApplication()).getTfSupportManager();

        lv = (ListView) rootView.findViewById(R.id.list);
        txt_niente = (TextView) rootView.findViewById(R.id.txt_niente);
        txt_no_internet = (TextView) rootView.findViewById(R.id.txt_no_internet);
        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        // A swipe forces a server request, while the first load below uses the normal mode.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload(true);
            }
        });

        reload(false);
        return rootView;
    }

    @Override
    public void reloadData() {
        reload(false);
    }

    public void reload(final boolean forceServer) {
        super.reloadData();

        // Until onCreateView has bound the views these fields are null, so the request is skipped
        // rather than failing later inside the callbacks.
        if (lv == null || txt_niente == null || txt_no_internet == null) {
            return;
        }

        // A swipe already shows the layout's own spinner, so the dialog appears only for loads not
        // started by a swipe. The flag is captured so each callback dismisses only a dialog this
        // call showed.
        final boolean showProgressDialog = !swipeContainer.isRefreshing();
        if (showProgressDialog) {
            ProgressDialogManager.getInstance().showProgressDialog(getActivity());
        }

        // forceServer is true only for the swipe path; reloadData and the first load use Normal.
        ServiceRequestMode mode = forceServer ? ServiceRequestMode.FetchNewDataOrCache : ServiceRequestMode.Normal;
        supportManager.getTicketList(mode, new TFCallback<List<TFTicket>>() {
            @Override
            public void onSuccess(List<TFTicket> data) {
                // Stopped on both success and failure, otherwise the swipe spinner would keep
                // turning.
                swipeContainer.setRefreshing(false);
                if (showProgressDialog) {
                    ProgressDialogManager.getInstance().dismissProgressDialog();
                }

                // A new adapter replaces the old rows on every successful load; it sorts the list
                // it is given.
                ListaTicketFragment.ListaTicketAdapter adapter = new ListaTicketFragment.ListaTicketAdapter(getActivity(), data);
                lv.setAdapter(adapter);

                // An empty list shows the "nothing here" text. Both branches hide the
                // no-connection text, since a list did arrive.
                if (data.size() == 0) {
                    txt_niente.setVisibility(View.VISIBLE);
                    txt_no_internet.setVisibility(View.GONE);
                } else {
                    txt_niente.setVisibility(View.GONE);
                    txt_no_internet.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFail(TFError error) {

                // Any exception thrown while stopping the spinners or showing the toast is caught
                // and dropped.
                try {

                swipeContainer.setRefreshing(false);
                if (showProgressDialog) {
                    ProgressDialogManager.getInstance().dismissProgressDialog();
                }

                // After the fragment is detached getActivity() returns null, so the error toast is
                // shown only while it is attached.
                boolean availableContext = isAdded() && getActivity() != null;
                if(availableContext) {
                    Toast.makeText(getActivity(), error.errorMessage, Toast.LENGTH_LONG).show();
                }
                }catch (Exception e){}

            }
        });

    }

    @Override
    public void hideData() {
        super.hideData();
        if (lv == null || txt_niente == null || txt_no_internet == null) {
            return;
        }
        lv.setAdapter(null);
        txt_no_internet.setVisibility(View.VISIBLE);
        txt_niente.setVisibility(View.GONE);
    }

    /**
     * Every ticket must have at least one history entry, because both the sorting and getView read
     * the first and last entries.
     */
    class ListaTicketAdapter extends BaseAdapter {
        private final Context context;
        private final List<TFTicket> values;

        public ListaTicketAdapter(Context context, List<TFTicket> values) {
            this.context = context;
            // The SDK may still be writing these lists to its cache, so copies are sorted: each
            // ticket gets its history sorted oldest first, then the tickets are ordered.
            for (TFTicket ticket : values) {
                List<TFTicketHistory> history = new ArrayList<>(ticket.getHistory());
                Collections.sort(history, new TicketHistoryComparator());
                ticket.setHistory(history);
            }
            this.values = new ArrayList<>(values);
            Collections.sort(this.values, new TicketComparator());
        }


        /**
         * Ascending by submission date, so after sorting index 0 is the oldest entry and the last
         * index the newest.
         */
        private class TicketHistoryComparator implements Comparator<TFTicketHistory> {
            @Override
            public int compare(TFTicketHistory ticketHistory, TFTicketHistory ticketHistory1) {
                return ticketHistory.getDateSubmission().compareTo(ticketHistory1.getDateSubmission());
            }
        }

        /**
         * Compares the newest history entries with the arguments swapped, giving newest first. For
         * example, if ticket A's latest entry is at 10:00 and B's at 12:00, compare(A, B) is
         * positive and B is listed first. This relies on each history having been sorted in the
         * constructor before the tickets are sorted.
         */
        private class TicketComparator implements Comparator<TFTicket> {
            @Override
            public int compare(TFTicket ticket, TFTicket ticket2) {
                TFTicketHistory lastTFTicketHistory = ticket.getHistory().get(ticket.getHistory().size()-1);
                TFTicketHistory lastTFTicketHistory2 = ticket2.getHistory().get(ticket2.getHistory().size()-1);
                return lastTFTicketHistory2.getDateSubmission().compareTo(lastTFTicketHistory.getDateSubmission());
            }
        }

        @Override
        public int getCount() {
            return values.size();
        }

        /**
         * Rows capture their ticket directly in the click listener, so nothing looks items up by
         * position or id.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int i, View contentView, ViewGroup viewgroup) {
            // The recycled contentView is ignored; a new row is inflated on every call.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View rowView = inflater.inflate(R.layout.item_lista_ticket, viewgroup, false);
            final TFTicket ticket = values.get(i);
            final TextView txt_causal = (TextView) rowView.findViewById(R.id.txt_causal);
            final TextView txt_data_scontrino = (TextView) rowView.findViewById(R.id.txt_data_scontrino);
            final TextView txt_status_scontrino = (TextView) rowView.findViewById(R.id.txt_status_scontrino);
            final ImageView btn_go_scontrini = (ImageView) rowView.findViewById(R.id.btn_go_scontrini);
            final View border_left = rowView.findViewById(R.id.border_left_scontrini);
            // Statuses are grouped for the left border colour: EMPTY, DELETED, REJECTED and
            // RESOLVED share one colour, NEW, OPEN and STALLED another, and any other status gets
            // the blue default.
            switch (ticket.getStatus()) {
                case EMPTY:
                case DELETED:
                case REJECTED:
                case RESOLVED:
                    border_left.setBackgroundColor(getResources().getColor(R.color.approvato));
                    break;
                case NEW:
                case OPEN:
                case STALLED:
                    border_left.setBackgroundColor(getResources().getColor(R.color.detail_receipt_partially_approved));
                    break;
                default:
                    border_left.setBackgroundColor(getResources().getColor(R.color.blue_tifrutta));
            }
            // Despite the variable name, this takes the last entry: the latest submission.
            TFTicketHistory ticketFirstHistory = ticket.getHistory().get(ticket.getHistory().size()-1);
            Date submissionDate = ticketFirstHistory.getDateSubmission();
            // The row text is the date prefix, then day/month/year, then " h. " and the time as
            // 24-hour hours:minutes.
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
            SimpleDateFormat formatHOUR = new SimpleDateFormat("HH:mm");

            String data_scontrino = getString(R.string.ticket_date_prefix) + " " + format.format(submissionDate)
                    + " h. " + formatHOUR.format(submissionDate);
            txt_data_scontrino.setText(data_scontrino);
            // The status's numeric value is mapped to a Utils.TicketState, and its description is
            // shown; appending the empty string makes the value a String.
            txt_status_scontrino.setText(Utils.TicketState.getStatoFromId(ticket.getStatus().getValue()).getDescrizione() + "");
            // Entry 0 is the oldest submission.
            final Utils.TicketCausal causaleFromId = Utils.TicketCausal.getCausaleFromId(ticket.getHistory().get(0).getIdCausal());
            txt_causal.setText(causaleFromId.getDescrizione());

            // The cast requires the hosting activity to be MainActivity; the history screen gets
            // this ticket and the causal resolved above.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MainActivity) getActivity()).showTicketHistoryListFragment(ticket, causaleFromId);
                }
            });

            return rowView;
        }
    }

}
