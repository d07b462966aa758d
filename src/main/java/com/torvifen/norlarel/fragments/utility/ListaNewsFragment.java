/*
 * Lists notifications in a two-column staggered grid with pull-to-refresh. Every resume and every
 * swipe calls reload(true), which asks the utility manager for notifications, sorts them newest
 * first by start date and binds a fresh adapter. reloadData instead marks all notifications as
 * read, then reloads in normal mode. hideData clears the list and shows the no-internet message.
 * Tapping a cell opens its detail through the main activity, and reload does nothing until
 * onCreateView has found the views.
 */
package com.torvifen.norlarel.fragments.utility;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.torvifen.norlarel.App;
import com.torvifen.norlarel.R;
import com.torvifen.norlarel.activity.MainActivity;
import com.torvifen.norlarel.helpers.FragmentConnection;

import it.norlarel.sdk.managers.TFUtilityManager;
import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.network.TFError;
import it.norlarel.sdk.model.utility.TFNotification;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;

public class ListaNewsFragment extends FragmentConnection {

	RecyclerView mRecyclerView;
	SwipeRefreshLayout swipeContainer;
	TextView txt_niente;
	TextView txt_no_internet;
	int puntoPiuBasso;
	View rootView;

	private TFUtilityManager utilityManager;

	/**
	 * Utilizzare questo metodo per creare un'istanza di ListaNewsFragment utilizzando i
	 * parametri.
	 *
	 * @return Una nuova istanza ListaNewsFragment.
	 */
	public static ListaNewsFragment newInstance() {
		ListaNewsFragment fragment = new ListaNewsFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	public ListaNewsFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		reload(true);
		getMainActivity().setCurrentSelectedItem(MainActivity.MENU_NEWS);
	}

	@Override
	public void toolbarBackButtonPressed() {
		getFragmentManager().popBackStack();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_lista_news, container, false);
		Toolbar toolbar = (Toolbar) setToolbar(rootView, R.string.view_news_communications_title, false);
		puntoPiuBasso = (int)(toolbar.getY() + toolbar.getHeight());

		swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
		// A swipe always forces a refresh, the same path as onResume.
		swipeContainer.setOnRefreshListener(() -> forcedReloadData());
		mRecyclerView = (RecyclerView) rootView.findViewById(R.id.btn_favouritesRV);
		txt_niente = (TextView) rootView.findViewById(R.id.txt_niente);
		txt_no_internet = (TextView) rootView.findViewById(R.id.txt_no_internet);

		// The manager comes from the Application object, so the same instance serves every
		// fragment that asks for it.
		utilityManager = ((App)getActivity().getApplication()).getTfUtilityManager();

