/*
 * Shows the message history of one support ticket as a chat-like list and lets the user add a
 * message to it. onCreate reads the arguments written by newInstance. onCreateView builds the
 * toolbar title, shows either the reply bar or a back bar depending on the ticket status, and
 * waits for the first layout pass before attaching the adapter, so that lowestPoint (toolbar
 * bottom plus 20 pixels) is known for the first row's top spacer. sendTicket calls updateTicket
 * when the ticket has an id and openTicket otherwise. On success it pops this fragment and shows
 * the ticket list through the activity.
 */
package com.torvifen.norlarel.fragments.support;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;
import com.torvifen.norlarel.App;
import com.torvifen.norlarel.R;
import com.torvifen.norlarel.activity.MainActivity;
import com.torvifen.norlarel.fragments.common.TFFragment;
import com.torvifen.norlarel.utility.Utils;

import it.norlarel.sdk.managers.TFSupportManager;
import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.network.TFError;
import it.norlarel.sdk.model.support.TFTicket;
import it.norlarel.sdk.model.support.TFTicketHistory;
import it.norlarel.sdk.model.support.TFTicketResponse;
import it.norlarel.sdk.model.support.TFTicketSide;
import it.norlarel.sdk.model.support.TFTicketStatus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ListaTicketHistoryFragment extends TFFragment {

	/**
	 * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them;
	 * renaming one side only leaves the matching field null.
	 */
	private static final String ARG_PARAM_TICKET 		 = "ticket";
	private static final String ARG_PARAM_CAUSAL 		 = "causal";
	private static final String ARG_PARAM_RECEIPT_ID 	 = "receiptId";
	
	private TFSupportManager supportManager;	
	private TFTicket mTFTicket;
	private Utils.TicketCausal mTicketCausal;
	private String mReceiptId;

	/**
	 * Height in pixels given to the first row's paddingSopra view; it is computed in the global
	 * layout callback before the adapter exists, so every bind sees the final value. Example: a
	 * toolbar at y=0 with height 56 gives 56 + 20 = 76.
	 */
	int lowestPoint = 0;
	
	LinearLayout mLLayoutResponse;
	LinearLayout mLLayoutBack;
	EditText edit_ticket;
	Button btn_send_ticket;
	
	/**
	 * Passes a null receipt id, which sendTicket turns into an empty receipt id when it opens a
	 * ticket.
	 */
	public static ListaTicketHistoryFragment newInstance(TFTicket tfTicket, Utils.TicketCausal ticketCausal) {
		return newInstance(tfTicket, ticketCausal, null);
	}

    public static ListaTicketHistoryFragment newInstance(TFTicket tfTicket, Utils.TicketCausal ticketCausal, String receiptId) {
        ListaTicketHistoryFragment fragment = new ListaTicketHistoryFragment();
        Bundle args = new Bundle();
        // A null ticket is replaced by an empty TFTicket so later code can call getId, getStatus
        // and getHistory directly; its null id sends sendTicket down the openTicket path.
        args.putSerializable(ARG_PARAM_TICKET, tfTicket == null ? new TFTicket() : tfTicket);
        args.putSerializable(ARG_PARAM_CAUSAL, ticketCausal);
        args.putString(ARG_PARAM_RECEIPT_ID, receiptId);
        fragment.setArguments(args);
        return fragment;
    }

    public ListaTicketHistoryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields stay null and onCreateView fails on mTicketCausal, so
        // instances need to be built through newInstance.
        if (getArguments() != null) {
            mTFTicket = (TFTicket) getArguments().getSerializable(ARG_PARAM_TICKET);
            mTicketCausal = (Utils.TicketCausal) getArguments().getSerializable(ARG_PARAM_CAUSAL);
            mReceiptId = getArguments().getString(ARG_PARAM_RECEIPT_ID, null);
        }
    }

	@Override
	public void onResume() 
	{
		super.onResume();
		MainActivity mainActivity = getMainActivity();
		// Marks the support menu entry as selected each time the fragment resumes, including when
		// it returns from the back stack.
		mainActivity.setCurrentSelectedItem(MainActivity.MENU_ASSISTENZA);
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	final View rootView = inflater.inflate(R.layout.fragment_tickethistory_list, container, false);
    	// The title is the causal's description, plus " - Id: 42" for a ticket with id 42; a
    	// ticket without an id shows only the description.
    	setToolbar(rootView, mTicketCausal.getDescrizione() + (mTFTicket.getId() == null ? "" : " - Id: " + mTFTicket.getId()), true);
    	
		// sendTicket uses this manager, so it has to be set here before the send button can be
		// pressed.
		supportManager = ((App) getActivity().getApplication()).getTfSupportManager();
		
		Logger.d("TICKET " + mTFTicket.toString());
    	
        final RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The first item is padded below the toolbar once its position is known
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
            @Override
            public void onGlobalLayout(){
                // Removing the listener first makes the body run once; the toolbar's y and height
                // are only valid after the first layout.
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this); 
                lowestPoint =  ((int)(rootView.findViewById(R.id.toolbar).getY() + rootView.findViewById(R.id.toolbar).getHeight())) + 20;

                // Setting the adapter here rather than right away makes the first onBindViewHolder
                // see the computed lowestPoint instead of 0.
                recyclerView.setAdapter(new TicketHistoryRecyclerAdapter(mTFTicket.getHistory()));
            }
        });


    	mLLayoutResponse = (LinearLayout) rootView.findViewById(R.id.ll_risposta);
    	mLLayoutBack = (LinearLayout) rootView.findViewById(R.id.ll_indietro);
    	Button btn_indietro = (Button) rootView.findViewById(R.id.btn_indietro);
    	btn_indietro.setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View view) {
 				getActivity().onBackPressed();
 			}
 		});
    	
    	// New tickets and tickets reported as enabled show the reply bar; any other ticket shows
    	// only a back button, so no message can be sent.
    	if (mTFTicket.getStatus() == TFTicketStatus.NEW || mTFTicket.isTicketEnabled())
    	{
    		mLLayoutResponse.setVisibility(View.VISIBLE);
        	mLLayoutBack.setVisibility(View.GONE);
    	}
    	else
    	{
    		mLLayoutResponse.setVisibility(View.GONE);
        	mLLayoutBack.setVisibility(View.VISIBLE);
    	}
    	
    	edit_ticket = (EditText) rootView.findViewById(R.id.edit_ticket);
    	btn_send_ticket = (Button) rootView.findViewById(R.id.btn_send_ticket);
    	// Send stays disabled until afterTextChanged sees non-empty text.
    	btn_send_ticket.setEnabled(false);
    	edit_ticket.addTextChangedListener(new TextWatcher() 
    	{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) 
			{
			}
			
			@Override
			public void afterTextChanged(Editable s) 
			{
				if(s.toString().isEmpty())
				{
					btn_send_ticket.setEnabled(false);
				}	
				else
				{
					btn_send_ticket.setEnabled(true);
				}
			}
		});
    	
    	btn_send_ticket.setOnClickListener(new View.OnClickListener() 
    	{
			@Override
			public void onClick(View v) 
			{
				// Disabling the button before the call blocks a second request while one is
				// pending; the failure callbacks and the resumed success path enable it again.
				if(edit_ticket.getText().length() != 0)
				{
					btn_send_ticket.setEnabled(false);
					sendTicket();
				}
			}
		});
    	
        return rootView;
    }
    
    private void sendTicket()
    {
    	// Empty defaults keep the request arguments non-null. The ticket id is only used by
    	// updateTicket, while causal and receipt id are only used by openTicket. The causal value
    	// is turned into text, so 3 becomes "3".
    	String ticketId = "";
    	if(mTFTicket.getId() != null)
    		ticketId = mTFTicket.getId().toString();
    	
		String causal = "" + mTicketCausal.getValore();
		String receiptId = "";
		if(mReceiptId != null)
			receiptId = mReceiptId;
    	String txt = edit_ticket.getText().toString();
    	final MainActivity mainActivity = this.getMainActivity();
    	// A non-cancelable dialog blocks the screen until one of the callbacks dismisses it.
    	final ProgressDialog progressDialog = new ProgressDialog(mainActivity);
		progressDialog.setTitle(R.string.generic_loader_title);
		progressDialog.setMessage(getString(R.string.dialog_ticket_history_tck_sending));
		progressDialog.setCancelable(false);
		progressDialog.show();
		
		// A ticket with a non-null, non-empty id gets the text added through updateTicket;
		// otherwise openTicket creates a ticket from the receipt id, causal and text.
		if(mTFTicket.getId() != null && !mTFTicket.getId().equals(""))
    	{
			supportManager.updateTicket(ticketId, txt, new TFCallback<TFTicketResponse>() 
			{
				@Override
				public void onSuccess(TFTicketResponse response) 
				{
					progressDialog.dismiss();
					// The callback may arrive after the fragment is detached; the toast and
					// navigation run only while it is still added.
					if(isAdded() && getActivity() != null)
					{
						Toast toast = Toast.makeText(getActivity(), getString(R.string.dialog_ticket_history_tck_sent), Toast.LENGTH_LONG);
   	    				toast.show(); 
   	    				
   	    				// Hiding the keyboard, popping this fragment and showing the ticket list
   	    				// are handed to mainActivity.runWhenResumed rather than run directly in
   	    				// the callback.
   	    				mainActivity.runWhenResumed(new Runnable() {
							@Override
							public void run() 
							{
								((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(edit_ticket.getWindowToken(), 0);

								btn_send_ticket.setEnabled(true);
								getFragmentManager().popBackStack();
								mainActivity.showListaTicketFragment();
							}
						});
					}
				}
					
				@Override
				public void onFail(TFError error) 
				{
					progressDialog.dismiss();
					// Re-enables send so the user can retry with the text still in the field.
					btn_send_ticket.setEnabled(true);
					FragmentActivity activity = getActivity();
					if (activity != null)
					{
						if (error != null)
						{
							if(isAdded())
							{
								// Update failures show the error message inside the generic error
								// template as a long toast; a null error shows nothing.
								Toast toast = Toast.makeText(activity, String.format(getString(R.string.dialog_general_error_extra), error.errorMessage), Toast.LENGTH_LONG);
					            toast.show();
							}
				        }
					}
 				}
			});
		}
    	else
    	{
    		supportManager.openTicket(receiptId, causal, txt, new TFCallback<TFTicketResponse>() 
    		{
				@Override
				public void onSuccess(TFTicketResponse response) 
				{
					progressDialog.dismiss();
					if(isAdded() && getActivity() != null)
					{
						Toast toast = Toast.makeText(getActivity(), getString(R.string.dialog_ticket_history_tck_sent), Toast.LENGTH_LONG);
   	    				toast.show(); 
   	    				
   	    				mainActivity.runWhenResumed(new Runnable() {
							@Override
							public void run() 
							{
								((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(edit_ticket.getWindowToken(), 0);

								btn_send_ticket.setEnabled(true);
								getFragmentManager().popBackStack();
								mainActivity.showListaTicketFragment();
							}
						});
					}
				}
				
				@Override
				public void onFail(TFError error) 
				{
					progressDialog.dismiss();
					btn_send_ticket.setEnabled(true);
					FragmentActivity activity = getActivity();
					if (activity != null)
					{
						if (error != null)
						{
							if(isAdded())
							{
								// Open failures show the bare error message as a short toast,
								// unlike the formatted long toast of the update path.
								Toast toast = Toast.makeText(activity, error.errorMessage, Toast.LENGTH_SHORT);
					            toast.show();
							}
				        }
					}
				}
			});
        }
    }
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
    
    /**
     * Holds the row views, each found once per inflated item; both row layouts need the content,
     * date, ll_cont and paddingSopra ids, or the matching fields are null.
     */
    public class ViewHolderTicket extends RecyclerView.ViewHolder {

        public TextView content;
        public TextView date;
        public View paddingSopra;
        public LinearLayout ll_cont;

        public ViewHolderTicket(View itemView) {
            super(itemView);
            this.content = (TextView) itemView.findViewById(R.id.content);
            this.date = (TextView) itemView.findViewById(R.id.date);
            this.ll_cont = (LinearLayout) itemView.findViewById(R.id.ll_cont);

            this.paddingSopra = itemView.findViewById(R.id.paddingSopra);
        }
    }

    /**
     * Binds the ticket's history list and picks a left or right row layout from the side of each
     * entry.
     */
    public class TicketHistoryRecyclerAdapter extends RecyclerView.Adapter<ViewHolderTicket> {

        private static final int VIEW_UTENTE = 1;
        private static final int VIEW_SUPPORTO = 2;
        private List<TFTicketHistory> mDataset;

        public TicketHistoryRecyclerAdapter(List<TFTicketHistory> dataset) {
            this.mDataset = dataset;
        }

        @Override
        public int getItemViewType(int position)
        {
            TFTicketHistory currentHistory = mDataset.get(position);
            // Entries from OPERATOR use the left layout; any other side uses the right layout.
            if (currentHistory.getSide() == TFTicketSide.OPERATOR)
                return VIEW_SUPPORTO;
            return VIEW_UTENTE;
        }

        @Override
        public ViewHolderTicket onCreateViewHolder(ViewGroup parent, int viewType) {

            View v;
            switch (viewType) {
                case VIEW_UTENTE:
                    v = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_tickethistory_right, parent, false);
                    break;
                case VIEW_SUPPORTO:
                    v = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_tickethistory_left, parent, false);
                    break;
                // getItemViewType returns only 1 or 2, so this branch just repeats the user
                // layout.
                default:
                     v = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_tickethistory_right, parent, false);
                    break;
            }

            return new ViewHolderTicket(v);
        }

        @Override
        public void onBindViewHolder(ViewHolderTicket holder, int position) {
            // Only position 0 gets lowestPoint as a top spacer, so the first message starts below
            // the toolbar. Later rows get a 1-pixel spacer, set explicitly because a recycled
            // holder may still carry the tall one.
            if (position < 1)
            	holder.paddingSopra.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, lowestPoint));
            else
            	holder.paddingSopra.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));

            TFTicketHistory history = mDataset.get(position);
            // Message text is parsed as HTML, so tags in it are rendered rather than shown.
            holder.content.setText(Html.fromHtml(history.getText()));

            Date dateSubmission = history.getDateSubmission();
            // Two formatters produce "dd/MM/yy - HH:mm": zero-padded day and month, a two-digit
            // year, and a 24-hour clock in the default time zone.
            holder.date.setText(new SimpleDateFormat("dd/MM/yy").format(dateSubmission) + " - " + new SimpleDateFormat("HH:mm").format(dateSubmission));
        }

        @Override
        public int getItemCount() {
            // Needs a non-null history list; an empty list shows no rows.
            return mDataset.size();
        }
    }
    
    @Override
	public void toolbarBackButtonPressed() 
	{
		// The toolbar back button pops this fragment directly, while the back-bar button goes
		// through the activity's onBackPressed.
		getFragmentManager().popBackStack();
	}

}
