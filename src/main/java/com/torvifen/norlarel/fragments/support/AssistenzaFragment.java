/*
 * Shows the support hub screen, where four tappable rows each hand navigation to MainActivity: the
 * tutorial list, a tutorial screen for the general-information causal, the FAQ list, or the ticket
 * list. onResume marks the support menu entry as selected, and the toolbar back button pops the
 * fragment back stack.
 */
package com.torvifen.norlarel.fragments.support;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torvifen.norlarel.R;
import com.torvifen.norlarel.activity.MainActivity;
import com.torvifen.norlarel.fragments.common.TFFragment;
import com.torvifen.norlarel.utility.Utils;

public class AssistenzaFragment extends TFFragment {

	public AssistenzaFragment() {
		// Required empty public constructor
	}

	@Override
	public void onResume() {
		super.onResume();

		// This runs on every resume, not only on creation, so the menu selection is set again
		// whenever this screen returns to the foreground.
		getMainActivity().setCurrentSelectedItem(MainActivity.MENU_ASSISTENZA);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_assistenza, container, false);

		setToolbar(view, R.string.view_support_title, false);

		// Guarda i tutorial
		LinearLayout btnTutorialVideo = (LinearLayout) view.findViewById(R.id.ll_guarda_tutorial);
		// Each row passes this fragment as the caller to a static MainActivity helper, except the
		// ticket list row, which calls an instance method on the hosting activity.
		btnTutorialVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.showTutorialListFragment(AssistenzaFragment.this);
			}
		});

		// Leggi subito le FAQ
		LinearLayout btnLeggiFAQ= (LinearLayout) view.findViewById(R.id.ll_leggi_le_faq);
		btnLeggiFAQ.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row labelled for reading FAQs opens a tutorial screen for the
				// general-information causal, while the row labelled for asking an expert opens
				// the FAQ list.
				MainActivity.showTutorialFragment(AssistenzaFragment.this, Utils.TicketCausal.INFORMAZIONI_GENERALI, true, false, true);
			}
		});

		// Chiedi ad un esperto
		LinearLayout btnChiediAdEsperto= (LinearLayout) view.findViewById(R.id.ll_chiedi_ad_esperto);
		btnChiediAdEsperto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.showFaqListFragment(AssistenzaFragment.this);
			}
		});

		// Lista segnalazioni
		LinearLayout btnListaSegnalazioni= (LinearLayout) view.findViewById(R.id.ll_lista_segnalazioni);
		btnListaSegnalazioni.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity)getActivity()).showListaTicketFragment();
			}
		});

		return view;
	}

	@Override
	public void toolbarBackButtonPressed() {
		getFragmentManager().popBackStack();
	}
}