		return rootView;
	}

	/**
	 * Segna tutte le notifiche come lette e ricarica la lista
	 */
	@Override
	public void reloadData() {
		// Both outcomes reload in normal mode, so the list still refreshes even when marking as
		// read fails.
		utilityManager.markAllAsRead(new TFCallback<Boolean>() {
			@Override
			public void onSuccess(Boolean result) {
				reload(false);
			}

			@Override
			public void onFail(TFError error) {
				reload(false);
			}
		});
	}

	public void forcedReloadData() {
		reload(true);
	}

	public void reload(boolean forced) {
		super.reloadData();
		// Returns without fetching while the views are not yet inflated, since the callbacks below
		// write to them.
		if (mRecyclerView == null || txt_niente == null || txt_no_internet == null) {
			return;
		}
		// forced=true asks for FetchNewDataOrCache, forced=false for Normal.
		utilityManager.getNotifications(forced ? ServiceRequestMode.FetchNewDataOrCache : ServiceRequestMode.Normal, null, false, new TFCallback<List<TFNotification>>() {
			@Override
			public void onSuccess(List<TFNotification> result) {

                swipeContainer.setRefreshing(false);

                // A new layout manager and adapter are set on every successful fetch, so each
                // result replaces the previous list entirely.
                mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

                // The comparator compares the second item's start date with the first's, which
                // gives descending order. A notification starting on the 10th comes before one
                // starting on the 3rd. The list is sorted in place.
                Collections.sort(result, (tfNotification, tfNotification2) -> tfNotification2.getStartDate().compareTo(tfNotification.getStartDate()));

				NewsRecyclerAdapter myAdapter = new NewsRecyclerAdapter(result);
				mRecyclerView.setAdapter(myAdapter);
				// A successful fetch always hides the no-internet message. The "nothing" text
				// appears only for an empty list.
				if (result.size() == 0) {
					txt_niente.setVisibility(View.VISIBLE);
					txt_no_internet.setVisibility(View.GONE);
				} else {
					txt_niente.setVisibility(View.GONE);
					txt_no_internet.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFail(TFError error) {
                swipeContainer.setRefreshing(false);

				// The callback can arrive after the fragment has left its activity, so the toast
				// is shown only while it is still attached.
				if (getActivity() != null && isAdded()) {
					Toast.makeText(getContext(), error.errorMessage, Toast.LENGTH_SHORT).show();
				}
			}

		});


	}

	@Override
	public void hideData() {
		super.hideData();
		if (mRecyclerView == null || txt_niente == null || txt_no_internet == null) {
			return;
		}
		// Removing the adapter empties the grid. The no-internet message then replaces both the
		// list and the "nothing" text.
		mRecyclerView.setAdapter(null);
		txt_no_internet.setVisibility(View.VISIBLE);
		txt_niente.setVisibility(View.GONE);
	}

	/**
	 * Binds notifications to cells. It keeps a reference to the list passed in, the one sorted in
	 * reload.
	 */
	public class NewsRecyclerAdapter extends RecyclerView.Adapter<NewsRecyclerAdapter.ViewHolderNews> {
		private List<TFNotification> mDataset;

		// Provide a suitable constructor (depends on the kind of dataset)
		public NewsRecyclerAdapter(List<TFNotification> myDataset) {
			mDataset = myDataset;
		}

		@Override
		public int getItemViewType(int position) {
			return super.getItemViewType(position);

		}

		@Override
		public ViewHolderNews onCreateViewHolder(ViewGroup parent, int viewType) {
			// Create a new view.
			View v = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.cell_news, parent, false);

			ViewHolderNews vh = new ViewHolderNews(v);


			return vh;
		}

		@Override
		public void onBindViewHolder(ViewHolderNews holder, int position) {
			float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
			// In a two-column grid, positions 0 and 1 form the first row. Those cells keep the
			// layout's padding and every later cell gets none. Both branches set the padding
			// because holders are recycled: a holder zeroed at position 5 may be rebound at
			// position 0.
			if (position > 1) {
				holder.ll_cont.setPadding(0, 0, 0, 0);
			} else {
				holder.ll_cont.setPadding(holder.padLeft, holder.padTop, holder.padRight, holder.padBottom);
			}

			// Captured by the click listener below, one notification per bound cell.
			final TFNotification news = mDataset.get(position);

			// Cells show a short day/month/two-digit-year date, while the detail screen also shows
			// the time.
			holder.txtDataNews.setText("" + new SimpleDateFormat("dd/MM/yy").format(news.getStartDate()));
			holder.txtTipologia.setText(news.getTitle());
			holder.txtDetailsNews.setText(news.getSubtitle());

			if (news.getImageForSliderUrl() != null && !news.getImageForSliderUrl().isEmpty()) {
                // Visibility is set back explicitly because a recycled holder may have been hidden
                // by an earlier item without an image.
                holder.imgNews.setVisibility(View.VISIBLE);
				try {
					Glide.with(ListaNewsFragment.this).load(news.getImageForSliderUrl()).fitCenter().crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.imgNews);
				} catch(Exception e){
				}
            } else {
                holder.imgNews.setVisibility(View.GONE);
			}

			// Rebinding replaces the listener, so each cell opens the notification it currently
			// shows.
			holder.itemView.setOnClickListener(view -> getMainActivity().showDettaglioNewsFragment(news));

		}

		// Return the size of your dataset (invoked by the layout manager)
		@Override
		public int getItemCount() {
			return mDataset.size();
		}

		class ViewHolderNews extends RecyclerView.ViewHolder {
			public LinearLayout ll_cont;
			public TextView txtDataNews;
			public TextView txtTipologia;
			public TextView txtDetailsNews;
			public ImageView imgNews;
			/**
			 * Padding read once from the inflated layout, so onBindViewHolder can restore it after
			 * zeroing it for a later position.
			 */
			int padLeft, padTop, padRight, padBottom;

			public ViewHolderNews(View itemView) {
				super(itemView);
				ll_cont = itemView.findViewById(R.id.cell_offer_linearLayout);
				padLeft = ll_cont.getPaddingLeft();
				padTop = ll_cont.getPaddingTop();
				padRight = ll_cont.getPaddingRight();
				padBottom = ll_cont.getPaddingBottom();
				txtDataNews =  itemView.findViewById(R.id.txtDataNews);
				txtTipologia = itemView.findViewById(R.id.txtTipologia);
				txtDetailsNews = itemView.findViewById(R.id.txtDetailsNews);
                imgNews = itemView.findViewById(R.id.imgNews);
			}
		}


	}
}
