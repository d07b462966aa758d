/*
 * Shows a fixed menu of tutorial topics in the support section. Each row opens the tutorial screen
 * for one ticket causal through MainActivity.showTutorialFragment, passing this fragment as the
 * caller. The toolbar back button pops this fragment off the back stack.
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

public class ListaTutorialFragment extends TFFragment{

	@Override
	public void onResume() 
	{
		super.onResume();
		MainActivity mainActivity = getMainActivity();
		// Selects the support menu entry again whenever this screen returns to the front.
		mainActivity.setCurrentSelectedItem(MainActivity.MENU_ASSISTENZA);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		View rootView = inflater.inflate(R.layout.fragment_lista_tutorial, container, false);
		int titleId = R.string.view_support_tutorial_title;
        setToolbar(rootView, titleId, true);
		
		LinearLayout ll_faq_scopri_tifrutta = (LinearLayout) rootView.findViewById(R.id.ll_faq_scopri_tifrutta);
		ll_faq_scopri_tifrutta.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				// The rows differ only in the causal they pass; all five use the same three flags
				// (false, true, false), whose meaning is defined by showTutorialFragment.
				MainActivity.showTutorialFragment(ListaTutorialFragment.this, Utils.TicketCausal.SCOPRI_TIFRUTTA, false, true, false);
			}
		});
		
		LinearLayout ll_faq_conto_accrediti = (LinearLayout) rootView.findViewById(R.id.ll_faq_conto_accrediti);
		ll_faq_conto_accrediti.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				MainActivity.showTutorialFragment(ListaTutorialFragment.this, Utils.TicketCausal.CONTO_E_ACCREDITI, false, true, false);
			}
		});

		LinearLayout ll_faq_scontrino_confermare = (LinearLayout) rootView.findViewById(R.id.ll_faq_scontrino_confermare);
		ll_faq_scontrino_confermare.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				MainActivity.showTutorialFragment(ListaTutorialFragment.this, Utils.TicketCausal.SCONTRINO_DA_CONFERMARE, false, true, false);
			}
		});
		
		LinearLayout ll_faq_promozioni_non_riconosciute = (LinearLayout) rootView.findViewById(R.id.ll_faq_promozioni_non_riconosciute);
		ll_faq_promozioni_non_riconosciute.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				MainActivity.showTutorialFragment(ListaTutorialFragment.this, Utils.TicketCausal.PROMOZIONI_NON_RICONOSCIUTE, false, true, false);
			}
		});
		
		LinearLayout ll_faq_informazioni_generali = (LinearLayout) rootView.findViewById(R.id.ll_faq_informazioni_generali);
		ll_faq_informazioni_generali.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				MainActivity.showTutorialFragment(ListaTutorialFragment.this, Utils.TicketCausal.INFORMAZIONI_GENERALI, false, true, false);
			}
		});
		
		return rootView;
	}

	@Override
	public void toolbarBackButtonPressed() 
	{
		// The toolbar back button pops this fragment, returning to the screen that added it.
		getFragmentManager().popBackStack();
	}
}
